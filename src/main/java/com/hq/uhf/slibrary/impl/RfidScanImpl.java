/*
 * Drives a UHF reader through the CFCOMManager singleton and reports results to one IRFIDCallback
 * listener. setPowerOn connects to a serial port, reports whether Connect returned 0, then re-runs
 * Init with a callback that reports online status. startReading streams inventory tags: each EPC
 * is turned into hex, the text between a leading and a trailing AC is taken, and that text is
 * decoded as UTF-8 and passed on with its antenna. setAnt and setScanPower read the whole
 * DeviceParam, edit fields and write it back.
 */
package com.hq.uhf.slibrary.impl;

import android.text.TextUtils;
import android.util.Log;

import com.example.cfblelibrary.CFCOMManager;
import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.InventoryTag;
import com.hq.uhf.slibrary.api.IRFIDCallback;
import com.hq.uhf.slibrary.api.IRFIDScan;
import com.hq.uhf.slibrary.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RfidScanImpl  implements IRFIDScan  {
    private static final String TAG = "RfidScanImpl";

    private IRFIDCallback mCallBack;
    /**
     * Default port and baud rate used by the no-argument setPowerOn; the port is static, so every
     * instance shares it.
     */
    private static String devport = "/dev/ttyS7";
    private int baud = 115200;

    /**
     * Calls Init without a callback, so nothing reaches the listener here; online status is
     * reported only through deviceOnLine after a connect.
     */
    public RfidScanImpl() {
        CFCOMManager.GetInstance().Init();

    }
    private boolean readType =false;


    public void setReadType(boolean readType) {
        this.readType = readType;
    }

    /**
     * Re-runs Init with a callback that maps status 0 to online and any other status, or an error,
     * to offline; events are dropped while no listener is set.
     */
    private void  deviceOnLine(){
        CFCOMManager.GetInstance().Init(new IInitCallback() {
            @Override
            public void OnData(int status, byte[] tag) {
                if (mCallBack!=null){
                    if (status==0){
                        mCallBack.deviceOnLine(true);
                    }else {
                        mCallBack.deviceOnLine(false);
                    }
                }
            }
            @Override
            public void OnError(Throwable e, String errType, String errMessage) {
                if (mCallBack!=null){
                    mCallBack.deviceOnLine(false);

                }
            }
        });
    }

    /**
     * Read-modify-write of the device parameters: fetches all of them, sets the antenna byte to 1
     * and writes the whole set back, logging each outcome; a failed or null read skips the write.
     */
    public void setAnt(){
        try{
            CFCOMManager.GetInstance().GetAllParam(new IGetAllParamCallback() {
                @Override
                public void OnData(int status, DeviceParam param, byte[] tag) {
                    if (status == 0) {
                        Log.e(TAG,"SetAnt Get All Param SUCCESS");
                        if (param!=null){
                            param.SetAnt((byte) 1);
                            CFCOMManager.GetInstance().SetAllParam(param, new ISetAllParamCallback() {
                                @Override
                                public void OnData(int status, byte[] tag) {
                                    if (status == 0) {
                                        Log.e(TAG,"Set SetAnt Success! ");
                                    } else {
                                     Log.e(TAG,"Set SetAnt FAILED! ");
                                    }
                                }

                                @Override
                                public void OnError(Throwable e, String errType, String errMessage) {
                                    Log.e(TAG,"Set SetAnt FAILED!: "+e.getMessage());

                                }
                            });
                        }
                    } else {
                        Log.e(TAG,"Get All Param Failed ");

                    }
                }

                @Override
                public void OnError(Throwable e, String errType, String errMessage) {
                    Log.e(TAG,"Get All Param Failed "+e.getMessage());

                }
            });
        }catch (Exception e){
            Log.e(TAG,"Get All Param Failed "+e.getMessage());

        }


    }

    /**
     * The one listener every report goes through; each caller checks it for null, so events raised
     * before this is set are lost.
     */
    public void setRfidCallBack(IRFIDCallback rfidCallBack) {
         mCallBack = rfidCallBack;
    }

    /**
     * A Connect result of 0 counts as success and is reported first; deviceOnLine then runs
     * whether or not the connect succeeded.
     */
    @Override
    public void setPowerOn(String port, int baudRate) {
        int result = CFCOMManager.GetInstance().Connect(port, baudRate);
        if (mCallBack!=null){
            mCallBack.onInitPowerResult(result==0);
        }
        deviceOnLine();

    }

    @Override
    public void setPowerOn() {
        int result = CFCOMManager.GetInstance().Connect(devport, baud);
        if (mCallBack!=null){
            mCallBack.onInitPowerResult(result==0);
        }
        deviceOnLine();
    }

    @Override
    public void setPowerOff() {
        CFCOMManager.GetInstance().DisConnect();

    }

    /**
     * Returns the text between a leading and a trailing AC, or an empty string if the input does
     * not both start and end with AC. The pattern is anchored and greedy, so there is at most one
     * match and inner AC pairs are kept: AC41AC42AC gives 41AC42.
     */
    public String getData(String epcHex) {
        //AC和AC之间的是需要的标签
        Pattern pattern = Pattern.compile("^AC(.*)AC$");
        Matcher matcher = pattern.matcher(epcHex);
        while (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    @Override
    public void startReading() {
//         开始盘存
        CFCOMManager.GetInstance().StartInventory((byte) 0x00, 0x00, new IStartInventoryCallback() {
            @Override
//          响应无标签返回
            public void OnInventory(int stopReason) {
                Log.e(TAG,"OnInventory: "+stopReason);
            }

            @Override
//          响应有标签返回
            public void OnData(int status, InventoryTag tag, byte[] bytes) {
                // Tag path: EPC bytes AC 41 42 AC become the hex AC4142AC, getData leaves 4142,
                // hexStringToBytes gives 0x41 0x42, and UTF-8 decoding gives AB; trim then drops
                // leading and trailing spaces and control characters.
                byte antenna = tag.GetAntenna();
                try {
                    String epcData = bytesToHexString(tag.GetEPCNum());
                    String data = getData(epcData);
                    // Tags whose EPC lacks the AC framing yield empty data and are ignored.
                    if (!TextUtils.isEmpty(data)) {
                        Log.e(TAG, "OnData: epcData=" + epcData + "  data =" + data + "  antenna=" + antenna);
                        byte[] textBytes = hexStringToBytes(data);
                        String text = new String(textBytes, "UTF-8").trim();
                        // Only antennas 1 and 2 are forwarded; a tag read on any other antenna is
                        // logged above but not passed on.
                        if (antenna == 1) {
                            if (mCallBack != null) {
                                mCallBack.epcCallback(text, 1);
                            }
                        } else if (antenna == 2) {
                            if (mCallBack != null) {
                                mCallBack.epcCallback(text, 2);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
//          错误返回
            public void OnError(Throwable e, String errType, String errMessage) {
                Log.e(TAG, "OnError: " + e.getMessage());
            }
        });
    }

    /**
     * Requests the end of inventory; both the result and any error are ignored, so the listener is
     * never told whether it stopped.
     */
    @Override
    public void stopReading() {

        // 停止盘存
        CFCOMManager.GetInstance().StopInventory(new IStopInventoryCallback() {
            @Override
            public void OnData(int status, byte[] tag) {

            }

            @Override
            public void OnError(Throwable e, String errType, String errMessage) {

            }
        });
    }

    @Override
    public void setScanPower(int dbm) {
        // Clamps the requested power to 0..30 before sending: 35 becomes 30 and -5 becomes 0.
        int power=dbm;
        if(dbm>30){
            power=30;
        }else if(dbm<=0){
            power=0;
        }
        //获取 device 参数
        try{
            // Copied into an effectively final local so the anonymous callback can capture it.
            int finalPower = power;
            CFCOMManager.GetInstance().GetAllParam(new IGetAllParamCallback() {
                @Override
                public void OnData(int status, DeviceParam param, byte[] tag) {
                    if (status == 0) {
                        Log.e(TAG,"Get All Param SUCCESS");
                        if (param!=null){
                            Log.e(TAG, "长度OnData: "+param.GetAcsDataLen());
                            // The clamped value is sent as hex text, for example 30 as 1e, through
                            // StringUtils.hexString2Byte. The same write also sets fixed antenna,
                            // access-length and region values, replacing the antenna value that
                            // setAnt writes.
                            param.SetRfidPower(StringUtils.hexString2Byte(Integer.toHexString(finalPower)));
                            param.SetAnt((byte) 3);
                            param.SetAcsDataLen((byte) 16);
                            param.SetRegion((byte) 3);
                            CFCOMManager.GetInstance().SetAllParam(param, new ISetAllParamCallback() {
                                @Override
                                public void OnData(int status, byte[] tag) {
                                    if (status == 0) {
                                        Log.e(TAG,"Set POWER Success! ");
                                    } else {
                                        Log.e(TAG,"Set POWER FAILED! ");
                                    }
                                }

                                @Override
                                public void OnError(Throwable e, String errType, String errMessage) {
                                    Log.e(TAG,"Set POWER FAILED!: "+e.getMessage());

                                }
                            });
                        }
                    } else {
                        Log.e(TAG,"Get All Param Failed ");

                    }
                }

                @Override
                public void OnError(Throwable e, String errType, String errMessage) {
                    Log.e(TAG,"Get All Param Failed "+e.getMessage());

                }
            });
        }catch (Exception e){
            Log.e(TAG,"Get All Param Failed "+e.getMessage());

        }


    }

    @Override
    public void setAnts(int[] ants) {

    }

    @Override
    public void setScanSpeed(int speed) {

    }

    @Override
    public boolean writeEPC(String epc, String accessPwd) {
        return false;
    }

    /**
     * Upper-cases the input first so lowercase digits match charToByte. Two characters make one
     * byte, so an odd final character is ignored, and null or empty input gives null; for example,
     * 4a gives the single byte 0x4A.
     */
    public byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString=hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Masking with 0xFF keeps negative bytes as two digits, and a single digit is padded with 0,
     * so 0x0A gives 0A and (byte)0xAC gives AC; null or empty input gives an empty string.
     */
    public static String bytesToHexString(byte[] src){
        if (src == null || src.length == 0) {
            return "";
        }
        StringBuffer stringBuilder = new StringBuffer();

        for (int i=0;i<src.length;i++){

            String hex = Integer.toHexString(src[i]&0xFF);

            if (hex.length()<2){
                stringBuilder.append(0);
            }

            stringBuilder.append(hex.toUpperCase());

        }

        return stringBuilder.toString();

    }

    /**
     * Returns the character's index in 0123456789ABCDEF, so only upper-case hex digits give 0 to
     * 15 and any other character gives -1.
     */
    private byte charToByte(char c) {

        return (byte) "0123456789ABCDEF".indexOf(c);

    }
}
