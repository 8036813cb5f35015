/*
 * Checks the path from a plate read to its upload: each plate goes to the car access API at most
 * once per 10 minutes, an accepted plate is stored as a row through CarControl, and the server's
 * reply settings are applied. Those settings are reader power (bearNum, written to the reader's
 * params and saved as "uhf-power"), a clock correction sent as a SET_DATETIME broadcast, and the
 * heartbeat interval. startReading launches the service and idles the main looper 3 s so reading
 * starts. The clock-correction tests place the broadcast threshold between a 9-minute and an
 * 11-minute server offset.
 */
package com.hq.car_uhf_service.service;

import android.content.Intent;
import android.os.Looper;

import com.hq.car_uhf_service.AppHarness;
import com.hq.car_uhf_service.bean.CarNoBean;
import com.hq.car_uhf_service.db.control.CarControl;
import com.hq.car_uhf_service.utils.DateUtils;
import com.hq.car_uhf_service.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each plate read is uploaded once per 10 minutes, stored, and the server's settings are applied. */
@RunWith(RobolectricTestRunner.class)
public class PlateUploadTest {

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

    private void startReading() {
        app.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Counts rows of type "0" for the plate added after a date far in the past, which in practice
     * is every stored row of that type.
     */
    private static int stored(String plate) {
        return CarControl.getInstance().getDataByCarNoAfterDate(plate, "0", "2000-01-01 00:00:00").size();
    }

    @Test
    public void eachPlateIsUploadedOnceAndStored() throws Exception {
        startReading();
        // Reads while the uploads' replies wait for the main thread are not uploaded again.
        Thread.sleep(2000);
        assertTrue(app.await(() -> app.server().plates().size() == 2, 8000));
        // More time after both uploads, so a duplicate upload would have shown up before the count
        // is checked again.
        app.pump(2000);
        assertEquals(2, app.server().plates().size());
        assertEquals(1, stored(AppHarness.PLATES[0]));
        assertEquals(1, stored(AppHarness.PLATES[1]));
        assertEquals(AppHarness.DEVICE_SERIAL, app.server().accesses.get(0).get("sn").getAsString());
    }

    @Test
    public void aPlateStoredInTheLastTenMinutesIsSkipped() throws Exception {
        // Nine minutes ago is inside the 10-minute window, so this plate is skipped; eleven
        // minutes ago is outside it, so the other plate is uploaded.
        store(AppHarness.PLATES[0], 9);
        store(AppHarness.PLATES[1], 11);
        startReading();
        assertTrue(app.await(() -> app.server().plates().size() == 1, 8000));
        app.pump(2000);
        assertEquals(List.of(AppHarness.PLATES[1]), app.server().plates());
    }

    private static void store(String plate, int minutesAgo) {
        CarNoBean bean = new CarNoBean();
        bean.setCarNo(plate);
        bean.setType("0");
        // The date goes through DateUtils.getDateTime, the same formatter used for stored dates,
        // so the comparison with the window works on like strings.
        bean.setAddDate(DateUtils.getDateTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000L)));
        CarControl.getInstance().insertData(bean);
    }

    @Test
    public void serverPowerClockAndIntervalAreApplied() throws Exception {
        app.server().bearNum = 25;
        app.server().clockOffsetMillis = 11 * 60_000L;
        app.server().intervalTime = 2;
        // Leaves one tag in the field, so the settings come from a single upload.
        app.reader().field().remove(1);
        app.launch();
        // Thirty seconds on the test clock, then main-looper time, bring the read and its upload
        // at 30 s; the later heartbeat timing is measured from there.
        timers.advanceTimeBy(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Power 25 from the server must reach the reader's power parameter, index 15 of its
        // params.
        assertTrue(app.await(() -> app.reader().getParams()[15] == 25, 8000));
        assertEquals(25, SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getInt("uhf-power", 0));
        Intent clock = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.hq.action.SET_DATETIME".equals(i.getAction())) {
                clock = i;
            }
        }
        assertTrue(clock != null);
        // The datetime extra must be the server time, now plus 11 minutes, within one minute of
        // slack.
        assertTrue(Math.abs(clock.getLongExtra("datetime", 0) - System.currentTimeMillis() - 11 * 60_000L) < 60_000L);

        // The upload at 30 s restarted the heartbeat timer with the 2-minute interval: the first
        // tick is at 90 s, not at the 60 s of the timer started with the service. The last upload
        // is put 3 minutes back, as if no plate had been read since.
        Field last = UHFService.class.getDeclaredField("lastUploadTime");
        last.setAccessible(true);
        last.setLong(app.service(), System.currentTimeMillis() - 3 * 60_000L);
        timers.advanceTimeBy(30, TimeUnit.SECONDS);
        app.pump(1000);
        // At 60 s nothing is sent, although the timer started with the service would have ticked
        // here.
        assertEquals(0, app.server().heartbeats.size());
        timers.advanceTimeBy(30, TimeUnit.SECONDS);
        assertTrue(app.await(() -> app.server().heartbeats.size() == 1, 5000));
    }

    @Test
    public void nearClockAndZeroPowerChangeNothing() throws Exception {
        // An offset of 9 minutes must not correct the clock, while 11 minutes in the previous test
        // did.
        app.server().clockOffsetMillis = 9 * 60_000L;
        startReading();
        assertTrue(app.await(() -> app.server().plates().size() == 2, 8000));
        // With the server's bearNum left at its default, the reader keeps power 30.
        assertEquals(30, app.reader().getParams()[15]);
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("com.hq.action.SET_DATETIME".equals(i.getAction()));
        }
    }

    @Test
    public void refusedUploadStoresNothingAndTheNextReadTriesAgain() throws Exception {
        app.server().refuseCarAccess = true;
        startReading();
        // Four or more requests show that each refused plate was sent again on a later read rather
        // than dropped.
        assertTrue(app.await(() -> app.server().carAccessRequests.get() >= 4, 8000));
        assertEquals(0, stored(AppHarness.PLATES[0]));
        // Once the server accepts, the next reads upload both plates, and each is stored once.
        app.server().refuseCarAccess = false;
        assertTrue(app.await(() -> app.server().plates().size() == 2, 8000));
        assertEquals(1, stored(AppHarness.PLATES[0]));
    }
}
