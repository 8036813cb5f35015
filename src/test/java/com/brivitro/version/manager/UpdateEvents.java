/*
 * Test listener that turns each OnVersionUpdateListener call into a short string, so tests can
 * compare event order with plain list equality. Copy-on-write lists let the test thread read while
 * callbacks add. Progress calls are kept in full in progress, but appear only once in events, so
 * the order stays short and stable whatever the number of reads.
 */
package com.brivitro.version.manager;

import com.brivitro.version.manager.model.UpdateInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the update events a listener gets, in order ("update 13", "none", "fail", "progress" once, "download fail", "finish"), and each progress as {total, current}. */
public class UpdateEvents implements OnVersionUpdateListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<long[]> progress = new CopyOnWriteArrayList<>();

    @Override
    public void onVersionUpdate(UpdateInfo updateInfo) {
        // Carries the version code, so a test can tell which update was announced, as in "update
        // 13".
        events.add("update " + updateInfo.getVersionCode());
    }

    @Override
    public void onVersionNotUpdate() {
        events.add("none");
    }

    @Override
    public void onVersionUpdateFail(Exception error) {
        events.add("fail");
    }

    @Override
    public void onDownloadProgress(long total, long current, long speed) {
        // Stored as {total, current} in the listener's parameter order.
        progress.add(new long[]{total, current});
        // Added only on the first progress call, so events compares the same whatever the number
        // of chunks.
        if (!events.contains("progress")) {
            events.add("progress");
        }
    }

    @Override
    public void onDownloadFail(Exception error) {
        events.add("download fail");
    }

    @Override
    public void onDownloadFinish() {
        events.add("finish");
    }
}
