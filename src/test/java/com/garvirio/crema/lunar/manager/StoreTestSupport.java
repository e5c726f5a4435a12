package com.garvirio.crema.lunar.manager;

import com.garvirio.crema.module.db.DBHelper;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by app A's store tests: fresh per-process singletons and waiting for replies. */
final class StoreTestSupport {
    private StoreTestSupport() {
    }

    /** The app keeps one helper per process; each test's application gets its own. */
    static void resetSingleton(Class<?> type, String field) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed; it must be static,
        // since set(null, ...) names no instance.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Clears DBHelper's static "_instance" so the next getInstance builds a helper on this test's
     * application.
     */
    static void resetDb() throws Exception {
        resetSingleton(DBHelper.class, "_instance");
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (replies arrive on the main thread). */
    static void await(Condition c) throws InterruptedException {
        // Gives up after 15 seconds without failing, so callers must assert the condition
        // themselves.
        long end = System.currentTimeMillis() + 15000;
        while (!c.met() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Runs once more after the loop, so work posted by the last reply is done before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }
}
