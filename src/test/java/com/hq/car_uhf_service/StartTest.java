package com.hq.car_uhf_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.hq.car_uhf_service.service.UHFService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.hq.car_uhf_service.utils.DateUtils;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the start sets up MyAPP, shows MainActivity and runs UHFService in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandIns standIns;
    private ServiceController<UHFService> service;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        standIns.stop();
    }

    @Test
    public void startSetsUpAppActivityAndForegroundService() throws InterruptedException {
        MyAPP app = (MyAPP) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("car_uhf.db").isFile());

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());

        service = Robolectric.buildService(UHFService.class, shadowOf(app).getNextStartedService()).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("iotService", notification.getChannelId());
        assertEquals(R.drawable.u_title, notification.getSmallIcon().getResId());
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("iotService");
        assertEquals(app.getString(R.string.app_name), channel.getName().toString());

        // XLog writes its file (log/ in external files) from its own thread once the service logs.
        File log = new File(app.getExternalFilesDir("log"), DateUtils.getDate5(new Date()) + ".txt");
        for (int i = 0; i < 50 && !log.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue("XLog file " + log, log.isFile());
    }
}
