/*
 * Checks that an uncaught exception on a new thread makes the app start MainActivity again as a
 * new task and kill its own process. A SecurityManager that allows every permission but refuses
 * exit keeps the JVM alive after the crash handler runs, and tearDown removes it again.
 */
package com.hq.car_uhf_service;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An uncaught crash reaches Bugly's handler, whose callback starts MainActivity again and ends
 * the process. Bugly then exits the JVM, which the test refuses so that it can look.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    @Test
    @SuppressWarnings("removal")
    public void crashStartsMainActivityAgainAndEndsTheProcess() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns any System.exit into a SecurityException, so the test goes on to its
                // checks.
                throw new SecurityException("the test JVM stays");
            }
        });
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        // Returns only after the uncaught-exception handler has run on the dying thread.
        crashing.join();

        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // wasKilled reports whether killProcess was called on this process's pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
