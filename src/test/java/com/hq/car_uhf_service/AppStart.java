package com.hq.car_uhf_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README, start.sh): the stand-ins, then what Android does: create MyAPP, launch
 * MainActivity, and create UHFService from the intent MainActivity started. Runs for
 * -Dstart.seconds with the app's log on the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppHarness app = new AppHarness().standIns();
        try {
            app.launch();
            app.pump(Long.getLong("start.seconds", 20) * 1000);
        } finally {
            app.stop();
        }
    }
}
