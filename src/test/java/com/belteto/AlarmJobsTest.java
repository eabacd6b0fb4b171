/*
 * Robolectric tests of the alarm side. They cover the all-alarms list reached from the drawer, its
 * empty-answer state and reload button, the AlertService notification run from the ping that
 * MainActivity starts, and the notification screen's snooze and dismiss buttons. Each test runs
 * against the fleet server that Fleet starts before it, and can restart that server on another
 * data file to change what the app reads.
 */
package com.belteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belteto.data.repo.AlertRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends Fleet {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notification id 1 in this manager is the slot that every service run here checks.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static MainActivity openAlarms(String role, String roleValue) throws Exception {
        // Opens the car screen first, then picks the all-alarms drawer item and waits for its
        // progress bar to hide, so the list has finished loading.
        MainActivity activity = Fleet.open(role, roleValue);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_alarm_all, 0);
        Fleet.waitGone(activity, R.id.progressBar_alarm_all);
        return activity;
    }

    /** Runs the service for the intent the app started it with; a short timer stands for the wait. */
    private Notification runService(Intent intent) throws Exception {
        intent.putExtra("com.belteto.EXTRA_TIMER", 10);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(AlertService.class, intent).create().startCommand(0, 1);
        // Polls for notification 1 until Fleet.waitUntil's ten-second limit runs out, then returns
        // it.
        Fleet.waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
        return shadowOf(notifications).getNotification(1);
    }

    private static String text(Notification notification) {
        // Reads the notification's body text; a notification without body text makes this throw.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmListShowsTheRoleAlarmsAndTheFabReloadsIt() throws Exception {
        MainActivity activity = openAlarms("team", "a");
        assertEquals("Alarmas", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_alarm_all);
        // Team a has two alarms in the test data file.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        // The first row's five text fields are joined by bars into one assertion, so a mismatch
        // shows all of them together.
        assertEquals("Motor apagado|01/12 09:00|2026-12-01 09:00:00|1002|T2", Fleet.text(row, R.id.item_alarm_alarmtext) + "|"
                + Fleet.text(row, R.id.item_alarm_date) + "|" + Fleet.text(row, R.id.item_alarm_date_sf) + "|"
                + Fleet.text(row, R.id.item_alarm_imeino) + "|" + Fleet.text(row, R.id.item_alarm_plate));

        activity.fab.performClick();
        // The progress bar is visible right after the click, which shows the fab starts a new
        // load.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_alarm_all).getVisibility());
        Fleet.waitGone(activity, R.id.progressBar_alarm_all);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void alarmListShowsNotAlarmForAnEmptyAnswerAndTheFabLoadsItAgain() throws Exception {
        MainActivity activity = openAlarms("team", "a");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_alarm_all);
        RecyclerView.Adapter<?> rows = list.getAdapter();
        server.stop();
        // With no team a in this data file, the next load comes back empty.
        server = Fleet.start("stubs/server/fleet.json"); // a fleet without team a
        activity.fab.performClick();
        Fleet.waitGone(activity, R.id.progressBar_alarm_all);
        // The adapter keeps its two items while the empty message and icon show.
        assertEquals(2, rows.getItemCount()); // the reload leaves the shown rows alone
        assertEquals("No hay alarmas", Fleet.text(activity.getWindow().getDecorView(), R.id.textView_alarmAll_not_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_alarmAll_not_alarm).getVisibility());

        server.stop();
        // Restoring the test data lets the same fab click bring the list back, visible with two
        // rows.
        server = Fleet.start(Fleet.DATA);
        activity.fab.performClick();
        Fleet.waitGone(activity, R.id.progressBar_alarm_all);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void startedServiceNotifiesTheTotalAndStoresLastNew() throws Exception {
        MainActivity activity = Fleet.open("team", "a");
        // The ping that MainActivity started in onCreate is replayed into the service here.
        Intent ping = shadowOf(activity).getNextStartedService();
        assertEquals("Tiene 2 alarmas nuevas", text(runService(ping)));
        // After the run, the service has left lastNew 7 in alert row 1.
        assertEquals(7, new AlertRepo().get(1).getLastNew());
    }

    @Test
    public void notificationScreenShowsTheMessageSnoozesAndDismisses() throws Exception {
        Intent intent = new Intent(app, ResultActivity.class).putExtra("com.belteto.EXTRA_MESSAGE", "Se registraron 2 alarmas");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        View message = screen.findViewById(R.id.result_message);
        assertEquals("Se registraron 2 alarmas", Fleet.text(message.getRootView(), R.id.result_message));
        // The message view's parent holds the buttons; the test uses child 1 to snooze and child 2
        // to dismiss, by their position in that layout.
        ViewGroup buttons = (ViewGroup) message.getParent();

        buttons.getChildAt(1).performClick();
        assertEquals("Tiene aún alarmas nuevas", text(runService(shadowOf(screen).getNextStartedService())));

        buttons.getChildAt(2).performClick();
        Intent dismiss = shadowOf(screen).getNextStartedService();
        // Calls onHandleIntent directly, so the notification is already removed when the assertion
        // runs.
        Robolectric.buildService(AlertService.class, dismiss).create().get().onHandleIntent(dismiss);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
