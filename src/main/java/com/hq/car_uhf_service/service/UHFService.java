/*
 * Runs as a long-lived foreground service that powers a UHF RFID reader, reports newly seen tags
 * to a server, and keeps the device, a companion watch app and the firmware up to date. Tag reads
 * arrive in epcCallback. It pulses a GPIO line and skips tags already stored in the local database
 * within the last ten minutes or already being uploaded. After a successful upload it applies the
 * reply's reader power, clock and reporting interval. Separate RxTimer instances drive the
 * watch-app watchdog, a status GPIO pulse, the idle config poll and the OS and APK update checks,
 * and a java.util.Timer drives a reboot at noon every three days. Downloads go from the check
 * callbacks into downloadAPK or downloadOS and end in an install broadcast or, after an MD5 check,
 * a recovery install. onDestroy cancels every timer, the pending reader start and the location
 * client.
 */
package com.hq.car_uhf_service.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RecoverySystem;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvishew.xlog.XLog;
import com.example.cfblelibrary.CFCOMManager;
import com.example.cfblelibrary.callback.IGetAllParamCallback;
import com.example.cfblelibrary.param.DeviceParam;
import com.google.gson.Gson;
import com.hq.car_uhf_service.R;
import com.hq.car_uhf_service.bean.CarNoBean;
import com.hq.car_uhf_service.bean.DataInfo;
import com.hq.car_uhf_service.bean.RequestBean;
import com.hq.car_uhf_service.bean.ResOtaUpdateInfoBena;
import com.hq.car_uhf_service.bean.ResultOtaUpdateInfoBean;
import com.hq.car_uhf_service.bean.RfidConfigVO;
import com.hq.car_uhf_service.db.control.CarControl;
import com.hq.car_uhf_service.http.HQRetrofitClient;
import com.hq.car_uhf_service.utils.DateUtils;
import com.hq.car_uhf_service.utils.DeviceUtils;
import com.hq.car_uhf_service.utils.FileUtils;
import com.hq.car_uhf_service.utils.GpioUtil;
import com.hq.car_uhf_service.utils.HttpUtils;
import com.hq.car_uhf_service.utils.Logger;
import com.hq.car_uhf_service.utils.MD5Utils;
import com.hq.car_uhf_service.utils.RxTimer;
import com.hq.car_uhf_service.utils.SharedPreferencesHelper;
import com.hq.uhf.slibrary.api.IRFIDCallback;
import com.hq.uhf.slibrary.api.IRFIDScan;
import com.hq.uhf.slibrary.impl.RfidScanImpl;
import com.brivitro.version.manager.OnVersionUpdateListener;
import com.brivitro.version.manager.VersionManager;
import com.brivitro.version.manager.VersionManagerConfig;
import com.brivitro.version.manager.config.strategy.GrayUpdateStrategy;
import com.brivitro.version.manager.config.strategy.UpdateStrategy;
import com.brivitro.version.manager.model.UpdateInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class UHFService extends Service {

    private static final String TAG = "UHFService";
    private IRFIDScan rfidScan;
    private  Handler handler;
    private   RxTimer rxTimer;

    private  RxTimer rxTimerCheckVersion; // app 检测版本
    private  RxTimer rxTimerInterval; // 定时器间隔  某段时间没有数据提交则提交一次

    private  RxTimer rxTimerWatch; // 拉后台app

    private  RxTimer rxTimerStatusLight; // 心跳



    private HashMap<String, String> inmap = new HashMap<>();
    /**
     * Minutes between idle config polls. A different nonzero intervalTime in an upload reply
     * replaces it and restarts the poll timer.
     */
    private int intervalTime = 5; //间隔时间  默认5分钟

    private Timer timer;


    /**
     * Replaced by a nonzero bearNum from an upload reply and saved under "uhf-power", so the value
     * is restored at the next power-on.
     */
    private int power = 30;//单位是 dBm
    /**
     * Stays zero until the first successful upload, so the first idle poll always fetches config
     * because now minus 0 exceeds any interval.
     */
    private long lastUploadTime = 0;
    // 正在上传的车牌，上传期间再次读到不重复上传
    private final Set<String> uploadingEpcs = ConcurrentHashMap.newKeySet();
    /**
     * Lowest accepted version code of the com.hq.watch app. An installed code of 1 is below 2 and
     * triggers installing the bundled copy, while 2 or higher does not.
     */
    private int watchVersioncode = 2;

    /**
     * Configures the update manager with automatic download and install both off, and a gray
     * strategy that adds this device's id under SN. It then registers versionUpdateListener, so it
     * must run before checkAPKVersion's timer fires.
     */
    private void initVersionManager() {
        VersionManagerConfig versionManagerConfig = new VersionManagerConfig.Builder()
                .setAppKey("YOUR_APP_KEY")
                .setApkFileSavePath(Environment.getExternalStorageDirectory().getPath())
                .setHasNeedAutoDownload(false)
                .setHasNeedAutoInstall(false)
                .setInstallPackageAutoDelete(true)
                .setDownloadManagerTitle("下载中...")
                .setUseSystemDownload(false)
                .setUpdateStrategy(new UpdateStrategy() {
                    @Override
                    public GrayUpdateStrategy installGrayUpdateStrategy() {
                        GrayUpdateStrategy grayUpdateStrategy = new GrayUpdateStrategy();
                        grayUpdateStrategy.add(GrayUpdateStrategy.SN.class, DeviceUtils.getDeviceid());
                        return grayUpdateStrategy;
                    }
                })
                .build();

        VersionManager.getInstance().init(getApplicationContext(), versionManagerConfig);
        VersionManager.getInstance().addOnVersionUpdateListener(versionUpdateListener);
    }


    /**
     * 更新检测回调
     */
    private OnVersionUpdateListener versionUpdateListener = new OnVersionUpdateListener() {
        @Override
        public void onVersionUpdate(UpdateInfo updateInfo) {
            // A non-null update hands its download URI to downloadAPK on a new thread, saving it
            // as caruhf.apk. The listener's own download callbacks below do nothing, since
            // downloadAPK reports through HttpUtils instead.
            if (updateInfo != null) {
                XLog.e("app更新 ：" + updateInfo.toString());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAPK(updateInfo.getDownloadUri(), "caruhf.apk");
                    }
                }).start();

            }
        }

        @Override
        public void onVersionNotUpdate() {
            XLog.e("app更新  无新版本");
        }

        @Override
        public void onVersionUpdateFail(Exception error) {
            XLog.e("app更新  更新失败：" + error.toString());
        }

        @Override
        public void onDownloadProgress(long total, long current, long speed) {

        }

        @Override
        public void onDownloadFail(Exception error) {

        }

        @Override
        public void onDownloadFinish() {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBinder, whose getService gives in-process callers this
        // instance.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.e("uhf-service运行"+Build.getSerial());
        // Promotes the service to the foreground before any hardware or network setup starts.
        showNotification(UHFService.this);
        // All timers are created before initUHF, startIntervalConnect, checkOSVersion and
        // checkAPKVersion schedule on or cancel them. startIntervalConnect silently does nothing
        // if rxTimerInterval is still null, and checkOSVersion needs rxTimerCheckOS to exist.
        rxTimer = new RxTimer();
        rxTimerCheckVersion = new RxTimer();
        rxTimerInterval = new RxTimer();
        rxTimerWatch = new RxTimer();//拉后台app
        rxTimerStatusLight = new RxTimer();
        rxTimerCheckOS = new RxTimer();
        // Every 1 800 000 ms (30 minutes) it checks the watch service by class name and, if it is
        // not running, opens that app's main activity. NEW_TASK is required when starting an
        // activity from a Service context.
        rxTimerWatch.setIntervalWork(1800*1000, 1800 * 1000, new RxTimer.RxAction() {
            @Override
            public void action() {
                boolean isRunning = DeviceUtils.isServiceRunning(UHFService.this, "com.hq.watch.service.UHFWatchService");
                if (!isRunning){
                    XLog.e("action: 服务没有运行拉起来");
                    Intent intent = new Intent();
                    // 需要打开的组件的包名和类名
                    intent.setComponent(new ComponentName("com.hq.watch", "com.hq.watch.MainActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    XLog.e("action: 服务在运行");
                }
            }
        });

        // Called with 1000 ms and 5000 ms. Each tick drives GPIO 20 high and then straight back
        // low.
        rxTimerStatusLight.setIntervalWork(1000, 5000, new RxTimer.RxAction() {
            @Override
            public void action() {
                GpioUtil.GpioHigh(20);
                GpioUtil.GpioLow(20);
            }
        });

        // Reader setup is asynchronous: the result of setPowerOn arrives in onInitPowerResult,
        // which schedules the start of reading.
        initUHF();
        startIntervalConnect();

        checkOSVersion();//检测os 版本
        initVersionManager();
        checkAPKVersion();//检测app 版本

        // A failure in location setup is caught so the reboot schedule and the watch-app check
        // below still run.
        try {
            initLoc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        schedulerebootDevice();

        // The bundled APK is installed when the watch app is missing or its version code is below
        // watchVersioncode.
        boolean installed = DeviceUtils.isAppInstalled(UHFService.this,"com.hq.watch");
        if (!installed){
            XLog.e("应用未安装: ");
            installApk();
        }else {
            int appVersionCode = DeviceUtils.getAppVersionCode(UHFService.this,"com.hq.watch");
            XLog.e("应用已安装: "+appVersionCode);
            if (watchVersioncode > appVersionCode){
                XLog.e("应用已安装: 需要更新");
                installApk();
            }else {
                XLog.e("应用已安装: 不需要更新");
            }
        }

    }

    /**
     * Copies the bundled APK out of assets through FileUtils and, only when a non-empty path comes
     * back, broadcasts the install action with that path and unAfterFinished set to true. The
     * install itself is done by whatever receives the broadcast.
     */
    public void installApk() {
        String apkPath = FileUtils.copyAssetsFile2Phone(this);

        if (!TextUtils.isEmpty(apkPath)) {
            Intent intent = new Intent();
            intent.setAction("com.hq.action.INSTALL_APK");
            intent.putExtra("apkPath", apkPath);
            intent.putExtra("unAfterFinished", true);
            intent.addFlags(0x01000000); // FLAG_RECEIVER_INCLUDE_BACKGROUND
            sendBroadcast(intent);
        }
    }

    /**
     * The first run is today at 12:00:00.000, or tomorrow if that time has passed. For example, a
     * start at 15:20 first fires at noon the next day, then every 259 200 000 ms, a product that
     * stays within int range.
     */
    public void schedulerebootDevice(){
        Calendar calendar = Calendar.getInstance();

        // 设置重启时间为12:00:00
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 如果当前时间已经超过今天的重启时间,则设置为明天的重启时间
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // 每3天重启一次
        timer  = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 执行重启
                DeviceUtils.rebootDevice();
            }
        }, calendar.getTime(), 24 * 60 * 60 * 1000 * 3);
    }

    private LocationClient mLocationClient = null;
    private MyLocationListner myLocationListner = new MyLocationListner();
    private LocationClientOption option;

    /**
     * Sets up fixes every 3 600 000 ms (hourly) with address info and starts the client, and each
     * fix goes to MyLocationListner. Any exception propagates to onCreate, which catches it.
     */
    public void initLoc() throws Exception {

        //同意隐私政策
        LocationClient.setAgreePrivacy(true);

        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myLocationListner);
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setScanSpan(3600000);//可选，设置发起定位请求的间隔，int类型，单位ms

        option.setOpenGnss(false);//可选，设置是否使用gps
        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(false);
        //可选，设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息
        option.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);

        option.setWifiCacheTimeOut(5*60*1000);//可选，WiFi缓存有效期

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息

        option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果

        option.setNeedNewVersionRgc(true);//可选，设置是否需要最新版本的地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Forwards each non-null fix to HttpUtils.uploadDevices as longitude, latitude, province,
     * city, district and address string. The location type code is only logged.
     */
    class MyLocationListner extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation!=null){
                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();
                String addr = bdLocation.getAddrStr();
                Logger.e("location", "latitude = " + latitude + " longitude=" + longitude + " errorCode = " + bdLocation.getLocType() + " addrStr =" + addr);

                HttpUtils.uploadDevices(longitude,latitude,bdLocation.getProvince(),bdLocation.getCity(),bdLocation.getDistrict(),addr);
            }

        }
    }


    /**
     * Registers the reader callback and powers the reader on. Separately, it requests all device
     * parameters and only logs the region and RF power.
     */
    public void initUHF(){
        rfidScan = new RfidScanImpl();

        ((RfidScanImpl) rfidScan).setRfidCallBack(new IRFIDCallback() {
            @Override
            public void epcCallback(String epc, int ant) {
                XLog.e("epcCallback: "+epc+"  ant:"+ant);

                // Cutoff ten minutes before now: a tag already stored with type "0" after this
                // time is not uploaded again. For example, a read at 08:30:00 looks back to
                // 08:20:00.
                String date10m = DateUtils.getDateTime(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
                // Cancelling the pending low pulse first means back-to-back reads keep GPIO 20
                // high until 100 ms after the last one.
                rxTimer.cancel();
                GpioUtil.GpioHigh(20);
                rxTimer.setTimerWork(100, new RxTimer.RxAction() {
                    @Override
                    public void action() {
                        GpioUtil.GpioLow(20);
                    }
                });

                List<CarNoBean> requestBeanList = CarControl.getInstance().getDataByCarNoAfterDate(epc,"0",date10m);

                // Because of &&, the set add runs only after the database check passes, and it
                // returns false if the EPC is already in flight. Since the set is concurrent, two
                // simultaneous reads of one tag start only one upload.
                if ((requestBeanList==null  || requestBeanList.size()==0) && uploadingEpcs.add(epc)){//可以上传
                    GpioUtil.GpioHigh(20);
                    HttpUtils.uploadCarNo(epc, "0", new HttpUtils.Callback<RfidConfigVO>() {
                        @Override
                        public void success(RfidConfigVO response) {
                            // Records the time of the last successful upload, which the idle poll
                            // in startIntervalConnect compares against.
                            lastUploadTime = System.currentTimeMillis();

                            CarNoBean bean = new CarNoBean();
                            bean.setCarNo(epc);
                            bean.setType("0");
                            bean.setAddDate(DateUtils.getDateTime(new Date()));
                            // The record is stored before the EPC leaves uploadingEpcs, so a read
                            // in between is blocked by the database check instead.
                            CarControl.getInstance().insertData(bean);
                            uploadingEpcs.remove(epc);


                            // 设置Rfid功率
                            if (response.getBearNum() != 0) {
                                if (power != response.getBearNum()) {
                                    rfidScan.stopReading();
                                    power = response.getBearNum();
                                    if (power == 0) {
                                        power = 30;
                                    }


                                    SharedPreferencesHelper.getInstance(UHFService.this).putInt("uhf-power", power);
                                    rfidScan.setScanPower(power);

                                    rfidScan.startReading();

                                }
                            }


                            // Broadcasts the server time when the clock is off by 600 000 ms or
                            // more. For example, 12 minutes off gives 720 000 and triggers it,
                            // while 5 minutes off gives 300 000 and does not.
                            if (Math.abs(System.currentTimeMillis() - response.getSystemTime()) >=10*60000){
                                Intent intent = new Intent("com.hq.action.SET_DATETIME");
                                intent.putExtra("datetime", response.getSystemTime());
                                intent.addFlags(0x01000000); // FLAG_RECEIVER_INCLUDE_BACKGROUND
                                sendBroadcast(intent);
                            }
                            // A changed nonzero interval restarts the poll timer so the new period
                            // replaces the running schedule.
                            if (response.getIntervalTime()!=0 ){
                                if (intervalTime != response.getIntervalTime()){
                                    intervalTime = response.getIntervalTime();
                                    if (intervalTime == 0 ){
                                        intervalTime = 5;
                                    }
                                    startIntervalConnect();
                                }
                            }
                        }

                        @Override
                        public void fail(String fail) {
                            // On failure the EPC is only freed and nothing is stored, so the next
                            // read of the tag tries again.
                            uploadingEpcs.remove(epc);



                        }
                    });
                }



            }

            @Override
            public void onInitPowerResult(boolean result) {
                XLog.e(result?"上电成功":"上电失败");
                if (result){

                    //先停止扫描，设置power，再开始扫描
                    rfidScan.stopReading();

                    // Zero, the default when nothing is saved, falls back to 30 dBm.
                    int uhfPower = SharedPreferencesHelper.getInstance(UHFService.this).getInt("uhf-power", 0);
                    if (uhfPower == 0) {
                        uhfPower = 30;
                    }
                    power = uhfPower;
                    rfidScan.setScanPower(power);

                    // The Handler is built lazily on the callback's thread, which must have a
                    // Looper. Reading starts 3000 ms later through runnable, which onDestroy can
                    // cancel.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.postDelayed(runnable, 3000);

                }


            }

            @Override
            public void deviceOnLine(boolean online) {
                XLog.e("deviceOnLine: "+(online?"设备在线":"设备不在线"));
            }
        });

        rfidScan.setPowerOn();


        CFCOMManager.GetInstance().GetAllParam(new IGetAllParamCallback() {
            @Override
            public void OnData(int i, DeviceParam deviceParam, byte[] bytes) {

                Log.e(TAG, "GetRegion: "+deviceParam.GetRegion()+" "+deviceParam.GetRfidPower());
            }

            @Override
            public void OnError(Throwable e, String errType, String errMessage) {

            }
        });
    }


    /**
     * Cancels any running schedule before setting a new one, so an interval change never leaves
     * two polls. With intervalTime 5 the period is 300 000 ms, and config is fetched only if no
     * upload succeeded within the last 300 000 ms. After onDestroy nulls rxTimerInterval, this
     * does nothing.
     */
    public void startIntervalConnect() {
        if (rxTimerInterval != null) {
            rxTimerInterval.cancel();
            rxTimerInterval.setIntervalWork(1000 * 60L, 60L * 1000 * intervalTime, () -> {
                if (System.currentTimeMillis() - lastUploadTime > 60L * 1000 * intervalTime) {
                    HttpUtils.getDeviceConfig();
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On API 26 and up, creates the "iotService" channel at minimum importance and calls
     * startForeground with id 1. On older versions nothing is posted and the service is not put in
     * the foreground.
     */
    public void showNotification(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//创建一个渠道，ID是 iotService
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.createNotificationChannel(new NotificationChannel("iotService", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(context.getApplicationContext(), "iotService")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getTitleIcon())
                    .setDefaults(8)
                    .setSound(null)
                    .build();
            //发送一个前台service
            startForeground(1, notification);
        }
    }
    public int getTitleIcon() {
        return R.drawable.u_title;
    }
    private RxTimer rxTimerCheckOS;
    /**
     * Called with 3 600 000 ms and a 43 200 000 ms (12 hour) period. Each tick posts a JSON
     * request holding the device id, model and build display string, signed by getBaseDigestGK,
     * and reads only the first entry of a code-200 reply.
     */
    public void checkOSVersion() {
        rxTimerCheckOS.setIntervalWork(60L * 1000 * 60, 60L * 1000 * 60 * 12, new RxTimer.RxAction() {
            @Override
            public void action() {
                ResOtaUpdateInfoBena info = new ResOtaUpdateInfoBena();
                info.setApi("OTA_ROM_UPLOAD");

                DataInfo dataInfo = new DataInfo();
                dataInfo.setMachine_geenk(DeviceUtils.getDeviceid());
                dataInfo.setMachine_type(Build.MODEL);
                dataInfo.setOta_version(Build.DISPLAY);
                info.setData(dataInfo);

                Gson gson = new Gson();
                String data = gson.toJson(info);
                XLog.e("action: "+data);

                String md5Base64Url = getBaseDigestGK(data, "YOUR_APP_SECRET");
                HQRetrofitClient.getClient().getService()
                        .queryUpdateInfo("https://iot.example/iot/api", data,md5Base64Url)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Observer<RequestBean<List<ResultOtaUpdateInfoBean>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RequestBean<List<ResultOtaUpdateInfoBean>> listRequestBean) {
                                if (listRequestBean != null) {
                                    if (listRequestBean.getCode() == 200) {
                                        List<ResultOtaUpdateInfoBean> data = listRequestBean.getData();
                                        if (data != null && data.size() > 0) {
                                            ResultOtaUpdateInfoBean resultOtaUpdateInfoBean = data.get(0);
                                            String file_path = resultOtaUpdateInfoBean.getFile_path();
                                            String name = resultOtaUpdateInfoBean.getOta_rom_version();
                                            String fileName = resultOtaUpdateInfoBean.getOta_rom_name();
                                            String mdSign = resultOtaUpdateInfoBean.getMdSign();

                                            String versionCurrent = Build.DISPLAY;
                                            // Versions are compared as strings, and a server name
                                            // equal to or ordered before Build.DISPLAY counts as
                                            // current. For example, "V2" against "V1" compares
                                            // above zero and downloads.
                                            if (name.compareTo(versionCurrent) <= 0) {

                                                XLog.e("最新版本无需更新");
                                                // Once the device is current, any package that
                                                // installOS saved under "osPath" is deleted and the
                                                // key cleared, so the file is removed after a
                                                // completed upgrade.
                                                String osPath = SharedPreferencesHelper.getInstance(UHFService.this).getString("osPath");
                                                if (!TextUtils.isEmpty(osPath)){
                                                    File file = new File(osPath);
                                                    if (file.exists() && file.isFile()){
                                                        file.delete();
                                                    }
                                                    SharedPreferencesHelper.getInstance(UHFService.this).clear("osPath");
                                                }
                                            } else {
                                                XLog.e("发现最新版本更新，版本号="+name);
                                                downloadOS(file_path, fileName, mdSign);
                                            }
                                        } else {
                                            XLog.e("版本检测失败1 ");

                                        }
                                    } else {
                                        XLog.e("版本检测失败 code="+listRequestBean.getCode()+" msg="+listRequestBean.getMsg());

                                    }
                                } else {
                                    XLog.e("版本检测失败 ");

                                }
                            }

                            // Request errors are dropped, and the next timer tick simply asks
                            // again.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

    }

    public void checkAPKVersion() {
        // Called with 3 600 000 ms and 21 600 000 ms (six hours). Results arrive in
        // versionUpdateListener.
        rxTimerCheckVersion.setIntervalWork(60L * 1000 * 60, 60L * 1000 * 60 * 6, new RxTimer.RxAction() {
            @Override
            public void action() {
                XLog.e("apk版本开始检测");
                VersionManager.getInstance().checkVersionFromZtoScan();
            }
        });

    }

    /**
     * Downloads into HttpUtils.apkPath and, on success, passes the saved path to
     * installApk(String). An IOException thrown while starting the download is only logged.
     */
    public void downloadAPK(String url, String fileName) {
        try {
            HttpUtils.download(url, HttpUtils.apkPath, fileName, new HttpUtils.DownloadListener() {
                @Override
                public void progress(int currentLength, String totalLength) {
                    Log.e(TAG, "progress: " + currentLength + " totalLength=" + totalLength);
                }

                @Override
                public void success(final String path) {
                    XLog.e("success: apk下载成功" + "   路径=" + path);
                    installApk(path);
                }

                @Override
                public void failure(String error) {
                    XLog.e("failure: os下载失败" + "   msg=" + error);
                }
            });
        } catch (IOException e) {
            XLog.e("下载异常: " + e.toString());
        }
    }

    /**
     * Broadcasts the install action for the given path. The existence check only logs and does not
     * stop the broadcast.
     */
    public void installApk(String path) {
        XLog.e("apk安装路径："+path);

        File file = new File(path);
        if (file.exists()){
            XLog.e("安装文件存在：");
        }else {
            XLog.e("安装文件不存在：");
        }

        Intent intent = new Intent();
        intent.setAction("com.hq.action.INSTALL_APK");
        intent.putExtra("apkPath", path);
        intent.putExtra("unAfterFinished", true);
        intent.addFlags(0x01000000); // FLAG_RECEIVER_INCLUDE_BACKGROUND
        sendBroadcast(intent);
    }

    /**
     * Downloads into HttpUtils.osPath, carrying the expected MD5 through to installOS.
     */
    public void downloadOS(String path, String fileName, String md5DigestStr) {
        try {
            HttpUtils.download(path, HttpUtils.osPath, fileName, new HttpUtils.DownloadListener() {
                @Override
                public void progress(int currentLength, String totalLength) {
                    Log.e(TAG, "progress: " + currentLength + " totalLength=" + totalLength);
                }

                @Override
                public void success(final String path) {
                    XLog.e("success: os下载成功" + "   路径=" + path);
                    installOS(path, md5DigestStr);
                }

                @Override
                public void failure(String error) {
                    XLog.e("failure: os下载失败" + "   msg=" + error);
                }
            });
        } catch (IOException e) {
            XLog.e("下载异常: " + e.toString());
        }
    }

    /**
     * Installs only when the file exists and its MD5 from MD5Utils equals the server's mdSign; a
     * mismatch is logged and the file kept. The path is saved under "osPath" before installing so
     * a later checkOSVersion run can delete it.
     */
    private void installOS(String path, String md5DigestStr) {
        File updateFile = new File(path);
        XLog.e("文件路径："+path);

        if (!updateFile.exists()){
            XLog.e("升级文件不存在："+path);
            return;
        }
        String fileMd5Str = MD5Utils.fileMD5(updateFile);

        if (md5DigestStr.equals(fileMd5Str)){
            try {
                SharedPreferencesHelper.getInstance(this).putString("osPath",path);
                RKRecoverySystem.installPackage(UHFService.this, updateFile);
            } catch (IOException e) {
                XLog.e("升级失败"+e.toString());
            }
        }else {
            XLog.e("md5不一致  md5Sign="+md5DigestStr+"   fileMd5Str="+fileMd5Str);
        }

    }


    /**
     * Replaces dest with a byte copy of source in 64 KB chunks. Errors during the copy are logged
     * rather than thrown, and both streams are closed in finally, but opening either stream can
     * still throw IOException to the caller.
     */
    private void copyOtaPackage(String packageName, String otaPackagePath) throws IOException {
        File source = new File(packageName);
        File dest = new File(otaPackagePath);
        if (dest.exists()) {
            dest.delete();
        } else {
            dest.createNewFile();
        }
        InputStream fis = new FileInputStream(source);
        OutputStream fos = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[1024 * 64];
            int sz = 0;
            while ((sz = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, sz);
            }
        } catch (Exception e) {
            XLog.e("copyOtaPackage: " + e.toString());
        } finally {
            fis.close();
            fos.close();
        }
    }

    /**
     * Hands the package file to the platform RecoverySystem. An IOException is printed and
     * swallowed.
     */
    public void installOta(String otaPackagePath) {
        try {
            RecoverySystem.installPackage(UHFService.this, new File(otaPackagePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Signs a request by appending the secret to the JSON body and returning MD5Utils.md5Base64Url
     * of the result. The body must be exactly the string that is sent.
     */
    public static String getBaseDigestGK(String body, String secret) {
        String dataMix = body + secret;
        return MD5Utils.md5Base64Url(dataMix);
    }

    /**
     * Removes the update listener, then stops and powers off the reader. It removes the pending
     * start runnable so it cannot restart a powered-off reader. Every timer is then cancelled and
     * nulled, and a null rxTimerInterval also stops late upload replies from restarting the poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.e("onDestroy: ");

        VersionManager.getInstance().removeOnVersionUpdateListener(versionUpdateListener);

        if (rfidScan != null) {
            rfidScan.stopReading();
            rfidScan.setPowerOff();
        }

        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }

        if (rxTimer != null) {
            rxTimer.cancel();
            rxTimer = null;
        }

        if (rxTimerCheckVersion != null) {
            rxTimerCheckVersion.cancel();
            rxTimerCheckVersion = null;
        }


        if (rxTimerInterval != null) {
            rxTimerInterval.cancel();
            rxTimerInterval = null;
        }


        if (rxTimerWatch != null) {
            rxTimerWatch.cancel();
            rxTimerWatch = null;
        }
        if (rxTimerStatusLight != null) {
            rxTimerStatusLight.cancel();
            rxTimerStatusLight = null;
        }

        if (rxTimerCheckOS != null) {
            rxTimerCheckOS.cancel();
            rxTimerCheckOS = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mLocationClient != null) {
            mLocationClient.stop();
        }


    }


    /**
     * Local binder whose getService returns the running instance, usable only within the same
     * process.
     */
    public class MyBinder extends Binder {

        public UHFService getService() {
            return UHFService.this;
        }

    }

    /**
     * Posted by onInitPowerResult so reading starts 3000 ms after the power is set. It relies on
     * initUHF having created rfidScan.
     */
    public  Runnable runnable = new Runnable() {
        @Override
        public void run() {
            rfidScan.startReading();
        }
    };

}
