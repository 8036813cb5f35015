/*
 * Drives VersionManagerCore against ServerStandIn, with events recorded through UpdateEvents. Work
 * runs on worker threads and on the Robolectric main looper, so each test starts an action, then
 * uses await, which alternates sleeping and advancing the main looper until the expected event or
 * server record appears. The tests cover reply rules, the app-info upload made once per version,
 * the custom download with rename and install intent, cancellation, and hand-off to the system
 * DownloadManager. HttpService's static cancel flag is raised after each test, so no download
 * thread keeps running into the next one.
 */
package com.brivitro.version.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brivitro.version.manager.config.strategy.GrayUpdateStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, download and install through VersionManagerCore, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerCoreTest {

    /** Long enough to come in several reads, so each progress tells its total from its current count. */
    private static final byte[] APK = ("apk 13 content " + "x".repeat(3 * 8192)).getBytes(StandardCharsets.UTF_8);

    private final Context context = RuntimeEnvironment.getApplication();
    private final UpdateEvents listener = new UpdateEvents();
    /**
     * Shortcut to the listener's event list, read by most assertions.
     */
    private final List<String> events = listener.events;
    private ServerStandIn server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        // Clears records and replies from earlier tests, since start may hand back an already
        // running server.
        server.reset();
        // The save directory passed to the config; files the tests write or check live here.
        dir = new File(context.getExternalFilesDir(null), "updates");
    }

    @After
    public void tearDown() {
        // Stops any download still running, because the flag is static and shared; the next
        // download call clears it again.
        HttpService.setCancelDownload(true);
    }

    private VersionManagerCore core(VersionManagerConfig.Builder builder) {
        // Every core gets the same key and save path, so a second core built in the same test sees
        // the first one's files.
        VersionManagerCore core = new VersionManagerCore(context, builder.setAppKey("key").setApkFileSavePath(dir.getPath()).build());
        core.addOnVersionUpdateListener(listener);
        return core;
    }

    private VersionManagerConfig.Builder config() {
        // Auto-download is off, so a download starts only when a test calls download(). The gray
        // strategy names SN0001, which the first test expects as the uploaded deviceSn.
        return new VersionManagerConfig.Builder().setHasNeedAutoDownload(false).setUpdateStrategy(() -> {
            GrayUpdateStrategy gray = new GrayUpdateStrategy();
            gray.add(GrayUpdateStrategy.SN.class, "SN0001");
            return gray;
        });
    }

    private boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 160 rounds of 50 ms, about 8 seconds. Each round sleeps for worker threads and
        // then advances the main looper so that posted callbacks run.
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    @Test
    public void checkVersionFindsANewerApkAndUploadsAppInfoOncePerVersion() throws Exception {
        server.putApk("car-13.apk", 13, "1.9", APK);
        VersionManagerCore core = core(config());
        // A download asked for before any check does nothing and leaves the check free to run.
        core.download();
        core.checkVersion();
        assertTrue(await(() -> events.contains("update 13")));
        // The check fills mUpdateInfo with the address the server returned for the stored package.
        assertEquals("https://ioc-web.example/files/car-13.apk", core.mUpdateInfo.getDownloadUri());
        assertTrue(await(() -> server.appInfos.size() == 1));
        assertEquals("SN0001", server.appInfos.get(0).get("deviceSn").getAsString());
        // Reads editionMark from the first recorded request body. -1 stands in when nothing was
        // recorded, so the assertion fails with a value instead of an index error.
        assertEquals(12, server.versionChecks.isEmpty() ? -1 : new org.json.JSONObject(server.versionChecks.get(0)).getInt("editionMark"));
        core.checkVersion();
        // Waits for the second check to reach the server, then gives any second app-info upload
        // 300 ms to show up before counting.
        assertTrue(await(() -> server.versionChecks.size() == 2));
        Thread.sleep(300);
        assertEquals(1, server.appInfos.size());
    }

    @Test
    public void replyRulesDecideNotUpdateAndFail() throws Exception {
        VersionManagerCore core = core(config());
        String[] replies = {
                "{\"status\":true,\"result\":{\"upgrade\":false}}",
                "{\"status\":true,\"result\":{\"upgrade\":true,\"downloadAddress\":\"ftp://x/a.apk\",\"updateExplain\":\"\",\"force\":false,\"editionNum\":\"2\",\"editionMark\":13,\"hashcode\":\"\"}}",
                "not json",
                "{\"status\":true,\"result\":{\"upgrade\":true}}",
        };
        // The reply with an ftp address counts as no update rather than a failure; a reply that is
        // not JSON, or an upgrade without its fields, fails.
        String[] expected = {"none", "none", "fail", "fail"};
        for (int i = 0; i < replies.length; i++) {
            server.versionReply = replies[i];
            // A final copy of the count for the lambda; each round waits until exactly one more
            // event has arrived.
            int n = i + 1;
            core.checkVersion();
            assertTrue(replies[i], await(() -> events.size() == n));
            assertEquals(replies[i], expected[i], events.get(i));
        }
        // checkVersionFromZtoScan reads the reply wrapped in "result"; an empty one fails.
        server.versionReply = "{\"result\":\"\"}";
        core.checkVersionFromZtoScan();
        assertTrue(await(() -> events.size() == 5));
        assertEquals("fail", events.get(4));
    }

    @Test
    public void customDownloadRenamesTheTempFileAndAutoInstallsThroughTheFileProvider() throws Exception {
        server.putApk("car-13.apk", 13, "1.9", APK);
        VersionManagerCore core = core(config().setHasNeedAutoInstall(true));
        // A package left from an earlier update is not taken for the new one.
        Files.write(new File(dir, context.getPackageName() + ".apk").toPath(), "apk 12".getBytes(StandardCharsets.UTF_8));
        core.checkVersion();
        assertTrue(await(() -> events.contains("update 13")));
        core.download();
        assertTrue(await(() -> events.contains("finish")));
        assertTrue(events.contains("progress"));
        // The listener's total is the file's size; its current count grows up to it.
        long current = 0;
        for (long[] progress : listener.progress) {
            assertEquals(APK.length, progress[0]);
            // Strictly increasing, so no chunk was reported twice and none was reported as empty.
            assertTrue(progress[1] > current);
            current = progress[1];
        }
        // The last progress equals the full length, 15 text bytes plus 3*8192, that is 24591.
        assertEquals(APK.length, current);
        File apk = new File(core.getDownloadPath());
        assertEquals(new File(dir, context.getPackageName() + ".apk"), apk);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The temp file, named after version code 13, is gone after the rename to the
        // package-named file.
        assertFalse(new File(dir, "13.temp").exists());

        // Pops the activity the core started after finish; it must be the package installer view
        // intent.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through a FileProvider whose authority is the package name plus
        // ".fileProvider".
        assertEquals(context.getPackageName() + ".fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A new manager deletes the downloaded package at init.
        core(config());
        assertFalse(apk.exists());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // 64 MiB of zeros keeps the download running long enough for cancel to land mid-stream.
        server.putApk("big.apk", 13, "1.9", new byte[64 * 1024 * 1024]);
        VersionManagerCore core = core(config());
        core.checkVersion();
        assertTrue(await(() -> events.contains("update 13")));
        core.download();
        assertTrue(await(() -> events.contains("progress")));
        core.cancelDownload();
        // Cancel surfaces as a download failure, and finish never follows it.
        assertTrue(await(() -> events.contains("download fail")));
        assertFalse(events.contains("finish"));
    }

    @Test
    public void systemDownloadHandsTheRequestToDownloadManager() throws Exception {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Makes the downloads provider package appear installed before system download is chosen.
        shadowOf(context.getPackageManager()).installPackage(downloads);
        server.putApk("car-13.apk", 13, "1.9", APK);
        VersionManagerCore core = core(config().setUseSystemDownload(true).setDownloadManagerTitle("下载中..."));
        core.checkVersion();
        assertTrue(await(() -> events.contains("update 13")));
        core.download();
        // Runs one queued main-looper task so that the request reaches DownloadManager before it
        // is counted.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        DownloadManager.Request request = null;
        // Tries ids 0 to 9, since the test does not fix which id the shadow assigned to the single
        // request.
        for (long id = 0; request == null && id < 10; id++) {
            request = manager.getRequest(id);
        }
        assertEquals("下载中...", shadowOf(request).getTitle().toString());
        assertEquals(Uri.fromFile(new File(core.getDownloadPath())), shadowOf(request).getDestination());
        assertEquals(Uri.parse("https://ioc-web.example/files/car-13.apk"), shadowOf(request).getUri());

        // A failed download is reported and frees the manager for the next one, which a cancel ends.
        request.setDescription("apk");
        // Marks the request failed in the shadow; the 3 seconds of looper time that follow let the
        // core observe that status.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exactly one failure is reported, and nothing else after the update event.
        assertEquals(List.of("update 13", "download fail"), events);
        core.download();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The second download is accepted as a new request, so the failure left no download in
        // progress.
        assertEquals(2, manager.getRequestCount());
        core.cancelDownload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A cancel of a system download is also reported as a download failure.
        assertEquals(List.of("update 13", "download fail", "download fail"), events);
    }
}
