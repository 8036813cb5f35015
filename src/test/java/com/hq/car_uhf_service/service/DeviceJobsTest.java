/*
 * Launches UHFService through AppHarness and checks its device jobs by what they leave behind: the
 * shell lines recorded by app.deviceCommands(), the activities started and broadcasts sent on the
 * Robolectric application, and the tasks held in the service's java.util.Timer. setUp takes the
 * TestScheduler from testTimers() before calling standIns(), and the tests move that clock with
 * advanceTimeBy to make periodic work come due. Work that a tick sets off finishes asynchronously,
 * so results are polled with app.await and a timeout rather than asserted at once. tearDown stops
 * the harness after every test.
 */
package com.hq.car_uhf_service.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.hq.car_uhf_service.AppHarness;
import com.hq.car_uhf_service.utils.DeviceUtils;
import com.hq.car_uhf_service.utils.RxTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's device work: status light, companion watchdog, companion install, scheduled reboot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * These are compared with equals against each recorded command, so they must match character
     * for character, including the "su: " prefix; a light switch is one HIGH line followed later
     * by one LOW line on gpio 20.
     */
    private static final String HIGH = "su: echo 1 > /sys/class/gpio/gpio20/value";
    private static final String LOW = "su: echo 0 > /sys/class/gpio/gpio20/value";

    private final AppHarness app = new AppHarness();
    private TestScheduler timers;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        timers = app.testTimers();
        app.standIns();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Counts exact occurrences rather than testing contains, because the light is switched many
     * times and the tests check how many switches have happened so far.
     */
    private long count(String line) throws Exception {
        return app.deviceCommands().stream().filter(line::equals).count();
    }

    @Test
    public void statusLightBlinksEveryFiveSecondsAndOnATagRead() throws Exception {
        // With an empty field no tag is ever read, so during the first part only the periodic
        // blink drives the light.
        app.reader().field().clear();
        app.launch();
        // The blink shows as one HIGH and one LOW by 1 s on the test clock; ten more seconds (11 s
        // in all) bring two more blinks, one per five seconds, for 3 of each.
        timers.advanceTimeBy(1, TimeUnit.SECONDS);
        // await takes a plain condition, so countQuietly is used here because count declares a
        // checked exception.
        assertTrue(app.await(() -> countQuietly(LOW) == 1, 3000));
        assertEquals(1, count(HIGH));
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        assertTrue(app.await(() -> countQuietly(LOW) == 3, 3000));
        assertEquals(3, count(HIGH));
        // Besides the value writes, the pin must have been exported through sysfs.
        assertTrue(app.deviceCommands().contains("su: echo 20 > /sys/class/gpio/export"));

        // A tag read drives it high (and again before its upload), then low 100 ms later.
        app.reader().field().add(standin.ReaderStandIn.Tag.forPlate(AppHarness.PLATES[0]));
        // Three seconds of main-looper time let reading start, which per ReaderPowerOnTest happens
        // 3 s after launch, so the added tag is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The three blinks gave 3 HIGH lines; the read adds one, and the second HIGH before its
        // upload makes at least 5.
        assertTrue(app.await(() -> countQuietly(HIGH) >= 5, 5000));
        // The read's 100 ms timer runs on the test clock, so the LOW that ends the read flash only
        // comes after this advance, making at least 4 LOW lines.
        timers.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        assertTrue(app.await(() -> countQuietly(LOW) >= 4, 3000));
    }

    /**
     * Returns -1 instead of throwing, so an await condition that hits an error just reads as not
     * yet true and keeps polling.
     */
    private long countQuietly(String line) {
        try {
            return count(line);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Each call removes the returned intent from the shadow's queue, so null means no activity was
     * started since the previous call.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The read light's timer: a one-shot that ends after a newer one was set leaves the newer one running. */
    @Test
    public void aFinishedOneShotTimerLeavesTheNewerOneRunning() throws Exception {
        RxTimer timer = new RxTimer();
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch newer = new CountDownLatch(1);
        // The work blocks on release, so the first one-shot is still inside its run when the newer
        // one is set below.
        timer.setTimerWork(100, () -> {
            running.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The first one-shot is due at 100 ms on the test clock; the running latch proves its work
        // has begun before the newer timer is set.
        timers.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        assertTrue(running.await(3, TimeUnit.SECONDS));
        timer.setTimerWork(100, newer::countDown);
        release.countDown();
        // Real time for the older work to return and finish whatever its timer does on completion;
        // if that completion dropped the newer timer, the newer work never runs and the await
        // below fails after 3 s.
        Thread.sleep(200);
        timers.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        assertTrue(newer.await(3, TimeUnit.SECONDS));
    }

    @Test
    public void companionAppIsStartedEveryHalfHourWhenItsServiceIsNotRunning() throws Exception {
        app.launch();
        // No companion service is registered as running, so the half-hour check starts the
        // companion's activity.
        timers.advanceTimeBy(30, TimeUnit.MINUTES);
        assertTrue(app.await(() -> nextStartedIs("com.hq.watch.MainActivity"), 3000));

        ActivityManager.RunningServiceInfo watch = new ActivityManager.RunningServiceInfo();
        watch.service = new ComponentName("com.hq.watch", "com.hq.watch.service.UHFWatchService");
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        running.add(watch);
        // Registers the companion's service with the shadow ActivityManager, so the next
        // half-hourly check finds it running and starts nothing.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        timers.advanceTimeBy(30, TimeUnit.MINUTES);
        // Gives the second tick's work time to finish before checking that it started no activity.
        app.pump(500);
        assertNull(nextStarted());
    }

    /**
     * Keeps the last matching intent across await polls, because nextStarted consumes what it
     * returns and later polls would see null.
     */
    private Intent started;

    private boolean nextStartedIs(String activity) {
        Intent i = nextStarted();
        if (i != null) {
            started = i;
        }
        // Requires FLAG_ACTIVITY_NEW_TASK as well as the class name, the flag an activity start
        // from a non-activity context needs.
        return started != null && started.getComponent() != null && activity.equals(started.getComponent().getClassName())
                && (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    /**
     * Collects every install broadcast sent on the application since the test began, whatever its
     * apkPath.
     */
    private List<Intent> installBroadcasts() {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.hq.action.INSTALL_APK".equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Registers a companion package with the given versionCode before launch; against it, version
     * 1 leads to an install broadcast and version 2 leads to none.
     */
    private void installWatch(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hq.watch";
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void missingCompanionAppIsCopiedFromTheAssetAndInstallBroadcast() throws Exception {
        // With no companion package installed, launch alone must produce exactly one install
        // broadcast.
        app.launch();
        List<Intent> sent = installBroadcasts();
        assertEquals(1, sent.size());
        File apk = new File(sent.get(0).getStringExtra("apkPath"));
        // The asset is copied under the app's external "apk" files directory with the same file
        // name, and the broadcast carries that path.
        assertEquals(new File(context.getExternalFilesDir("apk"), "守护服务.apk"), apk);
        assertTrue(sent.get(0).getBooleanExtra("unAfterFinished", false));
        // The copied file must equal the asset byte for byte, so a partial or altered copy fails
        // here.
        try (InputStream asset = context.getAssets().open("守护服务.apk")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void olderCompanionAppIsReplaced() throws Exception {
        installWatch(1);
        app.launch();
        assertEquals(1, installBroadcasts().size());
    }

    @Test
    public void currentCompanionAppIsLeftAlone() throws Exception {
        installWatch(2);
        app.launch();
        assertEquals(0, installBroadcasts().size());
    }

    @Test
    public void rebootIsScheduledAtNextNoonEveryThreeDaysAndReachesReboot() throws Exception {
        UHFService service = app.launch();
        Field timerField = UHFService.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        // Reads the private queue of the service's Timer by reflection, since Timer offers no way
        // to list its scheduled tasks.
        Object queue = field(timerField.get(service), Timer.class, "queue");
        // java.util.Timer keeps tasks in a heap stored from index 1, so element 1 is the task due
        // soonest, which the test takes to be the reboot task.
        Object task = ((Object[]) field(queue, queue.getClass(), "queue"))[1];
        // Builds the expected next noon: today at 12:00:00.000, or tomorrow if that has passed; at
        // 13:05, for example, it moves to 12:00 the next day.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        if (noon.getTimeInMillis() < System.currentTimeMillis()) {
            noon.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Must equal the noon computed here to the millisecond, so the service's own calculation
        // has to zero the minutes, seconds and milliseconds too.
        assertEquals(noon.getTimeInMillis(), field(task, java.util.TimerTask.class, "nextExecutionTime"));
        // Timer.schedule keeps a fixed-delay period as a negative number.
        assertEquals(-3L * 24 * 60 * 60 * 1000, field(task, java.util.TimerTask.class, "period"));

        // Called directly, not through the timer; the recorded command is the single line "reboot
        // " with its trailing space.
        DeviceUtils.rebootDevice();
        assertTrue(app.deviceCommands().contains("reboot "));
    }

    /**
     * Looks the field up on the given class rather than on the object's runtime class, so fields
     * declared in a superclass such as TimerTask can be read.
     */
    private static Object field(Object target, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
