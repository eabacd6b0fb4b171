/*
 * Robolectric unit tests of three rules, run without the fleet server. They check MapsFragment's
 * Spanish heading names and its icon choice by engine state and heading, and AdapterCar's row icon
 * for each engine value. They also check that Httppostaux returns null for an unreachable host or
 * a non-array answer, and the exact form body it posts.
 */
package com.belteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;

import com.belteto.adapter.AdapterCar;
import com.belteto.container.Car;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import library.Httppostaux;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Eight compass headings, then an empty string whose Spanish name is ERROR and whose icon is
     * the plain one without a heading.
     */
    private static final String[] HEADINGS = {"North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest", ""};

    @Test
    public void mapNamesHeadingsInSpanishAndPicksTheIconByEngineAndHeading() {
        MapsFragment map = new MapsFragment();
        String[] names = new String[HEADINGS.length];
        for (int i = 0; i < HEADINGS.length; i++) names[i] = map.CardinalesSP(HEADINGS[i]);
        // Comparing lists gives a whole-array diff on failure.
        assertEquals(Arrays.asList("Norte", "Noreste", "Este", "Sureste", "Sur", "Suroeste", "Oeste", "Noroeste", "ERROR"), Arrays.asList(names));

        // Rows are engine values 0, 1 and 2 (off, on, run); columns follow HEADINGS, and the last
        // column is the icon without a heading.
        int[][] icons = {
                {R.drawable.icon_off_n, R.drawable.icon_off_ne, R.drawable.icon_off_e, R.drawable.icon_off_se, R.drawable.icon_off_s,
                        R.drawable.icon_off_sw, R.drawable.icon_off_w, R.drawable.icon_off_nw, R.drawable.icon_off},
                {R.drawable.icon_on_n, R.drawable.icon_on_ne, R.drawable.icon_on_e, R.drawable.icon_on_se, R.drawable.icon_on_s,
                        R.drawable.icon_on_sw, R.drawable.icon_on_w, R.drawable.icon_on_nw, R.drawable.icon_on},
                {R.drawable.icon_run_n, R.drawable.icon_run_ne, R.drawable.icon_run_e, R.drawable.icon_run_se, R.drawable.icon_run_s,
                        R.drawable.icon_run_sw, R.drawable.icon_run_w, R.drawable.icon_run_nw, R.drawable.icon_run}};
        for (int engine = 0; engine < 3; engine++) {
            for (int i = 0; i < HEADINGS.length; i++) {
                // The message joins engine and heading, e.g. 1Northeast, to name the failing cell;
                // the third argument is 0 in every case.
                assertEquals(engine + HEADINGS[i], icons[engine][i], map.IconChange(HEADINGS[i], String.valueOf(engine), 0).resourceId);
            }
        }
    }

    @Test
    public void carRowShowsTheIconOfItsEngine() {
        int[] icons = {R.drawable.ic_car_sts_off, R.drawable.ic_car_sts_on, R.drawable.ic_car_sts_run};
        ArrayList<Car> cars = new ArrayList<Car>();
        // Each car's third constructor argument is its engine value as a string.
        for (int engine = 0; engine < 3; engine++) cars.add(new Car("P" + engine, "d", String.valueOf(engine), "i", "1"));
        AdapterCar adapter = new AdapterCar(cars);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int engine = 0; engine < 3; engine++) {
            // A fresh holder for each car; the FrameLayout parent supplies the context for
            // inflation.
            AdapterCar.CarViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, engine);
            // Engine values 0, 1 and 2 map to the off, on and run icons.
            assertEquals(icons[engine], Fleet.icon(holder.itemView, R.id.item_car_image));
        }
    }

    @Test
    public void postAnswersNullWhenTheServerIsUnreachableOrAnswersNoJsonArray() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null value must be sent as the bare name, and the space in a b must become a plus.
        params.add(new BasicNameValuePair("role", null));
        params.add(new BasicNameValuePair("rolevalue", "a b"));
        // Plain http to the configured server address, where this test starts no server, so the
        // connection fails and null comes back.
        String unreachable = "http://" + RuntimeEnvironment.getApplication().getString(R.string.server) + "/ws_listcar";
        assertNull(new Httppostaux().getserverdata(params, unreachable));

        final String[] body = new String[1];
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the request body byte by byte to capture exactly what was posted.
            for (int b; (b = in.read()) >= 0; ) read.write(b);
            body[0] = read.toString("UTF-8");
            // Answers 200 with a two-byte JSON object, which is not a JSONArray, so getserverdata
            // returns null.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            assertNull(new Httppostaux().getserverdata(params, "http://localhost:" + server.getAddress().getPort() + "/"));
            // The pairs are joined by &, the null-valued name stands alone and the space is
            // encoded as +.
            assertEquals("role&rolevalue=a+b", body[0]);
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
