package com.example.cfblelibrary;

import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.com.CFUHFLib;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.TagParam;
import com.rfid.serialport.SerialPortFinder;

/**
 * Single shared entry point for the serial-port reader; every device call is forwarded to the
 * static CFUHFLib instance.
 */
public final class CFCOMManager {
        /**
         * Shared finder used only to list serial devices; it does not depend on Init() having been
         * called.
         */
        static SerialPortFinder serialPortFinder = new SerialPortFinder();
        /**
         * Null until Init() runs, so every method that forwards to it needs Init() to be called
         * first.
         */
        static CFUHFLib rrlib;

        private static volatile CFCOMManager _manager = null;

        /**
         * Returns the one shared manager, creating it on first use; later calls return the same
         * object.
         */
        public static CFCOMManager GetInstance() {
            if (_manager == null) {
                synchronized (CFCOMManager.class) {
                    if (_manager == null) {
                        _manager = new CFCOMManager();
                    }
                }
            }
            return _manager;
        }

        /**
         * 构造函数
         */
        private CFCOMManager() {

        }

        /**
         * 初始化串口
         *
         */
        public void Init() {
            // Creates a fresh library object; calling Init() again replaces the previous instance,
            // including any connection it held.
            rrlib = new CFUHFLib();
        }

        /**
         * 连接串口
         *
         * @param ComPath 串口路径
         * @param Badurate  波特率
         * @return 状态
         */
        public int Connect(String ComPath,int Badurate) {
            // Opens the given serial path at the given baud rate; the returned code comes straight
            // from the library.
            return rrlib.Connect(ComPath,Badurate);
        }

        /**
         * 断开串口
         *
         * @return 状态
         */
        public int DisConnect(){
            // Closes the port opened by Connect on the current library instance.
            return rrlib.DisConnect();
        }

        /**
         * 获取所有串口名称
         *
         * @return 串口名称列表
         */
        public String[] GetAllDevices() {
            // Lists device names from the shared finder; works before Init() and before Connect.
            return this.serialPortFinder.getAllDevices();
        }

        /**
         * 获取所有串口路径
         *
         * @return 所有串口路径
         */
        public String[] GetAllDevicesPath() {
            // Same source as GetAllDevices, but returns paths that can be passed to Connect.
            return this.serialPortFinder.getAllDevicesPath();
        }

        /**
         * 初始化设备
         * @param callback  回调
         *
         * @return 状态
         */
        public int Init(IInitCallback callback) {
            // This overload initialises the connected device, not the library; it needs the
            // no-argument Init() and Connect first.
            return rrlib.Init(callback);
        }

        /**
         * 获取基本信息
         * @param callback  回调
         *
         * @return 状态
         */
        public int GetInfo(IGetInfoCallback callback) {
            return rrlib.GetInfo(callback);
        }

        /**
         * 设备复位
         * @param callback  回调
         *
         * @return 状态
         */
        public int Reboot(IRebootCallback callback){
            return  rrlib.Reboot(callback);
        }

        /**
         * 设置天线输出功率
         *
         * @param Power    天线功率
         * @param callback 回调
         * @return 状态
         */
        public int SetPower(byte Power, ISetPowerCallback callback) {
            // Power is passed through as a single byte; this layer does no range check.
            return rrlib.SetPower(Power, callback);
        }

        /**
         * 获取射频与波特率
         *
         * @param callback 回调
         * @return 状态
         */
        public int GetRFID(IGetRFIDCallback callback) {
            return rrlib.GetRFID(callback);
        }

        /**
         * 设置射频与波特率
         *
         * @param RFID     射频波特率参数
         * @param callback 回调
         * @return 状态
         */
        public int SetRFID(byte RFID, ISetRFIDCallback callback) {
            // One byte encodes both the RF setting and the baud rate; it is passed through
            // unchanged.
            return rrlib.SetRFID(RFID, callback);
        }

        /**
         * 开始扫描
         *
         * @param InvType  扫描类型
         * @param InvParam 扫描参数
         * @param callback 回调
         * @return 状态
         */
        public int StartInventory(byte InvType, int InvParam, IStartInventoryCallback callback) {
            // InvType and InvParam go to the library as given; results arrive on the callback, not
            // in the return value.
            return rrlib.StartInventory(InvType, InvParam, callback);
        }

        /**
         * 停止扫描
         *
         * @param callback 回调
         * @return 状态
         */
        public int StopInventory(IStopInventoryCallback callback) {
            // Results are reported through the callback; the int only reflects whether the request
            // was issued.
            return rrlib.StopInventory(callback);
        }

        /**
         * 获取所有参数
         * @param callback 回调
         *
         * @return 状态
         */
        public int GetAllParam(IGetAllParamCallback callback) {
            return rrlib.GetAllParam(callback);
        }

        /**
         * 设置所有参数
         * @param param 设备参数
         * @param callback 回调
         *
         * @return 状态
         */
        public int SetAllParam(DeviceParam param, ISetAllParamCallback callback) {
            // The whole DeviceParam is sent in one request; this layer does no validation of the
            // fields.
            return rrlib.SetAllParam(param,callback);
        }

        /**
         * 标签选择
         * @param EPC EPC
         * @param callback 回调
         *
         * @return 状态
         */
        public int SelectTag(String EPC, ISelectTagCallback callback) {
            // The EPC string is passed through as given; hex formatting is left to the library.
            return rrlib.SelectTag(EPC,callback);
        }

        /**
         * 读卡
         * @param tag 标签信息
         * @param callback 回调
         *
         * @return 状态
         */
        public int ReadTag(TagParam tag, IOperateTagCallback callback) {
            return rrlib.ReadTag(tag,callback);
        }

        /**
         * 写
         * @param tag 标签信息
         * @param callback 回调
         *
         * @return 状态
         */
        public int WriteTag(TagParam tag, IOperateTagCallback callback) {
            return rrlib.WriteTag(tag,callback);
        }

        /**
         * 锁
         * @param tag 标签信息
         * @param callback 回调
         *
         * @return 状态
         */
        public int LockTag(TagParam tag, IOperateTagCallback callback) {
            return rrlib.LockTag(tag,callback);
        }

        /**
         * 灭活
         * @param tag 标签信息
         * @param callback 回调
         *
         * @return 状态
         */
        public int KillTag(TagParam tag, IOperateTagCallback callback) {
            return rrlib.KillTag(tag,callback);
        }

}
