package com.belteto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fleet.FleetServer;
import library.Httppostaux;

/**
 * Test helpers: the fleet stand-in where R.string.server points (on the test data for each test of a
 * subclass), the app's start, and waiting for its work.
 */
public abstract class Fleet {
    public static final String DATA = "src/test/resources/fleet-test.json";
    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        server = start(DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static FleetServer start(String dataFile) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server);
        return new FleetServer(Integer.parseInt(server.substring(server.indexOf(':') + 1)), new File(dataFile));
    }

    /** Opens MainActivity with the role extras and waits for its car list to load. */
    public static MainActivity open(String role, String roleValue) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.belteto.EXTRA_ROLE", role)
                .putExtra("com.belteto.EXTRA_ROLEVALUE", roleValue);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitGone(activity, R.id.progressBar_car);
        return activity;
    }

    /** Runs the main looper until the condition holds (AsyncTask work runs on real threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the AsyncTasks started so far to end, then runs what they handed to the main looper. */
    public static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the view (a screen's progress bar) is no longer shown. */
    public static void waitGone(final MainActivity activity, final int id) throws Exception {
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() != View.VISIBLE);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Asks the fleet server directly, as the app does, and returns the answer's object. */
    public static JSONObject post(int ws, String... pairs) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        String url = "https://" + RuntimeEnvironment.getApplication().getString(R.string.server)
                + RuntimeEnvironment.getApplication().getString(ws);
        return new Httppostaux().getserverdata(params, url).getJSONObject(0);
    }
}
