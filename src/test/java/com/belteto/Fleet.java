package com.belteto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import fleet.FleetServer;

/** Test helpers: the fleet stand-in where R.string.server points, and waiting for background work. */
public final class Fleet {
    private Fleet() {
    }

    public static FleetServer start(String dataFile) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server);
        return new FleetServer(Integer.parseInt(server.substring(server.indexOf(':') + 1)), new File(dataFile));
    }

    /** Runs the main looper until the condition holds (AsyncTask work runs on real threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
