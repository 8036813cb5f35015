package com.hq.car_uhf_service;

import android.content.Intent;
import android.os.Looper;

import com.hq.car_uhf_service.service.UHFService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-ins, then what Android does: create MyAPP, launch MainActivity, and
 * create UHFService from the intent MainActivity started. Runs for -Dstart.seconds, pumping the main
 * looper in step with real time, with the app's log on the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandIns standIns = StandIns.start();
        try {
            run(Long.getLong("start.seconds", 20));
        } finally {
            standIns.stop();
        }
    }

    static UHFService launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(UHFService.class, started).create().get();
    }

    static void run(long seconds) throws InterruptedException {
        launch();
        pump(seconds * 1000);
    }

    /** Lets real time pass, advancing the main looper's clock with it. */
    static void pump(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
