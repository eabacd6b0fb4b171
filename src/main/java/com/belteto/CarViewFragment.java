/*
 * Shows one vehicle's latest reported state (plate, engine icon, speed, report time and last
 * street address) and refreshes it by posting the IMEI to a server endpoint. The reply is parsed
 * on a background thread and applied to the views on the UI thread. onCreate copies the factory's
 * arguments into fields, and onCreateView wires the views and starts the first fetch. While the
 * fragment is resumed, a Handler re-posts a runnable every 30 seconds and the activity's floating
 * button forces a fetch; onPause sets flags that end the loop and cancels the pending task.
 * mAuthTask and isBusy stop a second fetch from starting while one is pending, and the last parsed
 * reply is handed to the map and on/off screens.
 */
package com.belteto;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.belteto.container.CarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarViewFragment extends Fragment {
    /**
     * Pending fetch: set by attemptCarView and cleared by onPostExecute or onPause. attemptCarView
     * will not start another task while it is non-null.
     */
    private CarViewTask mAuthTask = null;
    private static final String ARG_IMEINO = "imeino";
    private static final String ARG_PLATE = "plate";
    private static final String ARG_ENGINE = "engine";
    private static final String ARG_CARID = "carid";

    private String mImei;
    private String mPlate;
    private String mEngine;
    private String mCarId;

    private TextView car_view_plate;
    private TextView car_view_last_address;
    private TextView car_view_speed;
    private TextView car_view_date;
    private ImageView imageView_car_view;
    private Button tracking_Button;
    private Button video_Button;
    private Button on_off_Button;
    private TextView text_l;
    private TextView text_s;

    /**
     * Opened by the video button, and replaced by the server-supplied address whenever a reply has
     * its video flag equal to "1".
     */
    private String url_video = "https://open.ivideon.com/embed/v2/?server=YOUR_SERVER_ID&amp;camera=0&amp;width=&amp;height=&amp;lang=es";

    private Httppostaux postCarView;
    private String URL_connectCarView;

    private ProgressBar progressCar;
    /**
     * isStart is false until the first fetch begins; later fetches show a snackbar instead of
     * hiding the fields. isBusy is true while a task runs or the fragment is paused, so timer
     * ticks skip fetching. stop ends the timer's self-rescheduling.
     */
    private boolean isStart = false;
    private boolean isBusy = false;
    private boolean stop = false;

    private OnFragmentInteractionListener mListener;

    /**
     * Last parsed reply. It is written in doInBackground on the worker thread and read by
     * onPostExecute and the button listeners on the UI thread.
     */
    private CarView dato_car_view;

    /**
     * Bound to the thread that constructs the fragment, so delayed runnables run there and may
     * touch views.
     */
    private final Handler handler = new Handler();

    public CarViewFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the argument bundle rather than fields so that they survive the fragment
     * being recreated, which only calls the empty constructor.
     */
    public static CarViewFragment newInstance(String imeino, String plate, String engine, String carId) {
        CarViewFragment fragment = new CarViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMEINO, imeino);
        args.putString(ARG_PLATE, plate);
        args.putString(ARG_ENGINE, engine);
        args.putString(ARG_CARID, carId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, so the plate text is null and no engine
        // icon is chosen below.
        if (getArguments() != null) {
            mImei = getArguments().getString(ARG_IMEINO);
            mPlate = getArguments().getString(ARG_PLATE);
            mEngine = getArguments().getString(ARG_ENGINE);
            mCarId = getArguments().getString(ARG_CARID);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_view, container, false);

        progressCar = rootView.findViewById(R.id.progressBar_carView);
        // The endpoint is the host resource followed by the path resource, over HTTPS.
        URL_connectCarView = "https://" + getString(R.string.server) + getString(R.string.ws_latlon);
        postCarView = new Httppostaux();
        car_view_date = rootView.findViewById(R.id.text_car_view_date);
        car_view_speed = rootView.findViewById(R.id.text_car_view_speed);
        car_view_last_address = rootView.findViewById(R.id.text_car_view_lastAddress);
        text_l = rootView.findViewById(R.id.car_view_lastAddress);
        text_s = rootView.findViewById(R.id.car_view_speed);

        car_view_plate = rootView.findViewById(R.id.text_car_view_plate);
        car_view_plate.setText(mPlate);
        imageView_car_view = rootView.findViewById(R.id.imageView_car_view);
        // Engine codes "0", "1" and "2" select the off, on and running icons; for example "2"
        // shows the running icon. Any other value, including null, keeps the layout's default
        // image.
        if ("0".equals(mEngine))
            imageView_car_view.setImageResource(R.drawable.ic_car_sts_off);
        else if ("1".equals(mEngine))
            imageView_car_view.setImageResource(R.drawable.ic_car_sts_on);
        else if ("2".equals(mEngine))
            imageView_car_view.setImageResource(R.drawable.ic_car_sts_run);

        tracking_Button = rootView.findViewById(R.id.button_car_view_liveMap);
        tracking_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the most recently fetched values to the map screen. Adding the
                // transaction to the back stack under "carView" makes Back return here.
                Fragment fragment = MapsFragment.newInstance(mImei, dato_car_view.getPlate(), dato_car_view.getLatitude(), dato_car_view.getLongitude(),dato_car_view.getDate(),dato_car_view.getEngine(),dato_car_view.getSpeed(),dato_car_view.getFuel(),dato_car_view.getSdirect());
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                tx.replace(R.id.container, fragment);
                tx.addToBackStack("carView");
                tx.commit();
            }
        });
        video_Button = rootView.findViewById(R.id.button_car_view_video);
        video_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url_video));
                // Lets whichever installed app handles the URI show the current url_video.
                getActivity().startActivity(intent);

            }

        });
        on_off_Button = rootView.findViewById(R.id.button_car_view_on_off);
        on_off_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same hand-off as the tracking button, but it opens the on/off screen.
                Fragment fragment = OnOffFragment.newInstance(mImei, dato_car_view.getPlate(), dato_car_view.getLatitude(), dato_car_view.getLongitude(),dato_car_view.getDate(),dato_car_view.getEngine(),dato_car_view.getSpeed(),dato_car_view.getFuel(),dato_car_view.getSdirect());
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                tx.replace(R.id.container, fragment);
                tx.addToBackStack("carView");
                tx.commit();
            }
        });

        // The first fetch starts as soon as the view exists; the timer started in onResume handles
        // later ones after 30 seconds.
        attemptCarView();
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
        // Both casts assume the host is MainActivity with a support action bar. The title is set
        // to the plate on every resume.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(mPlate);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.fab.setVisibility(View.VISIBLE);
        // The floating button is rebound on each resume so that it refreshes this vehicle at once.
        mainActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCarView();
            }
        });
        // Undoes the flags set in onPause before the timer chain restarts.
        stop = false;
        isBusy = false;
        startHandler();

    }

    @Override
    public void onPause() {
        super.onPause();
        // An AsyncTask cancelled here gets onCancelled rather than onPostExecute, so mAuthTask is
        // cleared here to let a fresh task start on resume. A tick that is already posted still
        // fires once, but because isBusy and stop are both true it neither fetches nor
        // reschedules.
        stop = true;
        isBusy = true;
        if (mAuthTask != null)
            mAuthTask.cancel(true);
        mAuthTask = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any task started after the last pause, for example one started from the floating
        // button.
        if (mAuthTask != null)
            mAuthTask.cancel(true);

    }

    /**
     * Does nothing while a task is pending, so timer ticks and button taps that arrive during a
     * fetch are dropped rather than queued.
     */
    private void attemptCarView() {
        if (mAuthTask == null) {
            mAuthTask = new CarViewTask(mImei);
            mAuthTask.execute();
        }
    }

    // Polls the server every 30 seconds until paused
    public void startHandler() {
        // Each tick runs 30000 ms after it is posted. It skips the fetch while isBusy is set but
        // still schedules the next tick unless stop is set.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isBusy)
                    callAsyncTask();

                if (!stop)
                    startHandler();
            }
        }, 30000);
    }

    private void callAsyncTask() {
        attemptCarView();
    }

    /**
     * The three steps run in order. onPreExecute runs on the UI thread and snapshots the shown
     * date. doInBackground posts and parses, returning "ok" when success is 1, "err" for any other
     * success value, and null for an empty reply or a JSON error. onPostExecute applies the result
     * on the UI thread.
     */
    class CarViewTask extends AsyncTask<String, String, String> {


        /**
         * Stays -1 unless the reply supplies a value.
         */
        int success = -1;


        private final String mImeino;
        private String mShownDate, mAddress;
        private Geocoder gc;

        CarViewTask(String imeino) {
            mImeino = imeino;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Set before the background work begins, so timer ticks skip fetching until
            // onPostExecute clears it.
            isBusy = true;
            // The date is copied on the UI thread so that doInBackground can compare against it
            // without reading views off the main thread.
            mShownDate = car_view_date.getText().toString();
            gc = new Geocoder(getContext(), Locale.getDefault());
            // The first run hides speed, date and their labels behind the progress bar. Later runs
            // keep the old values visible and only announce the update.
            if (isStart && getView() != null) {
                Snackbar.make(getView(), getString(R.string.update_list) + " " + getString(R.string.snackBar_carView) + " " + mPlate, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                isStart = true;
                progressCar.setVisibility(View.VISIBLE);
                car_view_last_address.setText(R.string.update_list);
                car_view_speed.setVisibility(View.INVISIBLE);
                car_view_date.setVisibility(View.INVISIBLE);
                text_l.setVisibility(View.INVISIBLE);
                text_s.setVisibility(View.INVISIBLE);
            }

        }


        @Override
        protected String doInBackground(String... args) {

            ArrayList<NameValuePair> postParametCarView = new ArrayList<NameValuePair>();
            postParametCarView.add(new BasicNameValuePair("imei", mImeino));
            // The reply is read as a JSON array whose first object holds "success" and a "gps"
            // array.
            JSONArray jdata = postCarView.getserverdata(postParametCarView, URL_connectCarView);
            if (jdata != null && jdata.length() > 0) {
                JSONObject json_data; //create a object
                try {
                    json_data = jdata.getJSONObject(0);
                    success = json_data.getInt("success");

                    JSONArray json_gps = json_data.getJSONArray("gps");
                    // Only the first GPS entry is used.
                    json_data = json_gps.getJSONObject(0);

                    // Each getter throws JSONException when its key is missing or of the wrong
                    // type; the catch below then makes the task return null.
                    dato_car_view = new CarView(mImei, mPlate,
                            json_data.getString("receivetime"),
                            json_data.getString("engine"),
                            json_data.getInt("speed"),
                            json_data.getDouble("latitude"),
                            json_data.getDouble("longitude"),
                            json_data.getInt("fuel"),
                            json_data.getString("sdirect"),
                            json_data.getString("video"),
                            json_data.getString("url_video"));

                    Double lat = dato_car_view.getLatitude();
                    Double lon = dato_car_view.getLongitude();

                    // Reverse geocoding runs only when the report time differs from the one on
                    // screen, so an unchanged report costs no lookup and mAddress stays null.
                    if (!mShownDate.equals(dato_car_view.getDate())) {
                        try {
                            // An IOException from the geocoder leaves mAddress null, so the
                            // previously shown address stays.
                            List<Address> addresses = gc.getFromLocation(lat, lon, 1);
                            StringBuilder sb = new StringBuilder();
                            if (addresses.size() > 0) {
                                Address address = addresses.get(0);
                                // Joins every address line with newlines and appends the country
                                // name; for example, two lines give "line0\nline1\nCountry".
                                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                                    sb.append(address.getAddressLine(i)).append("\n");
                                sb.append(address.getCountryName());
                                mAddress = sb.toString();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // dato_car_view has already been replaced at this point even when the reply
                    // reports failure.
                    if (success == 1)//success
                        return "ok";
                    else //failed
                        return "err";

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
            Log.e("CarView", "onPostExecute=" + result);

            // Any result other than "ok" only hides the progress bar and leaves the previous
            // values on screen.
            if ("ok".equals(result)) {

                progressCar.setVisibility(View.INVISIBLE);


                car_view_speed.setText(String.valueOf(dato_car_view.getSpeed()));
                text_l.setVisibility(View.VISIBLE);
                text_s.setVisibility(View.VISIBLE);
                car_view_speed.setVisibility(View.VISIBLE);

                car_view_date.setVisibility(View.VISIBLE);

                // Uses the same code-to-icon mapping as onCreateView, now driven by the server's
                // value.
                if (dato_car_view.getEngine().equals("0"))
                    imageView_car_view.setImageResource(R.drawable.ic_car_sts_off);
                else if (dato_car_view.getEngine().equals("1"))
                    imageView_car_view.setImageResource(R.drawable.ic_car_sts_on);
                else if (dato_car_view.getEngine().equals("2"))
                    imageView_car_view.setImageResource(R.drawable.ic_car_sts_run);

                // Date and address change together only when the report time changed, which is the
                // same condition that triggered geocoding in doInBackground.
                if (!car_view_date.getText().toString().equals(dato_car_view.getDate())) {
                    car_view_date.setText(dato_car_view.getDate());
                    if (mAddress != null)
                        car_view_last_address.setText(mAddress);
                }
                // The video button stays disabled unless this reply's video flag is "1".
                video_Button.setEnabled(false);
                if (dato_car_view.getVideo().equals("1")) {
                    video_Button.setEnabled(true);
                    url_video = dato_car_view.getUrl_video();
                }
                tracking_Button.setEnabled(true);
                on_off_Button.setEnabled(true);

            } else {
                progressCar.setVisibility(View.INVISIBLE);

            }
            // Clearing both fields allows the next timer tick or button tap to start a new fetch.
            mAuthTask = null;
            isBusy = false;
        }


    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
