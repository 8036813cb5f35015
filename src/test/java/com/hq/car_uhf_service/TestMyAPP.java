package com.hq.car_uhf_service;

import com.brivitro.version.manager.storage.VersionStore;
import com.hq.car_uhf_service.db.control.DBManager;
import com.hq.car_uhf_service.utils.SharedPreferencesHelper;

import java.lang.reflect.Field;

/**
 * MyAPP in the tests (Robolectric uses Test + the application's class name): each test gets a new
 * application, so the app's process-wide singletons are forgotten first, as a new process would
 * start without them.
 */
public class TestMyAPP extends MyAPP {
    /**
     * Each static is cleared before super.onCreate(), so the app rebuilds its singletons from
     * nothing for this test.
     */
    @Override
    public void onCreate() {
        try {
            forget(SharedPreferencesHelper.class, "helper");
            // The previous test's database helper is closed as well as cleared, so its connection
            // does not outlive its test.
            DBManager old = (DBManager) forget(DBManager.class, "instance");
            if (old != null) {
                old.close();
            }
            Field cached = VersionStore.class.getDeclaredField("cachedVersionCode");
            cached.setAccessible(true);
            cached.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Sets a static field to null and returns its old value, so the caller can release it.
     */
    private static Object forget(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
