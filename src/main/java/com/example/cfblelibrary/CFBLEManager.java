/*
 * Drives an RFID reader over Bluetooth LE through the WCH BLE library. A single manager instance
 * scans and connects, then picks notify, read and write characteristics once services are
 * discovered, and sends framed commands through them. Each command writes a frame, either a fixed
 * hex text or bytes built from its arguments with a CRC from Util.Crc16Cal appended, and turns
 * notifications on if they are off. Most commands then busy-wait up to 10 seconds for a reply with
 * the matching command byte. The notification callback and every waiter share two fields: the
 * latest reply bytes and that reply's command byte, which the consumer of a reply resets to 0.
 * Inventory replies and tag read, write, lock and kill replies are polled on worker threads that
 * use the same two fields.
 */
package com.example.cfblelibrary;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import cn.wch.blelib.WCHBluetoothManager;
import cn.wch.blelib.exception.BLELibException;
import cn.wch.blelib.host.core.ConnRuler;
import cn.wch.blelib.host.core.Connection;
import cn.wch.blelib.host.core.callback.ConnectCallback;
import cn.wch.blelib.host.core.callback.MTUCallback;
import cn.wch.blelib.host.core.callback.NotifyDataCallback;
import cn.wch.blelib.host.scan.ScanObserver;
import cn.wch.blelib.host.scan.ScanRuler;
import cn.wch.blelib.utils.FormatUtil;

import com.example.cfblelibrary.callback.IConnectCallback;
import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.callback.IGetBLEAddrCallback;
import com.example.cfblelibrary.callback.IGetBLEModeCallback;
import com.example.cfblelibrary.callback.IGetBLENameCallback;
import com.example.cfblelibrary.callback.IGetBatteryCallback;
import com.example.cfblelibrary.callback.IGetInfoCallback;
import com.example.cfblelibrary.callback.IGetLongPermissionCallback;
import com.example.cfblelibrary.callback.IGetRFIDCallback;
import com.example.cfblelibrary.callback.IGetReadModeCallback;
import com.example.cfblelibrary.callback.IInitCallback;
import com.example.cfblelibrary.callback.IOperateTagCallback;
import com.example.cfblelibrary.callback.IRebootCallback;
import com.example.cfblelibrary.callback.IScanningCallback;
import com.example.cfblelibrary.callback.ISelectTagCallback;
import com.example.cfblelibrary.callback.ISetAllParamCallback;
import com.example.cfblelibrary.callback.ISetBLEModeCallback;
import com.example.cfblelibrary.callback.ISetBLENameCallback;
import com.example.cfblelibrary.callback.ISetLongPermissionCallback;
import com.example.cfblelibrary.callback.ISetPowerCallback;
import com.example.cfblelibrary.callback.ISetRFIDCallback;
import com.example.cfblelibrary.callback.ISetReadModeCallback;
import com.example.cfblelibrary.callback.IStartInventoryCallback;
import com.example.cfblelibrary.callback.IStopInventoryCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.example.cfblelibrary.param.InventoryTag;
import com.example.cfblelibrary.param.LongPermissionParam;
import com.example.cfblelibrary.param.OperateTag;
import com.example.cfblelibrary.param.TagParam;
import com.example.cfblelibrary.thread.InventoryThread;
import com.example.cfblelibrary.thread.OperateTagThread;

import java.util.List;

/**
 * Only one instance exists, reached through GetInstance, because the constructor is private. The
 * fields result and notifyType are written only by notifyDataCallback and read by every command
 * method and worker. A reply is recognised only by its command byte, so commands need to be issued
 * one at a time, each waiting for its own callback before the next starts.
 */
public final class CFBLEManager {
    /**
     * Assigned once, under the class lock. Being volatile, a thread that sees it non-null also
     * sees the fully built object, which the unlocked first check in GetInstance depends on.
     */
    private static volatile CFBLEManager _manager;
    private CFBLEManager(){}
    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call once the
     * instance exists. The inner test, made while holding the lock, keeps two threads that both
     * saw null from each creating an instance.
     */
    public static CFBLEManager GetInstance(){ 
    	if(_manager==null){
    		synchronized(CFBLEManager.class){
    			if(_manager==null){
    				_manager = new CFBLEManager();
    			}
    		}
    	}
    	return _manager;
    }
    
    //自动开启/关闭实时盘点
    boolean isAutoInventory = true;
  	//主动命令返回数据
  	volatile byte[] result;
  	//主动命令返回数据类型(返回帧第4个字节)
  	private static volatile int notifyType = 0;
  	//蓝牙特征
  	BluetoothGattCharacteristic notifyCharacteristic,readCharacteristic,writeCharacteristic;
  	//盘点线程
    InventoryThread _invenrtoryThread;
    /**
     * Holds the worker started by the most recent ReadTag, WriteTag, LockTag or KillTag. Each of
     * those calls replaces it without stopping the previous worker, and DisConnect leaves it
     * alone.
     */
    OperateTagThread _OperateTagThread;
    /**************************************无线库方法**********************************************/
    //无线库初始化
 	public void InitBLE(Application app) throws BLELibException{
 		// Initialises the WCHBluetoothManager singleton with the application object. Every other
 		// method in this class goes through that same singleton.
 		WCHBluetoothManager.getInstance().init(app);  
 	}
 	//开始扫描
 	public void StartScan(ScanRuler rule,ScanObserver ScanObs) throws BLELibException{
 		WCHBluetoothManager.getInstance().startScan(rule, ScanObs);
 	}
 	//扫描CH914X设备
 	public void ScanCHReader(ScanObserver ScanObs) throws BLELibException{
 		// Like StartScan, but calls the library's CH914X scan, so the caller supplies no rule.
 		WCHBluetoothManager.getInstance().startScanCH914X(ScanObs);
 	}
 	//停止扫描
 	public void StopScan(){
 		WCHBluetoothManager.getInstance().stopScan();
 	}
 	/***连接回调**/ IConnectCallback icallback;
 	/**
 	 * Adapter from the library's ConnectCallback to the caller's IConnectCallback stored in
 	 * icallback. Every event is passed on with its arguments unchanged, so icallback has to be set
 	 * before the library reports anything; Connect sets it just before connecting.
 	 */
 	ConnectCallback connectCallback=new ConnectCallback() {
 		  @Override
 		  public void OnError(String address,Throwable throwable) {
 			  icallback.OnError(address, throwable);
 		  }
 		  @Override
 		  public void OnConnecting(String address) {
 			  icallback.OnConnecting(address);
 		  }
 		  @Override
 		  public void OnConnectSuccess(String address,Connection conn) {
 			  icallback.OnConnectSuccess(address, conn);
 		  }
 		  @Override
 		  public void OnDiscoverService(String address,List<BluetoothGattService> list) {
 			  // The characteristics are chosen before the caller hears about discovery. By the
 			  // time icallback.OnDiscoverService runs, the command methods already have write and
 			  // notify characteristics, and the MTU request has been issued.
 			  FindGattCharacteristic(list);
 			  icallback.OnDiscoverService(address, list);
 		  }
 		  @Override
 		  public void OnConnectTimeout(String address) {
 			  icallback.OnConnectTimeout(address);
 		  }
 		  @Override
 		  public void OnDisconnect(String address,BluetoothDevice device, int status) {
 			  icallback.OnDisconnect(address, device, status);
 		  }
 	};  
 	/****************************Connect      *******************************************/
 	/*函数描述:连接设备
 	 *参数说明:ConnRuler 连接规则
 	 *      :callback 连接状态回调
 	 */
 	public void Connect(ConnRuler connruler,IConnectCallback callback) throws BLELibException{
 		// Turns the AutoInventory loop condition back on after DisConnect turned it off. A loop
 		// that already exited on false is not restarted, so AutoInventory has to be called again
 		// after reconnecting.
 		isAutoInventory = true;
 		// Kept in a field because connectCallback is one shared object that reads icallback only
 		// when an event arrives. A second Connect therefore sends events from any earlier
 		// connection to the newer callback.
 		icallback = callback;
 		WCHBluetoothManager.getInstance().connect(connruler,connectCallback);
 	}
 	/*函数描述:断开设备
 	 *参数说明:boolean force 是否强制断开
 	 */
 	public void DisConnect(boolean force) throws BLELibException{
 		// Makes the AutoInventory loop exit on its next pass and interrupts the inventory worker,
 		// so no thread keeps polling replies once the link is going down.
 		isAutoInventory = false;
 		if(_invenrtoryThread!=null){_invenrtoryThread.interrupt();_invenrtoryThread = null;}
 		// Clearing these fields lets FindGattCharacteristic pick new ones on the next connection,
 		// because it fills only null fields. Until services are discovered again, the notify
 		// helpers throw BLELibException.
 		notifyCharacteristic = null;
 		readCharacteristic = null;
 		writeCharacteristic = null;
 		WCHBluetoothManager.getInstance().disconnect(force);
 	}
 	//判断目标地址是否已连接
 	public boolean IsConnected(String address){
		// Asks the library about the given address; the characteristics held by this class play no
		// part in the answer.
		return WCHBluetoothManager.getInstance().isConnected(address);
 	}
 	//特征通知回调
 	NotifyDataCallback notifyDataCallback = new NotifyDataCallback() {
		@Override
		public void OnData(String address, byte[] data) {
			// Only the newest notification is kept. A reply arriving before the waiting command
			// has read result overwrites the previous one.
			result = data;
			// Frame layout assumed throughout this class: index 3 is the command byte, index 4 is
			// the length, index 5 is the status, and 0 means success. The length counts the bytes
			// from index 5 onward, excluding the CRC. For example, a reply with length 2 holds the
			// status at index 5 and one value at index 6, which is how GetBattery reads it.
			// notifyType is set after result because waiters poll notifyType first and then read
			// result.
			notifyType = Util.ByteToInt(data[3]);
		}
		@Override
		public void OnError(String address, Throwable throwable) {
		}
	};
  /*************************************框架主动执行方法*****************************************/ 
 	/****************************Notification Operate*******************************************/
 	/*函数描述:开启通知*/
     private boolean OpenNotify() throws BLELibException{
      	// Before discovery, or after DisConnect, notifyCharacteristic is null and this throws
      	// BLELibException. Each command catches that and reports it through its OnError. A false
      	// return from the library makes commands report that notifications are not open.
      	if(notifyCharacteristic==null){
      		throw new BLELibException("NotifyCharacteristic Is NULL!");
      	}else{
      		return WCHBluetoothManager.getInstance().openNotify(notifyCharacteristic, notifyDataCallback);
      	}
     }
     
     /*函数描述:获取通知状态*/
    private boolean GetNotifyState() throws BLELibException{
      	// Each command calls this before OpenNotify, so notifications are switched on only when
      	// the library reports them off, not on every command.
      	if(notifyCharacteristic==null){
      		throw new BLELibException("NotifyCharacteristic Is NULL!");
      	}else{
      		return WCHBluetoothManager.getInstance().getNotifyState(notifyCharacteristic);
      	}
     }
     
     /*函数描述:关闭通知*/
    private boolean CloseNotify() throws BLELibException{
     	if(notifyCharacteristic==null){
     		throw new BLELibException("NotifyCharacteristic Is NULL!");
     	}else{
     		return WCHBluetoothManager.getInstance().closeNotify(notifyCharacteristic);
     	}
    }
  	/*函数描述:查找Characteristic
  	*/
    private void FindGattCharacteristic(List<BluetoothGattService> list){
    	//从后往前遍历服务,跳过第一个服务
		for (int i = list.size()-1; i > 0; i--) {
			// The outer loop runs from the last service down to index 1. Services are searched in
			// reverse and the service at index 0 is never searched. With one service or none,
			// nothing is assigned and every command later fails.
			List<BluetoothGattCharacteristic> listgatt = list.get(i).getCharacteristics();
			for (BluetoothGattCharacteristic gattChar : listgatt) {
            	// Each role keeps the first characteristic found that has the right property bit.
            	// The null checks stop services that come earlier in the list from replacing it.
            	// One characteristic can fill several roles at once.
            	if(notifyCharacteristic==null && ((gattChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)){
            		notifyCharacteristic = gattChar; //NOTIFY
        		}
            	if(readCharacteristic==null && ((gattChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0)){
            		readCharacteristic = gattChar; //READ
        		}
            	// For the same characteristic, the no-response test comes before the plain write
            	// test. A characteristic offering both is therefore stored with
            	// WRITE_TYPE_NO_RESPONSE, and the plain write branch is skipped because
            	// writeCharacteristic is no longer null.
            	if(writeCharacteristic==null && ((gattChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 )){
            		gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            		writeCharacteristic = gattChar; //WRITE_NO_RESPONSE
        		}
            	if(writeCharacteristic==null && ((gattChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)){
            		gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            		writeCharacteristic = gattChar; //WRITE
        		}
        	}
		}
    	try {
			// Asks for a 128-byte MTU once the characteristics are chosen. The outcome goes to the
			// empty mtuCallback and a BLELibException is ignored, so commands go ahead whatever
			// MTU is granted.
			WCHBluetoothManager.getInstance().setMTU(128, mtuCallback);
		} catch (BLELibException e) {
		}
    }
    
  	/**
  	 * Receives the MTU result and does nothing with it, so no method here learns the MTU actually
  	 * granted.
  	 */
  	MTUCallback mtuCallback = new MTUCallback() {
		@Override
		public void onMTUChanged(BluetoothGatt gatt, int mtu,int status) {
		}
	};
	
	/*函数描述:初始化设备
	* 参数说明:initCallback 初始化结果回调
	*/
	 /****************************Machine Operate DEMO*******************************************/
	public void Init(IInitCallback initCallback){
		// A fixed frame sent exactly as written, with no CRC computed here. The same text is what
		// OnError reports as the sent data.
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF0050000726");
		try{
			// The write counts as sent only when the library reports every byte written. A shorter
			// count goes to the write-failed branch, which also clears notifyType.
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				// Notifications are checked and, if needed, turned on after the write. Every
				// command method below repeats this order.
				if(!GetNotifyState()){
					if(!OpenNotify()){
						initCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				// Busy-waits for up to 10000 ms measured with SystemClock.elapsedRealtime, which
				// is not affected by wall-clock changes. The calling thread stays blocked for the
				// whole wait, and the result arrives through initCallback before the method
				// returns.
				long startTime = SystemClock.elapsedRealtime();
				// 80 is the expected reply's command byte. Any other notification keeps the loop
				// spinning until the deadline.
				while(notifyType!=80){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						initCallback.OnError(new BLELibException("Init Device Time Out!"),"CFFF0050000726",null);
						// notifyType is reset on every exit path, so a leftover command byte
						// cannot satisfy the next command's wait.
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A length of 1 means the reply carries only the status byte. Any other length is
				// reported as a length failure along with the received bytes in hex.
				if(Util.ByteToInt(result[4])!=1){
					initCallback.OnError(new BLELibException("Init Device Length Failed!"),"CFFF0050000726",FormatUtil.bytesToHexString(result));
					return;
				}
				// Status 0 is success, and OnData receives that status plus the whole raw frame.
				// Any other status is reported with both the sent and the received hex.
				if(Util.ByteToInt(result[5])==0){
					initCallback.OnData(Util.ByteToInt(result[5]),result);
				}else{
					initCallback.OnError(new BLELibException("Init Device Read Failed!"),"CFFF0050000726",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				initCallback.OnError(new BLELibException("Init Device Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			initCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:获取设备信息
	* 参数说明:getInfoCallback 获取设备信息回调
	*/
	public void GetInfo(IGetInfoCallback getInfoCallback){
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF0051001EFE");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getInfoCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Same send-and-wait sequence as Init, waiting for command byte 81.
				while(notifyType!=81){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getInfoCallback.OnError(new BLELibException("Get Info Time Out!"),"CFFF0051001EFE",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Only a zero length is rejected. The copies below use fixed offsets rather than
				// the reported length.
				if(Util.ByteToInt(result[4])<1){
					getInfoCallback.OnError(new BLELibException("Get Info Length Failed!"),"CFFF0051001EFE",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					// The three text fields sit at fixed offsets: model from index 6 (up to 32
					// bytes), hardware from index 38 (up to 32), and software from index 50 (up to
					// 12). Each copy stops at the first zero byte and leaves the rest of its array
					// zero. For example, model bytes 'A', 'B', 0x00 give a 32-byte array with two
					// non-zero bytes, which Util.ByteToAcsii then converts.
					byte[] ModelByte = new byte[32];
					for(int j=0;j<32;j++)
					{
						if(result[6+j]==0x00){
							break;
						}
						ModelByte[j]=result[6+j];
					}
					byte[] HardwareByte = new byte[32];
					for(int j=0;j<32;j++)
					{
						if(result[38+j]==0x00){
							break;
						}
						HardwareByte[j]=result[38+j];
					}
					byte[] SoftwareByte = new byte[12];
					for(int j=0;j<12;j++)
					{
						if(result[50+j]==0x00){
							break;
						}
						SoftwareByte[j]=result[50+j];
					}
					getInfoCallback.OnData(Util.ByteToInt(result[5]),Util.ByteToAcsii(ModelByte),Util.ByteToAcsii(HardwareByte),Util.ByteToAcsii(SoftwareByte),result);
				}else{
					getInfoCallback.OnError(new BLELibException("Get Info Read Failed!"),"CFFF0051001EFE",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getInfoCallback.OnError(new BLELibException("Get Info Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getInfoCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:重启设备
	* 参数说明:rebootCallback 重启回调
	*/
	public void Reboot(IRebootCallback rebootCallback){
		// Fixed frame. The rest follows Init, waiting for command byte 82, and success means the
		// acknowledgement arrived with status 0 and length 1.
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF0052003496");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						rebootCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=82){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						rebootCallback.OnError(new BLELibException("Reboot Device Time Out!"),"CFFF0052003496",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				if(Util.ByteToInt(result[4])!=1){
					rebootCallback.OnError(new BLELibException("Reboot Device Length Failed!"),"CFFF0052003496",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					rebootCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					rebootCallback.OnError(new BLELibException("Reboot Device Read Failed!"),"CFFF0052003496",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				rebootCallback.OnError(new BLELibException("Reboot Device Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			rebootCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:设置功率
	* 参数说明:power 功率
	*         :setpowerCallback 设置功率回调
	*/
   public void SetPower(byte power,ISetPowerCallback setpowerCallback){
	   	// power & 0xFF maps a negative byte into 0 to 255 before it becomes hex: (byte)-1 gives
	   	// "ff" and 30 gives "1e". Util.StrLen receives that text with width 2. The length byte 2
	   	// counts the power byte and the trailing zero byte.
	   	byte[] btuffer = FormatUtil.hexStringToBytes("CFFF005302"+Util.StrLen(Integer.toHexString(power & 0xFF),2)+"00");
	   	// The CRC is computed over the frame without its own bytes and appended as text. The full
	   	// text is what errors report as the sent data.
	   	String hex = "CFFF005302"+Util.StrLen(Integer.toHexString(power & 0xFF),2)+"00"+ Util.Crc16Cal(btuffer);
	   	byte[] buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setpowerCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 83. A success reply carries only the status (length 1).
				while(notifyType!=83){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setpowerCallback.OnError(new BLELibException("Set Power Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				if(Util.ByteToInt(result[4])!=1){
					setpowerCallback.OnError(new BLELibException("Set Power Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setpowerCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setpowerCallback.OnError(new BLELibException("Set Power Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				setpowerCallback.OnError(new BLELibException("Set Power Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setpowerCallback.OnError(ex,null,null);
		}
   }
   /*函数描述:读取标签返回模式
	* 参数说明:getRFIDCallback 读取标签返回模式回调
	*/
   public void GetRFID(IGetRFIDCallback getRFIDCallback){
	   	byte[] buffer = FormatUtil.hexStringToBytes("CFFF00590102E2E7");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getRFIDCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Both GetRFID and SetRFID wait for command byte 89, so replies to the two cannot
				// be told apart if both are in flight.
				while(notifyType!=89){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getRFIDCallback.OnError(new BLELibException("Get RFID Time Out!"),"CFFF00590102E2E7",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Length 3 means status plus two bytes. Only the second byte, result[7], is passed
				// to OnData as the value; result[6] is not read.
				if(Util.ByteToInt(result[4])!=3){
					getRFIDCallback.OnError(new BLELibException("Get RFID Length Failed!"),"CFFF00590102E2E7",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					getRFIDCallback.OnData(Util.ByteToInt(result[5]),Util.ByteToInt(result[7]), result);
				}else{
					getRFIDCallback.OnError(new BLELibException("Get RFID Read Failed!"),"CFFF00590102E2E7",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getRFIDCallback.OnError(new BLELibException("Get RFID Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getRFIDCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:设置读取模式
	* 参数说明:mode 模式
	*         :setRFIDCallback 设置返回模式回调
	*/
  public void SetRFID(byte mode,ISetRFIDCallback setRFIDCallback){
		// After the length byte 2 come a fixed byte and mode as hex of mode & 0xFF. For example,
		// mode 1 gives "1", which Util.StrLen receives with width 2.
		byte[] btuffer = FormatUtil.hexStringToBytes("CFFF00590201"+Util.StrLen(Integer.toHexString(mode & 0xFF),2));
	   	String hex = "CFFF00590201"+Util.StrLen(Integer.toHexString(mode & 0xFF),2)+ Util.Crc16Cal(btuffer);
	   	byte[] buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setRFIDCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=89){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setRFIDCallback.OnError(new BLELibException("Set RFID Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A success reply has length 2: the status plus one byte that is not passed on
				// separately.
				if(Util.ByteToInt(result[4])!=2){
					setRFIDCallback.OnError(new BLELibException("Set RFID Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setRFIDCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setRFIDCallback.OnError(new BLELibException("Set RFID Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				setRFIDCallback.OnError(new BLELibException("Set RFID Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setRFIDCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:获取电池
	* 参数说明:getBatteryCallback 获取电池回调
	*/
	 public void GetBattery(IGetBatteryCallback getBatteryCallback){
		 	byte[] buffer = FormatUtil.hexStringToBytes("CFFF0083007275");
			try{
				if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
					if(!GetNotifyState()){
						if(!OpenNotify()){
							getBatteryCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
							return;
						}
					}
					long startTime = SystemClock.elapsedRealtime();
					// Waits for command byte 131.
					while(notifyType!=131){
						if((SystemClock.elapsedRealtime()-startTime)>=10000){
							getBatteryCallback.OnError(new BLELibException("Get Battery Time Out!"),"CFFF0083007275",null);
							notifyType = 0;return;
						}}
					
					notifyType = 0;
					// Length 2 means result[6] is the single value handed to OnData after the
					// status. For example, a reply whose bytes 4 to 6 are 02 00 5A yields status 0
					// and value 90.
					if(Util.ByteToInt(result[4])!=2){
						getBatteryCallback.OnError(new BLELibException("Get Battery Length Failed!"),"CFFF0083007275",FormatUtil.bytesToHexString(result));
						return;
					}
					if(Util.ByteToInt(result[5])==0){
						getBatteryCallback.OnData(Util.ByteToInt(result[5]),Util.ByteToInt(result[6]), result);
					}else{
						getBatteryCallback.OnError(new BLELibException("Get Battery Read Failed!"),"CFFF0083007275",FormatUtil.bytesToHexString(result));
						return;
					}
				}else{
					getBatteryCallback.OnError(new BLELibException("Get Battery Write Failed!"),null,null);
					notifyType = 0;
				}
			}catch(BLELibException ex){
				notifyType = 0;
				getBatteryCallback.OnError(ex,null,null);
			}
     }
    /*函数描述:获取蓝牙名称
	* 参数说明:BLENameCallback 获取蓝牙名称回调
	*/
	public void GetBLEName(IGetBLENameCallback BLENameCallback){
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF00860102272F");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						BLENameCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 134, which SetBLEName also uses.
				while(notifyType!=134){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						BLENameCallback.OnError(new BLELibException("Get BLE Name Time Out!"),"CFFF00860102272F",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Only lengths 1 to 20 are accepted. The name size below is derived from this
				// length.
				if(Util.ByteToInt(result[4])>20||Util.ByteToInt(result[4])<1){
					BLENameCallback.OnError(new BLELibException("Get BLE Name Length Failed!"),"CFFF00860102272F",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					// The name occupies length minus 2 bytes, starting at index 7, because index 5
					// is the status and index 6 is one more byte. For example, length 10 copies
					// result[7] through result[14].
					byte[] BLENameByte = new byte[Util.ByteToInt(result[4])-2];
					for(int j=0;j<BLENameByte.length;j++)
					{
						BLENameByte[j]=result[7+j];
					}
					BLENameCallback.OnData(Util.ByteToInt(result[5]),Util.ByteToAcsii(BLENameByte), result);
				}else{
					BLENameCallback.OnError(new BLELibException("Get BLE Name Read Failed!"),"CFFF00860102272F",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				BLENameCallback.OnError(new BLELibException("Get BLE Name Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			BLENameCallback.OnError(ex,null,null);
		}
	}
   /*函数描述:设置蓝牙名称
	* 参数说明:BLEName 蓝牙名称
	*         :setBLENameCallback 设置蓝牙名称回调
	*/
  public void SetBLEName(String BLEName,ISetBLENameCallback setBLENameCallback){
		// This first buffer only measures the payload: the fixed "01" plus the name's hex text.
		// Its size is the value the length byte must carry; a 7-byte payload gives "07" through
		// %02x.
		byte[] btuffer = FormatUtil.hexStringToBytes("01"+Util.StrToHexStr(BLEName));
	   	// The frame without a CRC, built only so Util.Crc16Cal can cover header, length and
	   	// payload.
	   	byte[] buffer = FormatUtil.hexStringToBytes("CFFF0086"+String.format("%02x", btuffer.length)+"01"+Util.StrToHexStr(BLEName));
	   	String hex = "CFFF0086"+String.format("%02x", btuffer.length)+"01"+Util.StrToHexStr(BLEName)+ Util.Crc16Cal(buffer);
	   	// btuffer is reused to hold the bytes actually written, which are the frame plus its CRC.
	   	btuffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, btuffer, btuffer.length)==btuffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setBLENameCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=134){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setBLENameCallback.OnError(new BLELibException("Set BLE Name Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A success reply has length 2.
				if(Util.ByteToInt(result[4])!=2){
					setBLENameCallback.OnError(new BLELibException("Set BLE Name Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setBLENameCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setBLENameCallback.OnError(new BLELibException("Set BLE Name Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				// After a successful set, a second fixed frame is written. Calling run() instead
				// of start() runs the body on the current thread, so that write happens before
				// SetBLEName returns. Its return value and any BLELibException are ignored, and no
				// reply is awaited.
				new Thread(){ 
					public void run(){
		            byte[] buffer = FormatUtil.hexStringToBytes("CFFF0086010336A6");
					try {
						WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length);
					} catch (BLELibException e) {
					}
				}}.run();
			}else{
				setBLENameCallback.OnError(new BLELibException("Set BLE Name Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setBLENameCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:获取蓝牙工作模式
	* 参数说明:getBLEModeCallback 获取蓝牙工作模式回调
	*/
	public void GetBLEMode(IGetBLEModeCallback getBLEModeCallback){
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF008801023734");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getBLEModeCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 136, which SetBLEMode also uses.
				while(notifyType!=136){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getBLEModeCallback.OnError(new BLELibException("Get BLE Work Mode Time Out!"),"CFFF008801023734",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Length 3 means status plus two bytes. result[7] is passed on as the mode;
				// result[6] is not read.
				if(Util.ByteToInt(result[4])!=3){
					getBLEModeCallback.OnError(new BLELibException("Get BLE Work Mode Length Failed!"),"CFFF008801023734",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					getBLEModeCallback.OnData(Util.ByteToInt(result[5]),Util.ByteToInt(result[7]),result);
				}else{
					getBLEModeCallback.OnError(new BLELibException("Get BLE Work Mode Read Failed!"),"CFFF008801023734",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getBLEModeCallback.OnError(new BLELibException("Get BLE Work Mode Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getBLEModeCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:设置蓝牙工作模式
	* 参数说明:model 工作模式
	*         :setBLEModeCallback 设置蓝牙工作模式回调
	*/
	public void SetBLEMode(byte model,ISetBLEModeCallback setBLEModeCallback){
		// model & 0xFF keeps negative bytes in 0 to 255 before hex conversion; Util.StrLen
		// receives the text with width 2.
		byte[] btuffer = FormatUtil.hexStringToBytes("CFFF00880201"+ Util.StrLen(Integer.toHexString(model & 0xFF),2));
	   	String hex = "CFFF00880201"+ Util.StrLen(Integer.toHexString(model & 0xFF),2)+ Util.Crc16Cal(btuffer);
	   	// btuffer is overwritten with the frame plus CRC; only this version is written.
	   	btuffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, btuffer, btuffer.length)==btuffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setBLEModeCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=136){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setBLEModeCallback.OnError(new BLELibException("Set BLE Work Mode Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A success reply has length 1, the status only.
				if(Util.ByteToInt(result[4])!=1){
					setBLEModeCallback.OnError(new BLELibException("Set BLE Work Mode Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setBLEModeCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setBLEModeCallback.OnError(new BLELibException("Set BLE Work Mode Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				setBLEModeCallback.OnError(new BLELibException("Set BLE Work Mode Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setBLEModeCallback.OnError(ex,null,null);
		}
	}
    /*函数描述:获取全部参数
	* 参数说明:getAllParamCallback 获取全部参数回调
	*/
   public void GetAllParam(IGetAllParamCallback getAllParamCallback){
	   	byte[] buffer = FormatUtil.hexStringToBytes("CFFF00720017A5");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getAllParamCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 114.
				while(notifyType!=114){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getAllParamCallback.OnError(new BLELibException("Get All Param Time Out!"),"CFFF00720017A5",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Length 26 is the status plus 25 parameter bytes at indexes 6 to 30. These are
				// the same 25 positions SetAllParam sends.
				if(Util.ByteToInt(result[4])!=26){
					getAllParamCallback.OnError(new BLELibException("Get All Param Length Failed!"),"CFFF00720017A5",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					// One reply byte per setter, in frame order. The exceptions are StartFreI,
					// StartFreD and StepFre, which each take two consecutive bytes.
					DeviceParam devicePram = new DeviceParam();
					devicePram.SetAddr(result[6]);
					devicePram.SetRFIDPRO(result[7]);
					devicePram.SetWorkMode(result[8]);
					devicePram.SetInterface(result[9]);
					devicePram.SetBaudrate(result[10]);
					devicePram.SetWGSet(result[11]);
					devicePram.SetAnt(result[12]);
					devicePram.SetRegion(result[13]);					
					devicePram.SetStartFreI(new byte[]{result[14],result[15]});
					devicePram.SetStartFreD(new byte[]{result[16],result[17]});
					devicePram.SetStepFre(new byte[]{result[18],result[19]});
					devicePram.SetChannel(result[20]);
					devicePram.SetRfidPower(result[21]);
					devicePram.SetInquiryArea(result[22]);					
					devicePram.SetQValue(result[23]);
					devicePram.SetSession(result[24]);
					devicePram.SetAcsAddr(result[25]);
					devicePram.SetAcsDataLen(result[26]);
					devicePram.SetFilterTime(result[27]);
					devicePram.SetTriggerTime(result[28]);
					devicePram.SetBuzzerTime(result[29]);
					devicePram.SetPollingInterval(result[30]);	
					getAllParamCallback.OnData(Util.ByteToInt(result[5]),devicePram, result);
				}else{
					getAllParamCallback.OnError(new BLELibException("Get All Param Read Failed!"),"CFFF00720017A5",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getAllParamCallback.OnError(new BLELibException("Get All Param Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getAllParamCallback.OnError(ex,null,null);
		}
   }
    /*函数描述:设置全部参数
	* 参数说明:param 设备参数
	*         :setAllParamCallback 设置全部参数回调
	*/
   public void SetAllParam(DeviceParam param,ISetAllParamCallback setAllParamCallback){
	   	// The length 0x19 (25) counts the bytes from index 5 to 29, giving 30 bytes before the
	   	// CRC. Positions 7 and 8 are fixed at 0x00 and 0x80 rather than taken from param, so
	   	// WorkMode and Interface values read by GetAllParam are not sent back. The three frequency
	   	// getters must return arrays of at least two bytes.
	   	byte[] buffer = new byte[]{(byte) 0xCF,(byte) 0xFF,0x00,0x71,0x19,param.GetAddr(),param.GetRFIDPRO(),0x00,(byte)0x80,param.GetBaudrate()
	   			,param.GetWGSet(),param.GetAnt(),param.GetRegion(),param.GetStartFreI()[0],param.GetStartFreI()[1]
	   			,param.GetStartFreD()[0],param.GetStartFreD()[1],param.GetStepFre()[0],param.GetStepFre()[1],param.GetChannel()
	   			,param.GetRfidPower(),param.GetInquiryArea(),param.GetQValue(),param.GetSession(),param.GetAcsAddr(),param.GetAcsDataLen()
	   			,param.GetFilterTime(),param.GetTriggerTime(),param.GetBuzzerTime(),param.GetPollingInterval()};
	   	// Spaces are removed from the hex text so the CRC text can be appended and the whole
	   	// string decoded back to bytes in one piece.
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setAllParamCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// The reply carries the same command byte as frame index 3, 0x71, which is 113.
				// Success is the status alone (length 1).
				while(notifyType!=113){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setAllParamCallback.OnError(new BLELibException("Set All Param Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				if(Util.ByteToInt(result[4])!=1){
					setAllParamCallback.OnError(new BLELibException("Set All Param Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setAllParamCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setAllParamCallback.OnError(new BLELibException("Set All Param Read Failed!"),hex,FormatUtil.bytesToHexString(result));

					return;
				}
			}else{
				setAllParamCallback.OnError(new BLELibException("Set All Param Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setAllParamCallback.OnError(ex,null,null);
		}
  }
   
    /*函数描述:获取蓝牙地址
	* 参数说明:getBLEAddrCallback 获取蓝牙地址回调
	*/
  public void GetBLEAddr(IGetBLEAddrCallback getBLEAddrCallback){
	   	byte[] buffer = FormatUtil.hexStringToBytes("CFFF00850026A5");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getBLEAddrCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 133.
				while(notifyType!=133){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getBLEAddrCallback.OnError(new BLELibException("Get BLE Addr Time Out!"),"CFFF00850026A5",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Only lengths 1 to 13 are accepted.
				if((Util.ByteToInt(result[4])>13)||(Util.ByteToInt(result[4])<1)){
					getBLEAddrCallback.OnError(new BLELibException("Get BLE Addr Length Failed!"),"CFFF00850026A5",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					// The address occupies length minus 1 bytes, starting right after the status.
					// For example, length 7 copies result[6] through result[11], which are
					// returned as hex text by FormatUtil.bytesToHexString.
					byte[] BLEAddByte = new byte[Util.ByteToInt(result[4])-1];
					for(int j=0;j<BLEAddByte.length;j++)
					{
						BLEAddByte[j]=result[6+j];
					}
					getBLEAddrCallback.OnData(Util.ByteToInt(result[5]),FormatUtil.bytesToHexString(BLEAddByte), result);
				}else{
					getBLEAddrCallback.OnError(new BLELibException("Get BLE Addr Read Failed!"),"CFFF00850026A5",FormatUtil.bytesToHexString(result));

					return;
				}
			}else{
				notifyType = 0;
				getBLEAddrCallback.OnError(new BLELibException("Get BLE Addr Write Failed!"),null,null);
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getBLEAddrCallback.OnError(ex,null,null);
		}
  }
    /*函数描述:开始盘点
	* 参数说明:InvType 盘点类型
	*         :InvParam 盘点参数
	*         :startCallback 开始盘点回调
	*/
	public void StartInventory(byte InvType,int InvParam,IStartInventoryCallback startCallback){
		// The length 5 counts InvType and four parameter bytes. The four zeros are placeholders
		// for InvParam.
		byte[] buffer = new byte[]{(byte) 0xCF,(byte) 0xFF,0x00,0x01,0x05,InvType,0x00,0x00,0x00,0x00};
		byte[] btuffer = Util.IntToBytes(InvParam);
		// The bytes from Util.IntToBytes fill indexes 6 to 9 in the order returned, and only the
		// first four entries are used.
		for(int i=0;i<4;i++){
			buffer[6+i] = btuffer[i];
		}
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						startCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				if((SystemClock.elapsedRealtime()-startTime)>=10000){
					startCallback.OnError(new BLELibException("Start Inventory Time Out!"),hex,null);
					notifyType = 0;
					return;			
				}
			    				
				// No reply is awaited here. OnInventory(0) is reported once the write succeeds,
				// and reply frames with command byte 1 are taken by the worker started below.
				startCallback.OnInventory(0);
				// Pauses 100 ms before replacing the worker. An InterruptedException from the
				// pause is reported through the last catch, with notifyType cleared.
				Thread.sleep(100);
				//实时盘点线程
				if(_invenrtoryThread!=null){_invenrtoryThread.interrupt();}
		        // The worker polls for command byte 1 until interrupted, clearing each match
		        // before parsing it. Status 0x12 ends the worker silently. A length under 6 is
		        // reported and skipped. Status 0 becomes an InventoryTag, and any other status is
		        // reported as an error code.
		        _invenrtoryThread = new InventoryThread(startCallback) {
		            public void run() {
		                super.run();
		                // Thread.interrupted clears the flag as it tests it. Because the loop
		                // never sleeps, an interrupt from StopInventory, AutoInventory or
		                // DisConnect is seen on the next pass.
		                while (!Thread.interrupted()) {
		                	try{
		                	if(notifyType!=1)continue;else notifyType = 0;
		                	if(Util.ByteToInt(result[5])==0x12){break;}//停止执行
		                	if(Util.ByteToInt(result[4])<6){startCallback.OnError(new BLELibException("Length Failed!"),hex,FormatUtil.bytesToHexString(result));
			                continue;}	                
		    				if(Util.ByteToInt(result[5])==0){
		    					// Tag layout: RSSI at indexes 6 and 7, antenna at 8, channel at 9,
		    					// EPC length at 10, and the EPC from index 11. For example, an EPC
		    					// length of 12 copies result[11] through result[22].
		    					InventoryTag inveTag = new InventoryTag();
								inveTag.SetStatus(result[5]);
								inveTag.SetRSSI(new byte[]{result[6],result[7]});
								inveTag.SetAntenna(result[8]);
								inveTag.SetChannel(result[9]);
								inveTag.SetEPCLen(result[10]);
								byte[] EPCByte = new byte[Util.ByteToInt(result[10])];
								for(int j=0;j<EPCByte.length;j++){
									EPCByte[j]=result[11+j];
								}
								inveTag.SetEPCNum(EPCByte);
								startCallback.OnData(Util.ByteToInt(result[5]), inveTag, result);
		    				}else{
		    					startCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(result[5])),hex,FormatUtil.bytesToHexString(result));
			                	continue;
		    				}	    				
						}catch(Exception ex){
							// Any exception, including index errors on a frame shorter than its
							// EPC length, goes to OnError with no frames attached, and polling
							// continues.
							startCallback.OnError(ex,null,null);
						}
		                }
		            }
		        };
		        // The worker is stored in the field before it starts, so StopInventory,
		        // AutoInventory and DisConnect can find it and interrupt it.
		        _invenrtoryThread.start();
			}else{
				notifyType = 0;
				startCallback.OnError(new BLELibException("Start Inventory Write Failed!"),null,null);
			}
		}catch(BLELibException ex){
			notifyType = 0;
			startCallback.OnError(ex,null,null);
		}catch (InterruptedException e) {
			notifyType = 0;
			startCallback.OnError(e, null, null);
		}
	}
	
	/*函数描述:根据设备主动上报(0x89)开始/停止实时盘点
	* 参数说明:startCallback 开始盘点回调
	*         :stopCallback 停止盘点回调
	*/
	public void AutoInventory(IStartInventoryCallback startCallback,IStopInventoryCallback stopCallback){
		// A background loop reacts to frames with command byte 137 (0x89) until isAutoInventory
		// turns false. Status 1 starts a worker like StartInventory's, except that its errors
		// carry no sent data. Status 2 reports a stop and interrupts the worker. Other statuses
		// are consumed and ignored.
		new Thread(()->{
			while(true){
				 // This is the only way out of the loop: DisConnect sets the flag false and
				 // Connect sets it true again.
				 if(isAutoInventory==false){break;}
					try{
						// Taking a 137 frame clears notifyType, so the same frame is not handled
						// twice.
						if(notifyType!=137)continue;else notifyType = 0;
						if(Util.ByteToInt(result[5])==1){
						    startCallback.OnInventory(0);
							Thread.sleep(100);
							 //实时盘点
							if(_invenrtoryThread!=null){_invenrtoryThread.interrupt();}
					       _invenrtoryThread = new InventoryThread(startCallback) {
					            public void run() {
					                super.run();
					                while (!Thread.interrupted()) {
					                	try{
					                	if(notifyType!=1)continue;else notifyType = 0;
					                	if(Util.ByteToInt(result[5])==0x12){break;}//停止执行
					                	if(Util.ByteToInt(result[4])<6){startCallback.OnError(new BLELibException("Length Failed!"),null,FormatUtil.bytesToHexString(result));
						                continue;}	                
					    				if(Util.ByteToInt(result[5])==0){
					    					InventoryTag inveTag = new InventoryTag();
											inveTag.SetStatus(result[5]);
											inveTag.SetRSSI(new byte[]{result[6],result[7]});
											inveTag.SetAntenna(result[8]);
											inveTag.SetChannel(result[9]);
											inveTag.SetEPCLen(result[10]);
											byte[] EPCByte = new byte[Util.ByteToInt(result[10])];
											for(int j=0;j<EPCByte.length;j++){
												EPCByte[j]=result[11+j];
											}
											inveTag.SetEPCNum(EPCByte);
											startCallback.OnData(Util.ByteToInt(result[5]), inveTag, result);
					    				}else{
					    					startCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(result[5])),null,FormatUtil.bytesToHexString(result));
						                	continue;
					    				}	    				
									}catch(Exception ex){
										startCallback.OnError(ex,null,null);
									}
					                }
					            }
					        };
					        _invenrtoryThread.start();
						}else if(Util.ByteToInt(result[5])==2){
							// The stop is reported whether or not a worker is running.
							stopCallback.OnData(0,result);
							// Only a live worker is interrupted. The field is cleared so a later
							// start does not interrupt a dead thread.
							if(_invenrtoryThread!=null&&_invenrtoryThread.isAlive()){
								_invenrtoryThread.interrupt();
								_invenrtoryThread = null;
							}
						}				
					}catch (Exception ex) {
						// Every exception, including an interrupt during the 100 ms pause, is
						// dropped and the loop goes on.
						continue;
					}				
			}		    				   
		}).start();
	}
	/*函数描述:停止盘点
	* 参数说明:stopCallback 停止盘点回调
	*/
	public void StopInventory(IStopInventoryCallback stopCallback){
	  // A fixed frame. The device's acknowledgement comes back with command byte 2.
	  byte[] buffer = FormatUtil.hexStringToBytes("CFFF000200E761");
	  try {
		if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
			if(!GetNotifyState()){
				if(!OpenNotify()){
					stopCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
					return;
				}
			}
			long startTime = SystemClock.elapsedRealtime();
			// When called from a tag-operation worker, this wait blocks that worker for up to 10
			// s.
			while(notifyType!=2){
				if((SystemClock.elapsedRealtime()-startTime)>=10000){
					stopCallback.OnError(new BLELibException("Stop Inventory Time Out!"),"CFFF000200E761",null);
					notifyType = 0;return;
				}}
			
			notifyType = 0;
			if(Util.ByteToInt(result[4])!=1){
				stopCallback.OnError(new BLELibException("Stop Inventory Length Failed!"),"CFFF000200E761",FormatUtil.bytesToHexString(result));
				return;
			}
			if(Util.ByteToInt(result[5])==0){
				stopCallback.OnData(Util.ByteToInt(result[5]), result);
				// The worker is interrupted only after the device acknowledges with status 0. On a
				// timeout or failure, the worker keeps polling.
				if(_invenrtoryThread!=null&&_invenrtoryThread.isAlive()){
					_invenrtoryThread.interrupt();
					_invenrtoryThread = null;
				}
			}else{
				stopCallback.OnError(new BLELibException("Stop Inventory Read Failed!"),"CFFF000200E761",FormatUtil.bytesToHexString(result));
				return;
			}
		}else{
			stopCallback.OnError(new BLELibException("Stop Inventory Write Failed!"),null,null);
			notifyType = 0;
		}
	  }catch (BLELibException ex) {
			notifyType = 0;
			stopCallback.OnError(ex, null, null);
	  }
	}
	/*函数描述:选中标签
	* 参数说明:EPCCode 标签EPC编号
	*         :selectTagCallback 选中标签回调
	*/
	public void SelectTag(String EPCCode,ISelectTagCallback selectTagCallback){
		// Spaces are stripped, so an EPC such as "E2 00 34 12" is accepted as well as the compact
		// form.
		byte[] EPCByte = FormatUtil.hexStringToBytes(EPCCode.replace(" ", ""));
		int EPCLen = EPCByte.length;
		// Indexes 0 to 7 hold the header, length and three fixed fields, with the EPC after them,
		// giving EPCLen + 8 bytes before the CRC.
		byte[] buffer = new byte[EPCLen+8];
		buffer[0] = (byte) 0xCF;
		buffer[1] = (byte) 0xFF;
		buffer[2] = 0x00;
		buffer[3] = 0x07;
		buffer[4] = (byte)(EPCLen+3);//len+addr+cmd
		buffer[5] = 0x00;//addr
		buffer[6] = 0x00;//cmd	
		// The bit count fits in one byte. A 12-byte EPC gives 96 (0x60) bits and a length byte of
		// 15; EPCs up to 31 bytes give counts that fit.
		buffer[7] = (byte)(EPCLen*8);//len Bit
		for(int i=0;i<EPCLen;i++){
			buffer[8+i] = EPCByte[i];
		}
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						selectTagCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 7. Success is the status alone (length 1).
				while(notifyType!=7){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						selectTagCallback.OnError(new BLELibException("Select Tag Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				if(Util.ByteToInt(result[4])!=1){
					selectTagCallback.OnError(new BLELibException("Select Tag Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					selectTagCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
  					selectTagCallback.OnError(new BLELibException("Select Tag Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				 selectTagCallback.OnError(new BLELibException("Select Tag Write Failed!"),null,null);
				 notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			 selectTagCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:读标签
	* 参数说明:ReadParam 读取参数对象
	*         :readTagCallback 读取操作回调
	*/
	public void ReadTag(TagParam ReadParam,IOperateTagCallback readTagCallback){
		// The length 9 covers one fixed byte, four access password bytes, the memory bank, two
		// word pointer bytes and the word count. GetAccPwd and GetWordPtr must return at least
		// four and two bytes.
		byte[] buffer = new byte[]{(byte) 0xCF,(byte) 0xFF,0x00,0x03,0x09
				,0x00,ReadParam.GetAccPwd()[0],ReadParam.GetAccPwd()[1],ReadParam.GetAccPwd()[2],ReadParam.GetAccPwd()[3]
				,ReadParam.GetMemBank(),ReadParam.GetWordPtr()[0],ReadParam.GetWordPtr()[1],ReadParam.GetWordCount()};
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						readTagCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}							
		        //读取标签数据
		        _OperateTagThread = new OperateTagThread(readTagCallback) {
		            public void run() {
		                super.run();
		                try{
		                	long startTime = SystemClock.elapsedRealtime();
		                	while(true){
		                	// The deadline is checked only while no matching reply is present. An
		                	// unlisted status loops back here with the same start time, so the
		                	// total wait stays within 10 s.
		                	if(notifyType!=3){
		                		if((SystemClock.elapsedRealtime()-startTime)>=10000){readTagCallback.OnError(new BLELibException("Read Tag Time Out!"),hex,null);return;}
		                		continue;}else notifyType = 0;
		                	// A length other than 1 means a full tag reply. Length 1 means a
		                	// status-only reply, which drops to the status mapping below.
		                	if(Util.ByteToInt(result[4])!=1){
		                		// Full replies shorter than 9 are rejected before any field is
		                		// read.
		                		if(Util.ByteToInt(result[4])<9){readTagCallback.OnError(new BLELibException("Read Tag Length Failed!"),hex,FormatUtil.bytesToHexString(result));
		                		return;}	                
		    				if(Util.ByteToInt(result[5])==0){
		    					OperateTag _OperateTag = new OperateTag();
		    					
		    					_OperateTag.SetStatus(result[5]);
		    					_OperateTag.SetTagStatus(result[6]);
		    					_OperateTag.SetAntenna(result[7]);
		    					_OperateTag.SetCRC(new byte[]{result[8],result[9]});
		    					_OperateTag.SetPC(new byte[]{result[10],result[11]});
		    					_OperateTag.SetEPCLen(result[12]);
								// Parsing after the EPC is driven by the lengths in the frame. The
								// EPC runs from index 13, the word count sits at 13 + EPC length,
								// and the data takes two bytes per word from 14 + EPC length. For
								// example, a 12-byte EPC with word count 2 puts the count at
								// result[25] and the data at result[26] through result[29].
								byte[] EPCByte = new byte[Util.ByteToInt(result[12])];
								for(int j=0;j<EPCByte.length;j++){
									EPCByte[j]=result[13+j];
								}
							    _OperateTag.SetEPCCode(EPCByte);
								_OperateTag.SetWordCount(result[13+EPCByte.length]);
								byte[] DataByte = new byte[Util.ByteToInt(result[13+EPCByte.length])*2];
								for(int j=0;j<DataByte.length;j++){
									DataByte[j]=result[14+EPCByte.length+j];
								}
							    _OperateTag.SetData(DataByte);
		    				    readTagCallback.OnData(Util.ByteToInt(result[5]), _OperateTag, result);
		    				    //读完停止盘点
		    				    StopInventory(new IStopInventoryCallback() {							
									@Override
									public void OnError(Throwable e, String SendData, String RevData) {
									}					
									@Override
									public void OnData(int status, byte[] CmdData) {
									}
								});
		    				    break;
		    				}else{
		    					readTagCallback.OnError(new BLELibException("Read Tag Read Failed!"),hex,FormatUtil.bytesToHexString(result));
		    					return;
		    				}
		                	}
							// Status-only replies are matched against signed bytes, so 0xFF is
							// stored as -1, hence the -1 test. Each listed status ends the worker
							// with a message. Any other status keeps waiting for another reply.
							if(result[5]==0x01){		
								readTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x02){	
								readTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x03||result[5]==0x13){
								readTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x14){	
								readTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x15){	
								readTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x16){	
								readTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==0x17){	
								readTagCallback.OnError(new BLELibException("口令错误!password error！"),hex,FormatUtil.bytesToHexString(result));
							}else if(result[5]==-1){	
								readTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),hex,FormatUtil.bytesToHexString(result));
							}else
								continue;//其他状态继续等待
							
							break;
		                	}
						}catch(Exception ex){
							// Any exception, such as an index error on a short frame, ends the
							// worker through OnError with no frames attached.
							readTagCallback.OnError(ex,null,null);
						}
		                }
		            };
		        _OperateTagThread.start();
			}else{
				readTagCallback.OnError(new BLELibException("Read Tag Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			readTagCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:写标签
	* 参数说明:WriteParam 写标签参数类型
	*         :writeTagCallback 写标签操作回调
	*/
	public void WriteTag(TagParam WriteParam,IOperateTagCallback writeTagCallback){
		// The word count sets the data size to two bytes per word. For example, word count 2 gives
		// an 18-byte frame before the CRC, a length byte of 13, and data taken from GetData()[0]
		// to [3].
		int len = Util.ByteToInt(WriteParam.GetWordCount());
		byte[] buffer = new byte[14+len*2];
		buffer[0] = (byte) 0xCF;
		buffer[1] = (byte) 0xFF;
		buffer[2] = 0x00;
		buffer[3] = 0x04;
		buffer[4] = (byte)(len*2+9);//len+addr+cmd
		buffer[5] = 0x00;
		buffer[6] = WriteParam.GetAccPwd()[0];
		buffer[7] = WriteParam.GetAccPwd()[1];
		buffer[8] = WriteParam.GetAccPwd()[2];
		buffer[9] = WriteParam.GetAccPwd()[3];
		buffer[10] = WriteParam.GetMemBank();
		buffer[11] = WriteParam.GetWordPtr()[0];
		buffer[12] = WriteParam.GetWordPtr()[1];
		buffer[13] = (byte) len;
		// GetData must hold at least word count × 2 bytes; extra bytes are ignored.
		for(int i=0;i<len*2;i++){
			buffer[14+i] = WriteParam.GetData()[i];
		}
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						writeTagCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				 //写入标签数据
		        _OperateTagThread = new OperateTagThread(writeTagCallback) {
		            public void run() {
		                super.run();
		                try{
		                	long startTime = SystemClock.elapsedRealtime();
		                	while(true){
			                	if(notifyType!=4){
			                		if((SystemClock.elapsedRealtime()-startTime)>=10000){writeTagCallback.OnError(new BLELibException("Write Tag Time Out!"),hex,null);return;}
			                		continue;}else {notifyType = 0;}
			                	if(Util.ByteToInt(result[4])!=1){
			                		// A full reply must be at least 8 long. It is parsed like a
			                		// read reply up to the EPC but carries no data words.
			                		if(Util.ByteToInt(result[4])<8){writeTagCallback.OnError(new BLELibException("Write Tag Length Failed!"),hex,FormatUtil.bytesToHexString(result));
			                		return;}	                
			    				if(Util.ByteToInt(result[5])==0){
			    					OperateTag _OperateTag = new OperateTag();
			    					
			    					_OperateTag.SetStatus(result[5]);
			    					_OperateTag.SetTagStatus(result[6]);
			    					_OperateTag.SetAntenna(result[7]);
			    					_OperateTag.SetCRC(new byte[]{result[8],result[9]});
			    					_OperateTag.SetPC(new byte[]{result[10],result[11]});
			    					_OperateTag.SetEPCLen(result[12]);
									byte[] EPCByte = new byte[Util.ByteToInt(result[12])];
									for(int j=0;j<EPCByte.length;j++){
										EPCByte[j]=result[13+j];
									}
								    _OperateTag.SetEPCCode(EPCByte);
			    					writeTagCallback.OnData(Util.ByteToInt(result[5]), _OperateTag, result);
			    					//写完停止盘点
			    					StopInventory(new IStopInventoryCallback() {							
			    						@Override
			    						public void OnError(Throwable e, String SendData, String RevData) {
			    						}					
			    						@Override
			    						public void OnData(int status, byte[] CmdData) {
			    						} 
			    					});
			    					break;
			    				}else{
			    					writeTagCallback.OnError(new BLELibException("Write Tag Read Failed!"),hex,FormatUtil.bytesToHexString(result));
			    					return;
			    				}
			                	}
		                		// Same status mapping as ReadTag; an unlisted status keeps the
		                		// worker waiting within the original 10 s.
		                		if(result[5]==0x01){		
									writeTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x02){	
									writeTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x03||result[5]==0x13){
									writeTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x14){	
									writeTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x15){	
									writeTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x16){	
									writeTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==0x17){	
									writeTagCallback.OnError(new BLELibException("口令错误!password error！"),hex,FormatUtil.bytesToHexString(result));
								}else if(result[5]==-1){	
									writeTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"),hex,FormatUtil.bytesToHexString(result));
								}else
									continue;//其他状态继续等待
								break;
		                	}
		                }
		                catch(Exception ex){
		                	writeTagCallback.OnError(ex,null,null);
		                	}
		                }
		            };
		            _OperateTagThread.start();	           
			 }else{
				 writeTagCallback.OnError(new BLELibException("Write Tag Write Failed!"),null,null);
			}
			 }catch(BLELibException ex){
			 writeTagCallback.OnError(ex,null,null);
			 }
	}
	/*函数描述:锁标签
	* 参数说明:LockParam 锁标签参数类型
	*         :lockTagCallback 锁标签回调
	*/
	public void LockTag(TagParam LockParam,IOperateTagCallback lockTagCallback){
		// The length 6 covers four access password bytes, then the area byte and the action byte
		// from LockParam.
		byte[] buffer = new byte[]{(byte) 0xCF,(byte) 0xFF,0x00,0x05,0x06,LockParam.GetAccPwd()[0],
				LockParam.GetAccPwd()[1],LockParam.GetAccPwd()[2],LockParam.GetAccPwd()[3],LockParam.GetArea(),LockParam.GetAction()};
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						 lockTagCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				 //锁定标签数据
		        _OperateTagThread = new OperateTagThread(lockTagCallback) {
		            public void run() {
						super.run();
						try {
							long startTime = SystemClock.elapsedRealtime();
							while (true) {
								if (notifyType != 5) {
									if ((SystemClock.elapsedRealtime() - startTime) >= 10000) {lockTagCallback.OnError(new BLELibException("Lock Tag Time Out!"), hex, null);return;}
									continue;} else {notifyType = 0;}
								if (Util.ByteToInt(result[4]) != 1) {
									// A full reply must be at least 8 long; its layout up to the
									// EPC matches the other tag operations.
									if (Util.ByteToInt(result[4]) < 8) {
										lockTagCallback.OnError(new BLELibException("Lock Tag Length Failed!"), hex, FormatUtil.bytesToHexString(result));
										return;
									}
									if (Util.ByteToInt(result[5]) == 0) {
										OperateTag _OperateTag = new OperateTag();

										_OperateTag.SetStatus(result[5]);
										_OperateTag.SetTagStatus(result[6]);
										_OperateTag.SetAntenna(result[7]);
										_OperateTag.SetCRC(new byte[]{result[8], result[9]});
										_OperateTag.SetPC(new byte[]{result[10], result[11]});
										_OperateTag.SetEPCLen(result[12]);
										byte[] EPCByte = new byte[Util.ByteToInt(result[12])];
										for (int j = 0; j < EPCByte.length; j++) {
											EPCByte[j] = result[13 + j];
										}
										_OperateTag.SetEPCCode(EPCByte);
										lockTagCallback.OnData(Util.ByteToInt(result[5]), _OperateTag, result);
										//锁定完停止盘点
										StopInventory(new IStopInventoryCallback() {
											@Override
											public void OnError(Throwable e, String SendData, String RevData) {
											}
											@Override
											public void OnData(int status, byte[] CmdData) {
											}
										});
										break;
									} else {
										lockTagCallback.OnError(new BLELibException("Lock Tag Read Failed!"), hex, FormatUtil.bytesToHexString(result));
										return;
									}
								}
								// Statuses are compared as signed bytes, so 0xFF appears as -1;
								// unlisted statuses keep waiting.
								if (result[5] == 0x01) {
									lockTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x02) {
									lockTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x03 || result[5] == 0x13) {
									lockTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x14) {
									lockTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x15) {
									lockTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x16) {
									lockTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x17) {
									lockTagCallback.OnError(new BLELibException("口令错误!password error！"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == -1) {
									lockTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"), hex, FormatUtil.bytesToHexString(result));
								} else
									continue;//其他状态继续等待

								break;
							}
						}
						catch(Exception ex){
							lockTagCallback.OnError(ex,null,null);
						}
					}
				};
		       _OperateTagThread.start();
			}else{
				 lockTagCallback.OnError(new BLELibException("Lock Tag Write Failed!"),null,null);
				 notifyType = 0;
			}
			 }catch(BLELibException ex){
			 notifyType = 0;
			 lockTagCallback.OnError(ex,null,null);
			 }
		}
	/*函数描述:销毁标签
	* 参数说明:KillParam 销毁标签参数类型
	*         :killTagCallback 销毁标签回调
	*/
	public void KillTag(TagParam KillParam,IOperateTagCallback killTagCallback){
		// The length 4 covers only the four bytes from GetKillPwd; no access password or memory
		// bank is sent.
		byte[] buffer = new byte[]{(byte) 0xCF,(byte) 0xFF,0x00,0x06,0x04
				,KillParam.GetKillPwd()[0],KillParam.GetKillPwd()[1],KillParam.GetKillPwd()[2],KillParam.GetKillPwd()[3]};
	   	String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+Util.Crc16Cal(buffer);
	   	buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						killTagCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				 //销毁标签数据
		        _OperateTagThread = new OperateTagThread(killTagCallback) {
		            public void run() {
						super.run();
						try {
							long startTime = SystemClock.elapsedRealtime();
							while (true) {
								if (notifyType != 6) {
									if ((SystemClock.elapsedRealtime() - startTime) >= 10000) {killTagCallback.OnError(new BLELibException("Kill Tag Time Out!"), hex, null);return;}
									continue;} else {notifyType = 0;}
								if (Util.ByteToInt(result[4]) !=1 ) {
									// A full reply must be at least 8 long before the tag fields
									// are read.
									if (Util.ByteToInt(result[4]) < 8) {
										killTagCallback.OnError(new BLELibException("Kill Tag Length Failed!"), hex, FormatUtil.bytesToHexString(result));
										return;
									}
									if (Util.ByteToInt(result[5]) == 0) {
										OperateTag _OperateTag = new OperateTag();

										_OperateTag.SetStatus(result[5]);
										_OperateTag.SetTagStatus(result[6]);
										_OperateTag.SetAntenna(result[7]);
										_OperateTag.SetCRC(new byte[]{result[8], result[9]});
										_OperateTag.SetPC(new byte[]{result[10], result[11]});
										_OperateTag.SetEPCLen(result[12]);
										byte[] EPCByte = new byte[Util.ByteToInt(result[12])];
										for (int j = 0; j < EPCByte.length; j++) {
											EPCByte[j] = result[13 + j];
										}
										_OperateTag.SetEPCCode(EPCByte);
										killTagCallback.OnData(Util.ByteToInt(result[5]), _OperateTag, result);
										//销毁完停止盘点
										StopInventory(new IStopInventoryCallback() {
											@Override
											public void OnError(Throwable e, String SendData, String RevData) {
											}
											@Override
											public void OnData(int status, byte[] CmdData) {
											}
										});
										break;
									} else {
										killTagCallback.OnError(new BLELibException("Kill Tag Read Failed!"), hex, FormatUtil.bytesToHexString(result));
										return;
									}
								}
								// Statuses are compared as signed bytes, so 0xFF appears as -1;
								// unlisted statuses keep waiting.
								if (result[5] == 0x01) {
									killTagCallback.OnError(new BLELibException("参数值错误或越界，或者模块不支持该参数值!The parameter value is incorrect or out of range, or the module does not support the parameter value!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x02) {
									killTagCallback.OnError(new BLELibException("由于模块内部错误导致的命令执行失败（设置频率或者设置功率）!Command execution failure due to internal module errors (setting frequency or power)!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x03||result[5] == 0x13) {
									killTagCallback.OnError(new BLELibException("阅读器执行命令失败!Reader failed to execute command!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x14) {
									killTagCallback.OnError(new BLELibException("标签响应超时!Label response timeout!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x15) {
									killTagCallback.OnError(new BLELibException("解调标签响应错误!Demodulation label response error!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x16) {
									killTagCallback.OnError(new BLELibException("协议认证失败!Protocol authentication failed!"), hex, FormatUtil.bytesToHexString(result));
								} else if (result[5] == 0x17) {
									killTagCallback.OnError(new BLELibException("口令错误!password error！"), null, FormatUtil.bytesToHexString(result));
								} else if (result[5] == -1) {
									killTagCallback.OnError(new BLELibException("没有更多数据了!There's no more data left！"), hex, FormatUtil.bytesToHexString(result));
								} else
									continue;//其他状态继续等待

								break;
							}
						}
						catch(Exception ex){
							killTagCallback.OnError(ex,null,null);
						}
					}
				};
		       _OperateTagThread.start();
			}else{
				 killTagCallback.OnError(new BLELibException("Kill Tag Write Failed!"),null,null);
				 notifyType = 0;
			}
			 }catch(BLELibException ex){
			 notifyType = 0;
			 killTagCallback.OnError(ex,null,null);
			 }
		}
	
	/*函数描述:获取读取模式
	* 参数说明:getReadModeCallback获取读取模式回调
	*/
	public void GetReadMode(IGetReadModeCallback getReadModeCallback){
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF008E0102E1ED");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getReadModeCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 142, which SetReadMode also uses.
				while(notifyType!=142){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getReadModeCallback.OnError(new BLELibException("Get Read Mode Time Out!"),"CFFF008E0102E1ED",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Length 9 is the status plus eight bytes, of which only result[6] is passed on as
				// the mode.
				if(Util.ByteToInt(result[4])!=9){
					getReadModeCallback.OnError(new BLELibException("Get Read Mode Length Failed!"),"CFFF008E0102E1ED",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					getReadModeCallback.OnData(Util.ByteToInt(result[5]), Util.ByteToInt(result[6]), result);
				}else{
					getReadModeCallback.OnError(new BLELibException("Get Read Mode Read Failed!"),"CFFF008E0102E1ED",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getReadModeCallback.OnError(new BLELibException("Get Read Mode Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getReadModeCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:设置读取模式
	* 参数说明:readMode 读取模式
	*         :setReadModeCallback 设置读取模式回调
	*/
	public void SetReadMode(int readMode,ISetReadModeCallback setReadModeCallback){
		// readMode & 0xFF sends only the low eight bits, so 258 goes out as 0x02. The length 9
		// covers one fixed byte, the mode byte and the seven zero bytes of padding.
		byte[] btuffer = FormatUtil.hexStringToBytes("CFFF008E0901"+Util.StrLen(Integer.toHexString(readMode & 0xFF),2)+"00000000000000");
	   	String hex = "CFFF008E0901"+Util.StrLen(Integer.toHexString(readMode & 0xFF),2)+"00000000000000"+ Util.Crc16Cal(btuffer);
	   	btuffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, btuffer, btuffer.length)==btuffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						setReadModeCallback.OnError(new BLELibException("Notify Is Not Open!"),hex,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=142){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						setReadModeCallback.OnError(new BLELibException("Set Read Mode Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A success reply has length 1, the status only.
				if(Util.ByteToInt(result[4])!=1){
					setReadModeCallback.OnError(new BLELibException("Set Read Mode Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					setReadModeCallback.OnData(Util.ByteToInt(result[5]), result);
				}else{
					setReadModeCallback.OnError(new BLELibException("Set Read Mode Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				setReadModeCallback.OnError(new BLELibException("Set Read Mode Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			setReadModeCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:扫描标签
	* 参数说明:scanningCallback扫描标签回调
	*/
	public void Scanning(IScanningCallback scanningCallback){
		// Single-shot: one reply with command byte 1 is taken and parsed, and no worker is
		// started.
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF0001050100000001EF78");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						scanningCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=1){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						scanningCallback.OnError(new BLELibException("Scanning Time Out!"),"CFFF0001050100000001EF78",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
                 // Status 0x12 returns without calling either callback method.
                 if(Util.ByteToInt(result[5])==0x12){return;}//停止执行
	                	if(Util.ByteToInt(result[4])<6){scanningCallback.OnError(new BLELibException("Length Failed!"),"CFFF0001050100000001EF78",FormatUtil.bytesToHexString(result));
		                return;}	                
	    				if(Util.ByteToInt(result[5])==0){
	    					InventoryTag inveTag = new InventoryTag();
							inveTag.SetStatus(result[5]);
							inveTag.SetRSSI(new byte[]{result[6],result[7]});
							inveTag.SetAntenna(result[8]);
							inveTag.SetChannel(result[9]);
							inveTag.SetEPCLen(result[10]);
							// Same tag layout as the inventory worker: the EPC length at index 10
							// and the EPC from index 11.
							byte[] EPCByte = new byte[Util.ByteToInt(result[10])];
							for(int j=0;j<EPCByte.length;j++){
								EPCByte[j]=result[11+j];
							}
							inveTag.SetEPCNum(EPCByte);
							scanningCallback.OnData(Util.ByteToInt(result[5]), inveTag, result);
	    				}else{
	    					scanningCallback.OnError(new BLELibException("ERROR CODE:"+Util.ByteToInt(result[5])),"CFFF0001050100000001EF78",FormatUtil.bytesToHexString(result));
		                	return;
	    				}	  
			}else{
				scanningCallback.OnError(new BLELibException("Scanning Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			scanningCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:获取长期权限
	* 参数说明:getLongPermissionCallback获取长期权限回调
	*/
	public void GetLongPermission(IGetLongPermissionCallback getLongPermissionCallback){
		byte[] buffer = FormatUtil.hexStringToBytes("CFFF00760102AB1B");
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						getLongPermissionCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				// Waits for command byte 118, which SetLongPermission also uses.
				while(notifyType!=118){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						getLongPermissionCallback.OnError(new BLELibException("Get Long Permission Time Out!"),"CFFF00760102AB1B",null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// Length 42 is the status plus 41 bytes at indexes 6 to 46. The fields below use
				// fixed offsets within that range.
				if(Util.ByteToInt(result[4])!=42){
					getLongPermissionCallback.OnError(new BLELibException("Get Long Permission Length Failed!"),"CFFF00760102AB1B",FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					LongPermissionParam _LongPermissionParam = new LongPermissionParam();
					
					// result[6] is skipped. The password enable is at 7, the password at 8 to 11,
					// the mask enable at 12, the start address at 13, the mask length at 14, 31
					// mask bytes at 15 to 45, and the condition at 46.
					_LongPermissionParam.SetPasswordEnable(result[7]);
					byte[] PassWord = new byte[]{result[8],result[9],result[10],result[11]};
					_LongPermissionParam.SetPassword(PassWord);
					_LongPermissionParam.SetMaskEnable(result[12]);
					_LongPermissionParam.SetStartAddr(result[13]);
					_LongPermissionParam.SetMaskLen(result[14]);
					byte[] MaskData= new byte[31];
					for(int j=0;j<MaskData.length;j++)
					{
						MaskData[j]=result[15+j];
					}
					_LongPermissionParam.SetMaskData(MaskData);
					byte btMaskCondition=result[46];
					// The test is on a signed byte, so 0x02 to 0x7F become 0, while 0x80 to 0xFF
					// are negative and pass through unchanged along with 0 and 1.
					if(btMaskCondition>0x01)
					{
						_LongPermissionParam.SetMaskCondition((byte) 0x00);
					}								
					else
					{
						_LongPermissionParam.SetMaskCondition(btMaskCondition);
					}
					getLongPermissionCallback.OnData(Util.ByteToInt(result[5]),_LongPermissionParam, result);
				}else{
					getLongPermissionCallback.OnError(new BLELibException("Get Long Permission Read Failed!"),"CFFF00760102AB1B",FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				getLongPermissionCallback.OnError(new BLELibException("Get Long Permission Write Failed!"),null,null);
				notifyType = 0;
			}
		}catch(BLELibException ex){
			notifyType = 0;
			getLongPermissionCallback.OnError(ex,null,null);
		}
	}
	/*函数描述:设置长期权限
	* 参数说明:longPermissionParam 长期权限参数
	*         :setLongPermissionCallback设置长期权限回调
	*/
	public void SetLongPermission(LongPermissionParam longPermissionParam,ISetLongPermissionCallback setLongPermissionCallback){
		// 46 bytes before the CRC, with the length 41 covering indexes 5 to 45. Only the start
		// address, mask length and mask data come from longPermissionParam; every other position
		// is fixed.
		byte[] buffer = new byte[46];
		buffer[0] = (byte) 0xCF;
		buffer[1] = (byte) 0xFF;
		buffer[2] = 0x00;
		buffer[3] = 0x76;
		buffer[4] = (byte) 41;
		buffer[5] = 0x01;
		buffer[6] = 0x00;
		buffer[7] = (byte) 0xFF;
		buffer[8] = (byte) 0xFF;
		buffer[9] = (byte) 0xFF;
		buffer[10] = (byte) 0xFF;
		buffer[11] = 0x01;
		buffer[12] = longPermissionParam.GetStartAddr();
		buffer[13] = longPermissionParam.GetMaskLen();
		byte[] btMaskData= new byte[31];
		for(int j=0;j<btMaskData.length;j++)
		{
			// GetMaskData must hold at least 31 bytes. Exactly 31 are copied and any beyond that
			// are ignored.
			btMaskData[j]=longPermissionParam.GetMaskData()[j];
		}
		for (int i = 0; i <btMaskData.length; i++) 
		{
			buffer[14 + i] = btMaskData[i];
		}
		buffer[45] = 0x00;
		String hex = FormatUtil.bytesToHexString(buffer).replace(" ", "")+ Util.Crc16Cal(buffer);
		buffer = FormatUtil.hexStringToBytes(hex);
		try{
			if(WCHBluetoothManager.getInstance().write(writeCharacteristic, buffer, buffer.length)==buffer.length){
				if(!GetNotifyState()){
					if(!OpenNotify()){
						 setLongPermissionCallback.OnError(new BLELibException("Notify Is Not Open!"),null,null);
						return;
					}
				}
				long startTime = SystemClock.elapsedRealtime();
				while(notifyType!=118){
					if((SystemClock.elapsedRealtime()-startTime)>=10000){
						 setLongPermissionCallback.OnError(new BLELibException("Set Long Permission Time Out!"),hex,null);
						notifyType = 0;return;
					}}
				
				notifyType = 0;
				// A success reply has length 2, the status plus one byte that is not passed on.
				if(Util.ByteToInt(result[4])!=2){
					 setLongPermissionCallback.OnError(new BLELibException("Set Long Permission Length Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
				if(Util.ByteToInt(result[5])==0){
					 setLongPermissionCallback.OnData(Util.ByteToInt(result[5]), result);
					}else{
					 setLongPermissionCallback.OnError(new BLELibException("Set Long Permission Read Failed!"),hex,FormatUtil.bytesToHexString(result));
					return;
				}
			}else{
				 setLongPermissionCallback.OnError(new BLELibException("Set Long Permission Write Failed!"),null,null);
				 notifyType = 0;
			}
		}catch(BLELibException ex){
			 notifyType = 0;
			 setLongPermissionCallback.OnError(ex,null,null);
		}
	}
}
