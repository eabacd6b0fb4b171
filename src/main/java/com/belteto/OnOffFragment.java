/*
 * Shows one vehicle's stored status (plate, date, speed and an engine-state icon) and lets the
 * user send an on or off command for it to a server. newInstance packs the values into the
 * arguments Bundle, onCreate unpacks them into fields, and onCreateView fills the views and wires
 * the two buttons to attemptOnOff. attemptOnOff starts an OnOffTask only when none is running; the
 * task posts the IMEI and option on a background thread, then clears mAuthTask and reports the
 * outcome in a Snackbar. onResume retitles the action bar and hides the host activity's floating
 * button.
 */
package com.belteto;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnOffFragment extends Fragment {
    private static final String ARG_IMEINO = "imeino";
    private static final String ARG_PLATE = "plate";
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_DATE = "date";
    private static final String ARG_ENGINE = "engine";
    private static final String ARG_SPEED = "speed";
    private static final String ARG_FUEL = "fuel";
    private static final String ARG_SDIRECT = "sdirect";

    private String imeino;
    private String plate;
    private Double latitude;
    private Double longitude;
    private String date;
    private String engine;
    private int speed;
    private int fuel;
    private String sdirect;

    /**
     * Non-null while a command is in flight; attemptOnOff checks it to drop extra presses, and
     * onPostExecute sets it back to null.
     */
    private OnOffTask mAuthTask = null;

    // Fragment
    private OnFragmentInteractionListener mListener;
    // XML
    private String URL_connectOnOff;
    private Httppostaux postOnOff;

    private ProgressBar progressCar;

    private TextView on_off_plate;
    private TextView on_off_date;
    private TextView on_off_last_address;
    private TextView on_off_speed;
    private ImageView imageView_on_off;

    private TextView text_l;
    private TextView text_s;

    public OnOffFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided vehicle data.
     * @return A new instance of fragment OnOffFragment.
     */
    public static OnOffFragment newInstance(
            String imeino, String plate, Double latitude, Double longitude, String date,
            String engine, int speed, int fuel, String sdirect) {
        OnOffFragment fragment = new OnOffFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMEINO, imeino);
        args.putString(ARG_PLATE, plate);
        // latitude and longitude are Double objects unboxed by putDouble, so passing null for
        // either throws NullPointerException here.
        args.putDouble(ARG_LATITUDE, latitude);
        args.putDouble(ARG_LONGITUDE, longitude);
        args.putString(ARG_DATE, date);
        args.putString(ARG_ENGINE, engine);
        args.putInt(ARG_SPEED, speed);
        args.putInt(ARG_FUEL, fuel);
        args.putString(ARG_SDIRECT, sdirect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null strings and coordinates, zero
        // speed and fuel.
        if (getArguments() != null) {
            imeino = getArguments().getString(ARG_IMEINO);
            plate = getArguments().getString(ARG_PLATE);
            latitude = getArguments().getDouble(ARG_LATITUDE);
            longitude = getArguments().getDouble(ARG_LONGITUDE);
            date = getArguments().getString(ARG_DATE);
            engine = getArguments().getString(ARG_ENGINE);
            speed = getArguments().getInt(ARG_SPEED);
            fuel = getArguments().getInt(ARG_FUEL);
            sdirect = getArguments().getString(ARG_SDIRECT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_on_off, container, false);
        // XML
        progressCar = rootView.findViewById(R.id.progressBar_on_off);

        URL_connectOnOff = "https://" + getString(R.string.server) + getString(R.string.ws_onoff);
        postOnOff = new Httppostaux();

        on_off_plate = rootView.findViewById(R.id.text_on_off_plate);
        on_off_date = rootView.findViewById(R.id.text_on_off_date);
        on_off_speed = rootView.findViewById(R.id.text_on_off_speed);

        text_s = rootView.findViewById(R.id.on_off_speed);

        on_off_plate.setText(plate);
        on_off_date.setText(date);
        on_off_speed.setText(String.valueOf(speed));

        imageView_on_off = rootView.findViewById(R.id.imageView_on_off);
        // Engine codes "0", "1" and "2" pick the off, on and run icons; calling equals on the
        // literal keeps a null engine from throwing, and any other value leaves the layout's
        // default image.
        if("0".equals(engine)){imageView_on_off.setImageResource(R.drawable.ic_car_sts_off);}
        else if("1".equals(engine)){imageView_on_off.setImageResource(R.drawable.ic_car_sts_on);}
        else if("2".equals(engine)){imageView_on_off.setImageResource(R.drawable.ic_car_sts_run);}
        // Sent OnOff OFF command
        Button off_Button = rootView.findViewById(R.id.button_on_off_off);
        off_Button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sends the IMEI taken from the arguments with "off" as the option.
                attemptOnOff(imeino, "off");
            }
        });
        // Sent OnOff ON command
        Button onButton = rootView.findViewById(R.id.button_on_off_on);
        onButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                attemptOnOff(imeino, "on");
            }
        });
        return rootView;
    }

    /**
     * Forwards only when a listener is set; onDetach clears it so nothing reaches a detached
     * activity.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Edit TitleBar */
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.button_on_off));
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.fab.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback for passing interactions in this fragment on to the
     * hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Presses made while a task runs are ignored, not queued, so at most one request is in flight.
     */
    private void attemptOnOff(String imeino, String option) {
        if (mAuthTask != null) {
            return;
        }
        // A new task is built per command because an AsyncTask instance can be executed only once.
        mAuthTask = new OnOffTask(imeino, option);
        mAuthTask.execute();
    }

    class OnOffTask extends AsyncTask<String, String, String> {
        private final String mImeino;
        private final String mOption;
        /**
         * Stays -1 unless the reply is parsed; doInBackground bases its return value on it.
         */
        int success=-1;

        OnOffTask(String imeino, String option) {
            mImeino = imeino;
            mOption = option;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown only when the fragment still has a view.
            if(getView() != null) {
                progressCar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The server receives two form fields: "imei" with the device number and "opc" with
            // "on" or "off".
            ArrayList<NameValuePair> postParametOnOff = new ArrayList<NameValuePair>();
            postParametOnOff.add(new BasicNameValuePair("imei", mImeino));
            postParametOnOff.add(new BasicNameValuePair("opc", mOption));
            // Runs off the UI thread, so the blocking network call does not freeze the screen.
            JSONArray jdata = postOnOff.getserverdata(postParametOnOff, URL_connectOnOff);
            // Returns "ok" when the first object's success is 1, "err" for any other integer, and
            // null when the reply is null or empty or the object has no integer success field.
            if (jdata!=null && jdata.length() > 0) {
                JSONObject json_data; // create a JSONobject and we will fill that object with the
                // value of JSONArray
                try {
                    json_data = jdata.getJSONObject(0);
                    success = json_data.getInt("success");
                    if (success == 1) return "ok";
                    else return "err";
                } catch(JSONException e){
                    e.printStackTrace();
                }
            } else {
                Log.e("JSON  " ,"ERROR");
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("OnOff", "onPostExecute="+result);
            // Runs on the UI thread; clearing mAuthTask lets the next button press start a new
            // command.
            progressCar.setVisibility(View.INVISIBLE);
            mAuthTask = null;
            // The message prefix depends only on whether result is "ok", so "err" and null read
            // the same; for example, "ok" with option "on" gives "Se a " + the on label + " " +
            // the snackbar suffix.
            if (getView() != null)
                Snackbar.make(getView(), ("ok".equals(result) ? "Se a " : "No se a ")+("on".equals(mOption) ? getString(R.string.text_on_off_on) : getString(R.string.text_on_off_off))+" "+getString(R.string.snackBar_on_off)+"", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
        }
    }
}
