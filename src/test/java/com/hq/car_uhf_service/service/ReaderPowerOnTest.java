/*
 * Checks the reader's start-up in UHFService: the power saved as "uhf-power" is written to the
 * reader at launch, defaulting to 30 when none is saved, and inventory begins only after 3 s of
 * main-looper time. Power is read back from index 15 of the reader's params.
 */
package com.hq.car_uhf_service.service;

import android.os.Looper;

import com.example.cfblelibrary.Rec;
import com.hq.car_uhf_service.AppHarness;
import com.hq.car_uhf_service.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** At service start the reader is powered on, the saved power applied, and reading starts 3 s later. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPowerOnTest {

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
    public void savedPowerIsAppliedAndReadingStartsThreeSecondsLater() throws Exception {
        // Saved before launch so the service finds it at start.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("uhf-power", 20);
        app.launch();
        assertEquals(20, app.reader().getParams()[15]);
        // At 2.9 s inventory has not started; the next 100 ms reach the 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(app.reader().isInventoryRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polled for up to 2 s, since the reader receives the start command asynchronously.
        assertTrue(Rec.await(app.reader()::isInventoryRunning, 2000));
        assertTrue(app.await(() -> app.server().plates().size() == 2, 8000));
    }

    @Test
    public void withoutSavedPowerTheReaderGets30() throws Exception {
        app.launch();
        assertEquals(30, app.reader().getParams()[15]);
    }
}
