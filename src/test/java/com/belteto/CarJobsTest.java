/*
 * Robolectric tests of the car side: the car list and its empty or failed states, the car detail
 * with its address lookup and 30-second refresh, the live map's marker and info window, the video
 * link and the engine on/off command. A shadow Geocoder answers with whatever address a test sets
 * and records whether it was called on the main thread. Tests move time forward on the main looper
 * with idleFor and wait for background AsyncTask work through Fleet. They read the server's state
 * back through Fleet.post to confirm what the app sent.
 */
package com.belteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarJobsTest.AddressGeocoder.class)
public class CarJobsTest extends Fleet {

    /** The host's geocoder, answering the address a test sets. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Defaults to no addresses; the detail test sets one before it opens the screen.
         */
        static List<Address> answer = Collections.emptyList();
        /**
         * A sticky flag: once any lookup runs on the main looper it stays true, so one assertion
         * covers every lookup in the test.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Compares the calling thread's looper with the main one.
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return answer;
        }
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_car);
    }

    /** Taps a row of the car list and waits for the car detail's first load. */
    private static View openCar(MainActivity activity, int row) throws Exception {
        list(activity).getChildAt(row).performClick();
        // Waiting on the detail's own progress bar makes sure its first load has finished before
        // callers read its fields.
        Fleet.waitGone(activity, R.id.progressBar_carView);
        // Returns the container, so callers search inside the fragment now shown.
        return activity.findViewById(R.id.container);
    }

    private static void after30s() {
        // Moves the main looper's clock forward 30 seconds, which fires any refresh posted for
        // that delay without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void carListShowsTheRoleCarsAndTheFabReloadsIt() throws Exception {
        MainActivity activity = Fleet.open("team", "a");
        assertEquals("Vehículos", activity.getSupportActionBar().getTitle());
        // Team a has two cars in the test data.
        assertEquals(2, list(activity).getChildCount());
        View row = list(activity).getChildAt(0);
        assertEquals("T1|2026-12-01 10:00|1001|11", Fleet.text(row, R.id.item_car_plate) + "|" + Fleet.text(row, R.id.item_car_date)
                + "|" + Fleet.text(row, R.id.item_car_imeino) + "|" + Fleet.text(row, R.id.item_car_id));
        assertEquals(R.drawable.ic_car_sts_run, Fleet.icon(row, R.id.item_car_image));

        // Turning engine 1001 off on the server before the reload shows that the fab fetches the
        // list again.
        Fleet.post(R.string.ws_onoff, "imei", "1001", "opc", "off");
        activity.fab.performClick();
        Fleet.waitGone(activity, R.id.progressBar_car);
        assertEquals(R.drawable.ic_car_sts_off, Fleet.icon(list(activity).getChildAt(0), R.id.item_car_image));
    }

    @Test
    public void carListShowsNotCarForAnEmptyOrFailedAnswerAndTheFabLoadsItAgain() throws Exception {
        // Three activities reach the no-cars state in different ways: no cars for the role, a
        // reload that finds no team a, and a load while the server is stopped.
        MainActivity empty = Fleet.open("team", "nobody");
        MainActivity shown = Fleet.open("team", "a");
        RecyclerView.Adapter<?> rows = list(shown).getAdapter();
        server.stop();
        MainActivity failed = Fleet.open("team", "a");
        // open has already waited for the failed load to end, so restarting the server here does
        // not rescue that screen.
        server = Fleet.start("stubs/server/fleet.json"); // a fleet without team a
        shown.fab.performClick();
        Fleet.waitGone(shown, R.id.progressBar_car);
        // The empty reload hides the list but leaves its two adapter items.
        assertEquals(2, rows.getItemCount()); // the reload leaves the shown rows alone
        for (MainActivity activity : new MainActivity[]{empty, failed, shown}) {
            assertEquals("No hay vehículos", Fleet.text(activity.getWindow().getDecorView(), R.id.textView_car_not_text));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_car_not_car).getVisibility());
            // The list is INVISIBLE, not GONE, in all three cases.
            assertEquals(View.INVISIBLE, list(activity).getVisibility());
        }
        server.stop();
        server = Fleet.start(Fleet.DATA);
        // empty is left out; with the test data back, the failed and shown screens each load two
        // rows on a fab click.
        for (MainActivity activity : new MainActivity[]{failed, shown}) {
            activity.fab.performClick();
            Fleet.waitGone(activity, R.id.progressBar_car);
            assertEquals(2, list(activity).getChildCount());
        }
    }

    @Test
    public void carDetailShowsSpeedDateAddressAndReloadsEvery30s() throws Exception {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Av. Arequipa 100");
        address.setCountryName("Perú");
        // Set before opening, so the detail's first lookup returns this address.
        AddressGeocoder.answer = Collections.singletonList(address);
        MainActivity activity = Fleet.open("team", "a");
        View detail = openCar(activity, 0);
        assertEquals("T1", activity.getSupportActionBar().getTitle());
        assertEquals("40", Fleet.text(detail, R.id.text_car_view_speed));
        assertEquals("2026-12-01 10:00", Fleet.text(detail, R.id.text_car_view_date));
        // The address line and the country are joined by a newline.
        assertEquals("Av. Arequipa 100\nPerú", Fleet.text(detail, R.id.text_car_view_lastAddress));
        assertTrue(detail.findViewById(R.id.button_car_view_liveMap).isEnabled());
        assertTrue(detail.findViewById(R.id.button_car_view_on_off).isEnabled());
        // The geocoder lookup must have run off the main thread.
        assertFalse(AddressGeocoder.askedOnMainThread);

        // Turning the engine on at the server and then moving time forward 30 seconds lets the
        // detail's timed refresh show the on icon.
        Fleet.post(R.string.ws_onoff, "imei", "1001", "opc", "on");
        after30s();
        final View view = detail;
        Fleet.waitUntil(() -> Fleet.icon(view, R.id.imageView_car_view) == R.drawable.ic_car_sts_on);
    }

    @Test
    public void carDetailLoadsAgainAfterAFailedLoadAndWhenLeftDuringALoad() throws Exception {
        final MainActivity activity = Fleet.open("team", "a");
        // The detail's first load runs with the server stopped; after the restart the fab alone
        // must load it.
        server.stop();
        View detail = openCar(activity, 0);
        server = Fleet.start(Fleet.DATA);
        activity.fab.performClick();
        Fleet.waitUntil(() -> "40".equals(Fleet.text(activity.findViewById(R.id.container), R.id.text_car_view_speed)));

        // The second load is started and the map opened before that load ends; popping back must
        // still show the speed, so the detail has loaded again on return.
        activity.fab.performClick(); // the user opens the map while this load runs, then comes back
        detail.findViewById(R.id.button_car_view_liveMap).performClick();
        // executePendingTransactions commits the map fragment, and settle lets the pending load
        // end while the detail is away.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fleet.settle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Fleet.waitUntil(() -> "40".equals(Fleet.text(activity.findViewById(R.id.container), R.id.text_car_view_speed)));
    }

    @Test
    public void liveMapShowsTheMarkerAndInfoWindowAndFollowsTheServer() throws Exception {
        MainActivity activity = Fleet.open("team", "a");
        openCar(activity, 0).findViewById(R.id.button_car_view_liveMap).performClick();
        // idle runs the fragment transaction and the map work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapView);
        // The marker icon combines the running state with the northeast heading.
        assertEquals(R.drawable.icon_run_ne, markerIcon(map));
        // The info window's fields are checked as one joined string, with the heading given in
        // Spanish.
        assertEquals("T1|40.0 Km/h|2026-12-01 10:00|50.0|-12.5|-77.25|Noreste", Fleet.text(map, R.id.tv_placa) + "|"
                + Fleet.text(map, R.id.tv_speed) + "|" + Fleet.text(map, R.id.tv_date) + "|" + Fleet.text(map, R.id.tv_fuel) + "|"
                + Fleet.text(map, R.id.tv_lat) + "|" + Fleet.text(map, R.id.tv_lng) + "|" + Fleet.text(map, R.id.tv_direct));

        // The stopped server makes one 30-second poll fail; after the restart, the next poll must
        // update the marker.
        server.stop(); // one poll fails, the next one follows the server again
        after30s();
        Fleet.settle();
        server = Fleet.start(Fleet.DATA);
        Fleet.post(R.string.ws_onoff, "imei", "1001", "opc", "on");
        after30s();
        Fleet.waitUntil(() -> markerIcon(map) == R.drawable.icon_on_ne);
        // The map still holds two children after the failed and the later poll.
        assertEquals(2, map.getChildCount());

        // A task blocking AsyncTask's serial executor until released keeps the next poll queued
        // behind it, so the back press lands while that poll is pending.
        CountDownLatch hold = new CountDownLatch(1); // the user leaves the map while a poll runs
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        after30s();
        activity.getSupportFragmentManager().popBackStackImmediate();
        hold.countDown();
        Fleet.settle();
        // The title is the plate again, showing the detail screen is back after the late poll
        // completes.
        assertEquals("T1", activity.getSupportActionBar().getTitle());
    }

    /**
     * Returns the resource id of the first ImageView child's drawable, or 0 when the map has none.
     */
    private static int markerIcon(ViewGroup map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) return shadowOf(((ImageView) map.getChildAt(i)).getDrawable()).getCreatedFromResId();
        }
        return 0;
    }

    @Test
    public void videoOpensTheCarUrlOnlyWhenTheCarHasVideo() throws Exception {
        MainActivity activity = Fleet.open("team", "a");
        // Car 0 has a video URL in the test data, so the button starts a VIEW intent on it.
        openCar(activity, 0).findViewById(R.id.button_car_view_video).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("rtsp://localhost/t1", video.getDataString());

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Back on the list, the test waits for its reload before opening the second car, whose
        // video button must be disabled.
        Fleet.waitGone(activity, R.id.progressBar_car);
        assertFalse(openCar(activity, 1).findViewById(R.id.button_car_view_video).isEnabled());
    }

    @Test
    public void onOffSendsTheCommandAndTheServerReportsTheNewEngine() throws Exception {
        final MainActivity activity = Fleet.open("team", "a");
        openCar(activity, 0).findViewById(R.id.button_car_view_on_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Encendido / Apagado", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.button_on_off_off).performClick();
        // Waits for the snackbar to exist, since the command's answer arrives from a background
        // task.
        Fleet.waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Se a apagado el motor", Fleet.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // Reading latlon for imei 1001 confirms the server recorded engine 0.
        assertEquals("0", Fleet.post(R.string.ws_latlon, "imei", "1001").getJSONArray("gps").getJSONObject(0).getString("engine"));
    }

    @Test
    public void onOffReportsAFailedCommandSendsTheNextAndLetsTheUserLeave() throws Exception {
        final MainActivity activity = Fleet.open("team", "a");
        openCar(activity, 0).findViewById(R.id.button_car_view_on_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped the off command fails, and the failure snackbar shows.
        server.stop();
        activity.findViewById(R.id.button_on_off_off).performClick();
        Fleet.waitUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("No se a apagado el motor", Fleet.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));

        server = Fleet.start(Fleet.DATA);
        activity.findViewById(R.id.button_on_off_off).performClick();
        // settle waits for the queued command before the server is read.
        Fleet.settle();
        assertEquals("0", Fleet.post(R.string.ws_latlon, "imei", "1001").getJSONArray("gps").getJSONObject(0).getString("engine"));
        activity.findViewById(R.id.button_on_off_on).performClick();
        // Leaving before the answer still lets the on command reach the server, which then reports
        // engine 1.
        activity.getSupportFragmentManager().popBackStackImmediate(); // before the answer comes
        Fleet.settle();
        assertEquals("1", Fleet.post(R.string.ws_latlon, "imei", "1001").getJSONArray("gps").getJSONObject(0).getString("engine"));
    }

    @Test
    public void infoWindowScreenShowsItsFields() {
        // setup runs create, start and resume; the test checks only that the layout has the plate
        // and heading fields.
        InfoWindows screen = Robolectric.buildActivity(InfoWindows.class).setup().get();
        assertNotNull(screen.findViewById(R.id.tv_placa));
        assertNotNull(screen.findViewById(R.id.tv_direct));
    }
}
