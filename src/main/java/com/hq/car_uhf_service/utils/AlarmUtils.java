/*
 * Schedules a one-shot exact alarm that broadcasts to MyAlarmReceiver when it fires, and the
 * receiver calls GpioUtil.GpioLow(20). getAlarmManager must run before start, because start and
 * cancel only use the cached AlarmManager and silently do nothing while it is null.
 */
package com.hq.car_uhf_service.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmUtils {
    public static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;
    public static AlarmManager getAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    public static  class MyAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("wqb","红灯亮");
            GpioUtil.GpioLow(20);
        }
    }


    public static void cancel(){
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * For RTC, waitMillions is an absolute wall-clock time, not a delay:
     * System.currentTimeMillis() + 5000 fires five seconds later. RTC does not wake a sleeping
     * device.
     */
    public static void start(Context context,long waitMillions) {
        Intent mIntent = new Intent(context, MyAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending broadcast, and the
        // stored reference is what cancel later targets.
        pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null){
            alarmManager.setExact(AlarmManager.RTC,waitMillions,pendingIntent);
        }
    }

}
