/*
 * Shows the alarms returned by a web service as a vertical list, filtered by a role and a role
 * value passed in through the fragment arguments. newInstance stores that pair in a Bundle,
 * onCreate reads it back, and onCreateView sets up the views and starts the first load. Each load
 * runs an AlarmAllTask that posts the pair, parses the first JSON object of the reply into
 * AlarmAll items, then shows either the list or an empty-state text with two images. The mAuthTask
 * field holds the running task, so the floating action button set in onResume cannot start a
 * second load while one is in flight.
 */
package com.belteto;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belteto.adapter.AdapterAlarmAll;
import com.belteto.container.AlarmAll;

import java.util.ArrayList;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that lists all alarms.
 * Use the {@link AlarmFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlarmFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings or the role
     * values read back as null.
     */
    private static final String ARG_ROLE = "rol";
    private static final String ARG_ROLEVALUE = "rolvalue";

    private String mRole;
    private String mRoleValue;

    private OnFragmentInteractionListener mListener;
    private RecyclerView recView;
    /**
     * Backing list for the adapter; doInBackground assigns a freshly parsed list on the worker
     * thread, and onPostExecute, which AsyncTask runs after doInBackground returns, hands it to a
     * new adapter.
     */
    private ArrayList<AlarmAll> datos_AlarmAll;
    private Httppostaux postAlarmAll;
    private String URL_connectAlarmAll;
    private ProgressBar progressAlarmAll;
    private TextView textAlarmAll_not_text;
    private ImageView imgAlarmAll_not_alarm, imgAlarmAll_not_disturb;
    /**
     * Non-null while a load is in flight; attemptAlarmAll checks it to avoid overlapping loads,
     * and onPostExecute clears it.
     */
    private AlarmAllTask mAuthTask = null;

    public AlarmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param role Role field the server filters the cars by.
     * @param roleValue Value of that field.
     * @return A new instance of fragment AlarmFragment.
     */
    public static AlarmFragment newInstance(String role, String roleValue) {
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        // Arguments travel in the Bundle rather than through a constructor because the framework
        // recreates fragments with the empty constructor and restores their arguments.
        args.putString(ARG_ROLE, role);
        args.putString(ARG_ROLEVALUE, roleValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor instead of
        // newInstance; mRole and mRoleValue then stay null and are handed to the task that way.
        if (getArguments() != null) {
            mRole = getArguments().getString(ARG_ROLE);
            mRoleValue = getArguments().getString(ARG_ROLEVALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        progressAlarmAll = rootView.findViewById(R.id.progressBar_alarm_all);
        recView = rootView.findViewById(R.id.recycler_view_alarm_all);
        textAlarmAll_not_text = rootView.findViewById(R.id.textView_alarmAll_not_text);
        imgAlarmAll_not_alarm = rootView.findViewById(R.id.imageView_alarmAll_not_alarm);
        imgAlarmAll_not_disturb = rootView.findViewById(R.id.imageView_alarmAll_not_disturb);
        // The endpoint is built once per view from two string resources, the server host and the
        // service path, and reused by every reload of this view.
        URL_connectAlarmAll = "https://" + getString(R.string.server) + getString(R.string.ws_alarmAll);
        postAlarmAll = new Httppostaux();
        datos_AlarmAll = new ArrayList<AlarmAll>();
        // Start in the loading state: spinner shown, list and empty-state views hidden until
        // onPostExecute picks one of them.
        progressAlarmAll.setVisibility(View.VISIBLE);
        recView.setVisibility(View.INVISIBLE);
        textAlarmAll_not_text.setVisibility(View.INVISIBLE);
        imgAlarmAll_not_alarm.setVisibility(View.INVISIBLE);
        imgAlarmAll_not_disturb.setVisibility(View.INVISIBLE);
        recView.setHasFixedSize(true); // Let Recycler know the Adapter doesn't change size
        LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(llm);
        recView.addItemDecoration(new DividerItemDecoration(getContext(), null));
        // The first load starts here so the list fills without a button press; later reloads come
        // from the floating action button.
        attemptAlarmAll();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host to be an AppCompatActivity with a support action bar and, below, a
        // MainActivity exposing its fab field; otherwise the casts throw ClassCastException.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.nav_alarm_all);

        MainActivity main = (MainActivity) getActivity();
        FloatingActionButton fab = main.fab;
        fab.setVisibility(View.VISIBLE);
        // The listener is set again on each resume, replacing whatever another fragment put on the
        // shared button, so the button reloads whichever fragment resumed last.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptAlarmAll();
                // The snackbar is shown on every press, even when attemptAlarmAll skipped starting
                // a task because one was already running.
                Snackbar.make(view, getString(R.string.update_list)+" "+getString(R.string.nav_alarm_all), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the views are not
        // touched once the fragment is going away.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }

    private void attemptAlarmAll() {
        // A call while a task is running does nothing, so repeated taps during a load start no
        // extra requests.
        if (mAuthTask == null) {
            mAuthTask = new AlarmAllTask(mRole, mRoleValue);
            mAuthTask.execute();
        }
    }

    /**
     * Interaction callback for activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loader for the alarm list: onPreExecute and onPostExecute run on the UI thread and toggle
     * the fragment's views, while doInBackground does the network call and parsing. Its result is
     * "ok", "err" or null.
     */
    class AlarmAllTask extends AsyncTask<String, String, String> {
        /**
         * Server success flag; stays -1 when there is no reply or parsing fails before the flag is
         * read.
         */
        int success = -1;
        /**
         * Role values are captured when the task is built, so one request always uses the pair
         * current at that moment.
         */
        private final String mRole, mRoleValue;

        AlarmAllTask(String role, String roleValue) {
            mRole = role;
            mRoleValue = roleValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run returns to the loading state, hiding any earlier empty-state message; the
            // list keeps its visibility until onPostExecute.
            progressAlarmAll.setVisibility(View.VISIBLE);
            textAlarmAll_not_text.setVisibility(View.INVISIBLE);
            imgAlarmAll_not_alarm.setVisibility(View.INVISIBLE);
            imgAlarmAll_not_disturb.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> postParametAlarmAll = new ArrayList<NameValuePair>();
            postParametAlarmAll.add(new BasicNameValuePair("role", mRole));
            postParametAlarmAll.add(new BasicNameValuePair("rolevalue", mRoleValue));
            // Only the first element of the reply array is used; a null or empty array is logged
            // and gives a null result.
            JSONArray jdata = postAlarmAll.getserverdata(postParametAlarmAll, URL_connectAlarmAll);
            if (jdata != null && jdata.length() > 0) {
                try {
                    JSONObject json_data = jdata.getJSONObject(0);
                    // Example: a reply of [{"success":1,"alarmAll":[{...}]}] yields "ok" with one
                    // item, while success 0 yields "err" even though the items are parsed. A
                    // missing key throws JSONException, which is caught below and gives null.
                    success = json_data.getInt("success");
                    JSONArray alarmAll_ = json_data.getJSONArray("alarmAll");
                    datos_AlarmAll = new ArrayList<AlarmAll>();
                    for (int i = 0; i < alarmAll_.length(); i++) {
                        JSONObject json_alarmAll = alarmAll_.getJSONObject(i);
                        datos_AlarmAll.add(new AlarmAll(json_alarmAll.getString("alarmtext"), json_alarmAll.getString("imei"), json_alarmAll.getString("plate"), json_alarmAll.getString("date"), json_alarmAll.getString("date_sf")));
                    }
                    // Only a success value of exactly 1 counts as "ok".
                    return success == 1 ? "ok" : "err";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("JSON  ", "ERROR");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("AlarmList", "onPostExecute=" + result);
            // Every result other than "ok" (an "err" reply, a missing reply or a JSON error) shows
            // the same empty-state text and images.
            if ("ok".equals(result)) {
                AdapterAlarmAll adapterAlarmAll = new AdapterAlarmAll(datos_AlarmAll);
                recView.setAdapter(adapterAlarmAll);
                progressAlarmAll.setVisibility(View.INVISIBLE);
                recView.setVisibility(View.VISIBLE);
            } else {
                progressAlarmAll.setVisibility(View.INVISIBLE);
                recView.setVisibility(View.INVISIBLE);
                textAlarmAll_not_text.setText(getString(R.string.not_alarm));
                textAlarmAll_not_text.setVisibility(View.VISIBLE);
                imgAlarmAll_not_alarm.setVisibility(View.VISIBLE);
                imgAlarmAll_not_disturb.setVisibility(View.VISIBLE);
            }
            // Cleared last, so attemptAlarmAll can start a new load only after this one has
            // updated the views.
            mAuthTask = null;
        }
    }
}
