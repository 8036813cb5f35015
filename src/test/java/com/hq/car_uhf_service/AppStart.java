package com.hq.car_uhf_service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README, start.sh): the stand-ins and a location fix for the device, then what Android does: create MyAPP, launch
 * MainActivity, and create UHFService from the intent MainActivity started. Runs for
 * -Dstart.seconds with the app's log on the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends the app's log to the terminal.
        ShadowLog.stream = System.out;
        AppHarness app = new AppHarness().standIns();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        // Stamped with the current time, so the fix is recent when the app reads it.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Gives the app a last known GPS location right away, without waiting for a fix.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        try {
            app.launch();
            // Runs for -Dstart.seconds, 20 when the property is unset.
            app.pump(Long.getLong("start.seconds", 20) * 1000);
        } finally {
            // In finally, so the service, pty link and RxJava timers are released even if launch
            // fails.
            app.stop();
        }
    }
}
