/*
 * Starts the app under Robolectric through AppHarness and checks each stage. The application has
 * already created its car_uhf.db file, MainActivity shows a single root view, and UHFService,
 * created from the intent MainActivity started, has a foreground notification on the iotService
 * channel named after the app. Last, it waits for the day's log file. setUp prepares the harness
 * before each test, and tearDown stops the service and puts RxJava's timers back.
 */
package com.hq.car_uhf_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.hq.car_uhf_service.service.UHFService;
import com.hq.car_uhf_service.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start sets up MyAPP, shows MainActivity and runs UHFService in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHarness app = new AppHarness();

    @Before
    public void setUp() throws Exception {
        app.standIns();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void startSetsUpAppActivityAndForegroundService() throws Exception {
        MyAPP application = (MyAPP) RuntimeEnvironment.getApplication();
        // The database file must exist as soon as the application is created, before any activity
        // runs.
        assertTrue(application.getDatabasePath("car_uhf.db").isFile());

        // Built separately from app.launch, which builds its own MainActivity to get the service
        // intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());

        UHFService service = app.launch();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("iotService", notification.getChannelId());
        assertEquals(R.drawable.u_title, notification.getSmallIcon().getResId());
        NotificationChannel channel = ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("iotService");
        assertEquals(application.getString(R.string.app_name), channel.getName().toString());

        // XLog writes its file (log/ in external files) from its own thread once the service logs.
        File log = new File(application.getExternalFilesDir("log"), DateUtils.getDate(new Date()) + ".txt");
        // The log file appears from another thread, so await pumps the main looper in 50 ms steps
        // for up to 5 seconds, and the message names the path.
        assertTrue("XLog file " + log, app.await(log::isFile, 5000));
    }
}
