/*
 * Runs on an IntentService worker thread to fetch an alarm total and the latest alarm id for a
 * role from the alarm web service, store that id locally and notify the user. onHandleIntent makes
 * the request, saves lastNew into the Alert record with id 1 through AlertRepo, then acts on the
 * intent's action: ping notifies with the total, snooze replaces the notification with a
 * done-snoozing message, and dismiss only removes it. issueNotification fills the shared builder
 * field, waits the timer delay on the worker thread, then posts under notification id 1, the same
 * id the snooze and dismiss branches cancel.
 */
package com.belteto;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belteto.data.model.Alert;
import com.belteto.data.repo.AlertRepo;

import java.util.ArrayList;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class AlertService extends IntentService {
    /**
     * IntentService handles one intent at a time, so these fields hold only the values of the
     * request being handled.
     */
    private String mMessage, mRole, mRoleValue;
    private Bitmap bitmap;
    private Alert alert;
    private Httppostaux postAlarmAll;
    private String URL_connectAlarmAll, mTotal, mLastNew;
    private int mMillis;
    private NotificationManager mNotificationManager;
    /**
     * Shared between the two issueNotification overloads: the first fills it, and startTimer
     * passes it to the second, which posts it.
     */
    NotificationCompat.Builder builder;

    public AlertService() {
        // The string is the name given to the service's worker thread.
        super("com.belteto");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        mRole = intent.getStringExtra("com.belteto.EXTRA_ROLE");
        mRoleValue = intent.getStringExtra("com.belteto.EXTRA_ROLEVALUE");
        URL_connectAlarmAll = "https://" + getString(R.string.server) + getString(R.string.ws_alarmAll);
        postAlarmAll = new Httppostaux();
        // Reset for each intent so values from an earlier request do not carry over; they stay
        // null when the reply is missing or parsing fails.
        mTotal = mLastNew = null;
        ArrayList<NameValuePair> postParametAlarmAll = new ArrayList<NameValuePair>();
        postParametAlarmAll.add(new BasicNameValuePair("role", mRole));
        postParametAlarmAll.add(new BasicNameValuePair("rolevalue", mRoleValue));
        JSONArray jdata = postAlarmAll.getserverdata(postParametAlarmAll, URL_connectAlarmAll);
        // Both values come from the first object of the reply; a JSONException leaves any value
        // not yet read as null.
        if (jdata != null && jdata.length() > 0) {
            try {
                JSONObject json_data = jdata.getJSONObject(0);
                json_data.getInt("success");
                mTotal = json_data.getString("total");
                mLastNew = json_data.getString("lastNew");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        alert = new Alert();
        AlertRepo alertRepo = new AlertRepo();
        // Every update targets the record with id 1.
        alert.setId(1);
        // Only store the last alarm id when the server returned one
        if (mLastNew != null) {
            alert.setLastNew(Integer.parseInt(mLastNew));
            alertRepo.update(alert);
        }
        mMessage = intent.getStringExtra("com.belteto.EXTRA_MESSAGE");
        // Delay before the notification is posted, defaulting to 10000 ms when the extra is
        // absent.
        mMillis = intent.getIntExtra("com.belteto.EXTRA_TIMER", 10000);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String action = intent.getAction();
        // Each intent sent here needs an action; one of the three below selects the branch and any
        // other action does nothing.
        if(action.equals("com.belteto.ACTION_PING")) {
            // A ping posts nothing when the server gave no total.
            if (mTotal != null)
                issueNotification(intent, mTotal);
        } else if(action.equals("com.belteto.ACTION_SNOOZE")) {
            // Snooze removes the current notification, then posts the done-snoozing text after the
            // same timer delay.
            nm.cancel(1);
            Log.d("PingMe", getString(R.string.snoozing));
            issueNotification(intent, getString(R.string.done_snoozing));
        } else if(action.equals("com.belteto.ACTION_DISMISS")) {
            nm.cancel(1);
        }
    }

    private void issueNotification(Intent i, String message){
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent dismissIntent = new Intent(this, AlertService.class);
        dismissIntent.setAction("com.belteto.ACTION_DISMISS");
        // The dismiss button sends ACTION_DISMISS back to this service, which then cancels
        // notification 1.
        PendingIntent piDismiss = PendingIntent.getService(this, 0, dismissIntent, 0);

        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_car)
                .setContentTitle(getString(R.string.notification))
                .setContentText(getString(R.string.aler_msg_start_1) + " " + message + " " + getString(R.string.aler_msg_end_1))
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.aler_msg_start_2) + " " + message + " " + getString(R.string.aler_msg_end_2)))
                .addAction(R.drawable.ic_stat_dismiss, getString(R.string.dismiss), piDismiss);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, ResultActivity.class);
        // The activity receives the long message as an extra; FLAG_UPDATE_CURRENT below replaces
        // the extras of a matching pending intent, so the latest message is the one shown.
        resultIntent.putExtra("com.belteto.EXTRA_MESSAGE", getString(R.string.aler_msg_start_2) + " " + message + " " + getString(R.string.aler_msg_end_2));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);
        // Posting waits for the delay and blocks this worker thread, so later intents queue until
        // it finishes.
        startTimer(mMillis);
    }

    private void issueNotification(NotificationCompat.Builder builder){
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each post replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, builder.build());
    }

    private void startTimer(int millis) {
        try {
            // An interruption is only logged; the notification is still posted right after.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.d("PingMe", getString(R.string.sleep_error));
        }
        issueNotification(builder);
    }
}
