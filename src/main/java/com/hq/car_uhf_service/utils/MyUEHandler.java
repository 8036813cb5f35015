/*
 * Handles uncaught exceptions for the app. It turns the exception's stack trace into a string and
 * logs the thread's name, id and state. It then asks the app context to start MainActivity in a
 * new task, appends the trace to a file under the app's external "errorlog" directory, and finally
 * kills its own process. The activity request and the file write are placed before killProcess
 * because nothing after that call runs.
 */
package com.hq.car_uhf_service.utils;

import android.content.Intent;
import android.util.Log;

import com.hq.car_uhf_service.MainActivity;
import com.hq.car_uhf_service.MyAPP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class MyUEHandler implements Thread.UncaughtExceptionHandler{
    /**
     * The app instance serves as the Context both for starting MainActivity and for finding the
     * external files directory.
     */
    MyAPP softApp = null;
    /**
     * This is set only inside write2ErrorLog, so it stays null until a crash has been handled.
     */
    public static String PATH_ERROR_LOG;

    public MyUEHandler(MyAPP softApp)
    {
        this.softApp = softApp;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        String error = null;
        Log.e(getClass().getName(),thread.getName());
        Log.e(getClass().getName(),ex.toString());
        try {
            // Printing into a byte array captures the full trace, including causes, as text. If
            // this fails, error stays null, and "null" is what gets logged and written.
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            byte[] data = baos.toByteArray();
            error = new String(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            //关闭创建的流对象
            try {
                if (ps != null)
                    ps.close();
                if (baos != null)
                    baos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        long tid = thread.getId();
        Log.d("texts", "Thread.getName()=" + thread.getName() + " id=" + tid + " state=" + thread.getState());
        Log.d("texts", "Error["+ error + "]");
        Intent startActivity = new Intent(softApp, MainActivity.class);
        // An activity started from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        softApp.startActivity(startActivity);
        write2ErrorLog(error);
        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    //写错误日志
    private void write2ErrorLog(String info)
    {
        FileWriter fw = null;
        PrintWriter pw = null;
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting exception is caught below, and no log file is written.
            PATH_ERROR_LOG = softApp.getExternalFilesDir("errorlog").getAbsolutePath();
            //如果path是传递过来的参数，可以做一个非空的判断
            File dir = new File(PATH_ERROR_LOG);
            if (!dir.exists())
            {
                dir.mkdirs();// 创建一系列目录
            }
            //获取系统当前日期
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String dateFormat = simpleDateFormat.format(System.currentTimeMillis());
            //设置报错日志文件
            File logFile = new File(PATH_ERROR_LOG, "exp" + dateFormat + ".txt");
            if (!logFile.exists())
            {
                logFile.createNewFile();  //创建文件
            }
            fw = new FileWriter(logFile, true); //创建FileWriter对象 设置成追加模式
            pw = new PrintWriter(fw);  //创建PrintWriter对象用于写入文件中
            pw.println(info);  //往文件中写入日志信息
            // The writers are closed here and again in finally. Closing them a second time does
            // nothing, and the finally block still covers the case where println or close throws.
            pw.close();  //手动关闭打印流
            fw.close();//手动关闭流对象
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (pw != null) pw.close();
            if (fw != null)
            {
                try
                {
                    fw.close();
                } catch (IOException e)
                {
                }
            }
        }
    }

}
