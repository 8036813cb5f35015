/*
 * Checks when UHFService sends its heartbeat, using the TestScheduler from testTimers() as the
 * clock and reading the server's recorded heartbeat bodies. With nothing uploaded the first
 * heartbeat comes at 60 s and the next one 5 minutes later; a recent upload suppresses the one due
 * at 60 s.
 */
package com.hq.car_uhf_service.service;

import android.os.Looper;

import com.hq.car_uhf_service.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With no upload for the interval (default 5 minutes), a heartbeat goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private final AppHarness app = new AppHarness();
    private TestScheduler timers;

    @Before
    public void setUp() throws Exception {
        timers = app.testTimers();
        app.standIns();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void withoutUploadsAHeartbeatIsSentEveryInterval() throws Exception {
        // An empty field means no plate is read or uploaded, so nothing holds the heartbeat back.
        app.reader().field().clear();
        app.launch();
        // At 59 s nothing has been sent; one more second reaches 60 s, where the first heartbeat
        // is due.
        timers.advanceTimeBy(59, TimeUnit.SECONDS);
        app.pump(500);
        assertEquals(0, app.server().heartbeats.size());
        timers.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(app.await(() -> app.server().heartbeats.size() == 1, 5000));
        assertEquals(AppHarness.DEVICE_SERIAL, app.server().heartbeats.get(0).get("sn").getAsString());
        // The next one comes at 60 s plus the 5-minute interval.
        timers.advanceTimeBy(5, TimeUnit.MINUTES);
        assertTrue(app.await(() -> app.server().heartbeats.size() == 2, 5000));
    }

    @Test
    public void aRecentUploadHoldsTheHeartbeatBack() throws Exception {
        app.launch();
        // Three seconds of main-looper time let reading start, so both of the harness's plates are
        // read and uploaded before the 60 s tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(app.await(() -> app.server().plates().size() == 2, 8000));
        timers.advanceTimeBy(60, TimeUnit.SECONDS);
        app.pump(1000);
        assertEquals(0, app.server().heartbeats.size());
    }
}
