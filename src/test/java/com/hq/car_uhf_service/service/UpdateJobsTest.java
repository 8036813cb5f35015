/*
 * Checks the two update jobs started with UHFService, both run on the TestScheduler from
 * testTimers(). The OS job compares the server's ROM version for Build.MODEL with Build.DISPLAY,
 * downloads a newer package into HttpUtils.osPath, saves its path as "osPath" and hands it to
 * recovery, which the tests detect from a log line tagged RecoverySystem. A mismatched md5 keeps
 * the package from recovery, and a version that is not newer deletes a saved package and clears
 * "osPath". The app job asks the version API, reports the result to the UpdateEvents listener, and
 * on a newer version sends an install broadcast for the downloaded apk. An app information upload
 * goes up once per version code.
 */
package com.hq.car_uhf_service.service;

import android.content.Intent;
import android.os.Build;

import com.brivitro.version.manager.UpdateEvents;
import com.brivitro.version.manager.VersionManager;
import com.hq.car_uhf_service.AppHarness;
import com.hq.car_uhf_service.utils.HttpUtils;
import com.hq.car_uhf_service.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OS update (every 12 h, first after 1 h) and app update (every 6 h, first after 1 h). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /**
     * The package body the server serves; downloaded files are compared with it byte for byte.
     */
    private static final byte[] ROM = "update.zip of RK3568-1.0.1".getBytes(StandardCharsets.UTF_8);

    private final AppHarness app = new AppHarness();
    private TestScheduler timers;
    private final UpdateEvents updates = new UpdateEvents();
    /**
     * The listener's own list; it records "update <code>", "none" or "fail" for each app check.
     */
    private final List<String> events = updates.events;

    @Before
    public void setUp() throws Exception {
        timers = app.testTimers();
        // Set before launch as the running OS version, so a server version of 1.0.1 counts as
        // newer and 1.0.0 does not.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "RK3568-1.0.0");
        app.standIns();
        // No plates, so upload traffic does not interleave with the update requests.
        app.reader().field().clear();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Installation is detected only through a log line naming the package path, since the test
     * reboots nothing.
     */
    private boolean reachedRecovery(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RecoverySystem")) {
            if (item.msg.contains("REBOOTING TO INSTALL " + path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newerRomIsDownloadedCheckedAndHandedToRecovery() throws Exception {
        app.server().putRom(Build.MODEL, "RK3568-1.0.1", "rom-1.0.1.zip", ROM, null);
        app.launch();
        // The first OS check is due one hour after launch.
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        File rom = new File(HttpUtils.osPath, "rom-1.0.1.zip");
        assertTrue(app.await(() -> reachedRecovery(rom.getPath()), 8000));
        assertArrayEquals(ROM, Files.readAllBytes(rom.toPath()));
        assertEquals(rom.getPath(), prefs().getString("osPath"));
    }

    @Test
    public void romSentWithoutItsLengthIsInstalledAndAFailedDownloadIsReported() throws Exception {
        // The server sends files without a Content-Length header, so the download must succeed
        // without knowing the size in advance.
        app.server().chunkedFiles = true;
        app.server().putRom(Build.MODEL, "RK3568-1.0.1", "rom-1.0.1.zip", ROM, null);
        app.launch();
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        File rom = new File(HttpUtils.osPath, "rom-1.0.1.zip");
        assertTrue(app.await(() -> reachedRecovery(rom.getPath()), 8000));

        // With the file gone, the check 12 hours later finds the newer version but its download
        // fails, and the failure must be logged with the exception.
        app.server().files.clear();
        timers.advanceTimeBy(12, TimeUnit.HOURS);
        assertTrue(app.await(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("failure: os下载失败") && item.msg.contains("FileNotFoundException")), 8000));
    }

    @Test
    public void romWithWrongMd5IsNotInstalled() throws Exception {
        app.server().putRom(Build.MODEL, "RK3568-1.0.1", "rom-bad.zip", ROM, "00000000000000000000000000000000");
        app.launch();
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        File rom = new File(HttpUtils.osPath, "rom-bad.zip");
        // Waits for the whole file to arrive, then pumps, so a handoff to recovery after the md5
        // check would have had time to happen.
        assertTrue(app.await(() -> rom.length() == ROM.length, 8000));
        app.pump(500);
        assertFalse(reachedRecovery(rom.getPath()));
        assertTrue(prefs().getString("osPath") == null || prefs().getString("osPath").isEmpty());
    }

    @Test
    public void romNotNewerDeletesTheSavedPackage() throws Exception {
        File saved = new File(HttpUtils.osPath, "rom-old.zip");
        Files.write(saved.toPath(), ROM);
        prefs().putString("osPath", saved.getPath());
        // The offered version equals Build.DISPLAY, so it is not newer.
        app.server().putRom(Build.MODEL, "RK3568-1.0.0", "rom-1.0.0.zip", ROM, null);
        app.launch();
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        assertTrue(app.await(() -> !saved.exists(), 8000));
        assertTrue(app.await(() -> prefs().getString("osPath") == null || prefs().getString("osPath").isEmpty(), 2000));
    }

    private void listen() {
        // Registered after launch, so events hold only the checks made from here on.
        VersionManager.getInstance().addOnVersionUpdateListener(updates);
    }

    private Intent installBroadcast() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The file name separates the app's own install broadcast from the companion install
            // that launch may also send.
            if ("com.hq.action.INSTALL_APK".equals(i.getAction()) && i.getStringExtra("apkPath").endsWith("caruhf.apk")) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void newerAppIsDownloadedAndInstallBroadcast() throws Exception {
        byte[] apk = "apk 13".getBytes(StandardCharsets.UTF_8);
        app.server().putApk("car-13.apk", 13, "1.9", apk);
        app.launch();
        listen();
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        assertTrue(app.await(() -> installBroadcast() != null, 8000));
        // Exactly one event: the one hour check found version code 13.
        assertEquals(List.of("update 13"), events);
        File file = new File(installBroadcast().getStringExtra("apkPath"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The app's information went up once for this version code, with the first check only.
        timers.advanceTimeBy(6, TimeUnit.HOURS);
        // The second check, 6 hours after the first, must not upload the app information again.
        assertTrue(app.await(() -> app.server().versionChecks.size() == 2, 5000));
        assertEquals(1, app.server().appInfos.size());
        assertEquals(AppHarness.DEVICE_SERIAL, app.server().appInfos.get(0).get("deviceSn").getAsString());
    }

    @Test
    public void noNewerAppOrAServerErrorIsReported() throws Exception {
        // Version 12 on the server is not treated as newer, so the first check reports "none".
        app.server().putApk("car-12.apk", 12, "1.8", new byte[]{1});
        app.launch();
        listen();
        timers.advanceTimeBy(1, TimeUnit.HOURS);
        assertTrue(app.await(() -> events.equals(List.of("none")), 5000));
        // With the version API down, the next check reports "fail", and no install broadcast
        // appears in either case.
        app.server().versionApiDown = true;
        timers.advanceTimeBy(6, TimeUnit.HOURS);
        assertTrue(app.await(() -> events.equals(List.of("none", "fail")), 5000));
        assertNull(installBroadcast());
    }
}
