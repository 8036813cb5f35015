/*
 * Application entry point that, in onCreate, publishes itself as a static instance, initialises
 * the database manager, sets up Bugly crash reporting and then configures XLog. instance is
 * assigned first because the Bugly crash callback and the uncaught-exception handler both reach
 * the app through it. Bugly is tagged with the device serial read from the ro.serialno system
 * property. Its crash callback relaunches MainActivity in a new task and then kills the process.
 * XLog writes both to Logcat and to a date-named text file under the app's external "log"
 * directory.
 */
package com.hq.car_uhf_service;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.hq.car_uhf_service.db.control.DBManager;
import com.hq.car_uhf_service.utils.DateUtils;
import com.hq.car_uhf_service.utils.MyUEHandler;
import com.hq.car_uhf_service.utils.PackageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyAPP extends Application {

    public static MyAPP instance;


    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before the Bugly setup, because the crash callback reads instance to start
        // the activity.
        instance = this;
        DBManager.getInstance(this);
        initBuggly();
        initXlogs();
    }


    /**
     * 程序异常崩溃重启
     */
    private void crashException() {
        Thread.setDefaultUncaughtExceptionHandler(new MyUEHandler(instance));
    }

    /**
     * 初始化Xlog
     */
    private void initXlogs() {
        Log.e("initXlog", "initXlog");
        // The file name is computed once at startup from DateUtils.getDate plus ".txt", so a
        // process that runs past the day change keeps writing the same file. Old files are never
        // backed up, and files unmodified for seven days are removed.
        XLog.init(
                new LogConfiguration.Builder().logLevel(LogLevel.ALL)
                        .tag("hq_car")
                        .build(),
                new AndroidPrinter(true), new FilePrinter
                        .Builder(getExternalFilesDir("log").getPath()
                )
                        .fileNameGenerator(new ChangelessFileNameGenerator(DateUtils.getDate(new Date()) + ".txt"))
                        .backupStrategy(new NeverBackupStrategy())
                        .cleanStrategy(new FileLastModifiedCleanStrategy(TimeUnit.DAYS.toMillis(7)))
                        .logFlattener(new PatternFlattener("{d yyyy-MM-dd HH:mm:ss.SSS} {l}/{t}: {m}"))
                        .build());
    }

    /**
     * 初始化腾讯buggly
     */
    public void initBuggly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // getDeviceid returns an empty string when the serial cannot be read, so crash reports
        // then carry an empty device ID.
        strategy.setDeviceID(getDeviceid());
        strategy.setDeviceModel(Build.MODEL);
        strategy.setAppPackageName(this.getPackageName());
        strategy.setAppVersion(PackageUtils.getPackageVersionName(this, getPackageName()));
        strategy.setEnableCatchAnrTrace(true);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
                    // application context, not on an activity.
                    Intent intent = new Intent(instance, MainActivity.class);//重新启动MainActivity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instance.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());   //退出本程序
                    String extraMessage = "Extra data.";
                    return extraMessage.getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        CrashReport.setUserId(getDeviceid());
    }


    /**
     * 获取设备序列号
     */
    public String getDeviceid() {
        String serialNum = "";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. The
            // static get is invoked with the class object as receiver, which is ignored for static
            // methods. Any failure is swallowed and the empty string is returned.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNum = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception e) {
        }
        return serialNum;
    }
}
