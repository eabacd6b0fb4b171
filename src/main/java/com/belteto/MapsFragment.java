/*
 * Shows one vehicle as a marker on a Google map and refreshes it by asking a server for its latest
 * position every 30 seconds. newInstance packs the first reading into the arguments, onCreate
 * unpacks them, and onCreateView copies them into the current-value fields and requests the map
 * asynchronously. onMapReady then places the first marker and installs an info window that reads
 * those fields. onResume starts a Handler loop that runs a LatLon AsyncTask; its background step
 * parses the reply into the new* fields, and onPostExecute copies them into the current fields on
 * the main thread before UpdateMap redraws. onPause sets stop and isBusy and removes the pending
 * callback so the loop ends, and every MapView lifecycle call is passed on so the embedded map
 * keeps in step.
 */
package com.belteto;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Bundle keys shared by newInstance and onCreate; a value is only read back if both use the
     * same key.
     */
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
     * Zoom read from the camera just before a redraw, so a refresh keeps whatever zoom the user
     * chose.
     */
    float zoom_;
    /**
     * Replaced by a new Marker on every refresh, so references held elsewhere go stale after
     * UpdateMap.
     */
    public Marker marker;

    private String placa_;
    private String team_;
    private String imei_;
    private String user_;
    private String simno_;
    private String carid_;
    private String cardate_;


    /**
     * Current values, which the info window and the icon read; each has a new* partner that the
     * background task writes and onPostExecute copies in on the main thread.
     */
    private double lat_ = 0;
    private double lon_ = 0;
    private double newLat = 0;
    private double newLon = 0;
    private float fuel_ = 0;
    private float newFuel = 0;
    private float speed_ = 0;
    private float newSpeed = 0;
    private String engine_ = "0";
    private String newEngine = "0";
    private String sdirect_ = "";
    private String newSdirect = "";
    private String alarm_ = "";
    private String newAlarm = "";
    private String date_ = "";
    private String newDate = "";
    /**
     * isBusy makes a timer tick skip the request while a LatLon task is running; stop keeps the
     * runnable from scheduling the next tick.
     */
    private boolean isBusy = false;
    private boolean stop = false;
    /**
     * Holds the most recently posted runnable, which is the one the removeCallbacks calls can
     * cancel.
     */
    private Runnable runnable;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * polling runnables run on that thread.
     */
    private final Handler handler = new Handler();


    private OnFragmentInteractionListener mListener;

    /**
     * Bundle.putDouble takes a primitive double, so a null latitude or longitude throws
     * NullPointerException while unboxing here.
     */
    public static MapsFragment newInstance(String imeino, String plate, Double latitude, Double longitude, String date, String engine, int speed, int fuel, String sdirect) {
        MapsFragment fragment = new MapsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_IMEINO, imeino);
        arguments.putString(ARG_PLATE, plate);
        arguments.putDouble(ARG_LATITUDE, latitude);
        arguments.putDouble(ARG_LONGITUDE, longitude);
        arguments.putString(ARG_DATE, date);
        arguments.putString(ARG_ENGINE, engine);
        arguments.putInt(ARG_SPEED, speed);
        arguments.putInt(ARG_FUEL, fuel);
        arguments.putString(ARG_SDIRECT, sdirect);
        // Arguments are kept by the framework and handed back when the fragment is recreated,
        // which is why the values travel this way rather than through the constructor.
        fragment.setArguments(arguments);



        return fragment;
    }

    public MapsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null or 0, and the unboxing of latitude in
        // onCreateView then throws.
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

    private Httppostaux post;
    private String URL_connectLatLon;

    MapView mMapView;
    GoogleMap mMap;
    public LatLng latLng;
    private BitmapDescriptor icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getString needs an attached context, so the endpoint is built here rather than in a
        // field initializer.
        URL_connectLatLon = "https://" + getString(R.string.server) + getString(R.string.ws_latlon);
        post = new Httppostaux();
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // Copies the arguments into the fields that polling overwrites, leaving the original
        // arguments untouched.
        lat_ = latitude;
        lon_ = longitude;
        placa_ = plate;
        imei_ = imeino;
        sdirect_ = sdirect;
        date_ = date;
        speed_ = speed;
        fuel_ = fuel;
        engine_ = engine;

        // Initializes the Maps SDK so that BitmapDescriptorFactory can be used when the icons are
        // built.
        MapsInitializer.initialize(getContext());
        mMapView = rootView.findViewById(R.id.mapView);
        // MapView needs its lifecycle passed on by hand, starting with onCreate and the saved
        // state.
        mMapView.onCreate(savedInstanceState);

        // onMapReady runs later on the main thread; until it does, mMap and marker are null.
        mMapView.getMapAsync(this);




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
        // Cancels the pending tick so that no poll fires after the fragment leaves its activity.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop keeps an already running tick from scheduling another, isBusy keeps it from
        // starting a request, and removeCallbacks drops the tick that is waiting.
        isBusy = true;
        stop = true;
        handler.removeCallbacks(runnable);
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        mMapView.onDestroy();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own camera and map state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Casts the host to MainActivity, which throws ClassCastException if the fragment sits in
        // any other activity; the floating button is hidden while the map is shown.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.fab.setVisibility(View.INVISIBLE);
        // Flags are reset before startHandler, so the first poll after resuming runs 30 seconds
        // later.
        stop = false;
        isBusy = false;
        startHandler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        //create marker and Update Info
        mMap = googleMap;
        // Position comes from the lat_/lon_ copies and the icon from the argument fields; at this
        // point both hold the same values.
        latLng = new LatLng(lat_, lon_);
        marker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(IconChange(sdirect, engine, speed)));
        // The adapter is installed before showInfoWindow, so the first window already uses the
        // custom layout.
        InfoUpdate(mMap);
        marker.showInfoWindow();
        // For zooming automatically to the location of currect car
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_, lon_), 15));
        // MAPTYPE.Normal
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void setUpMap(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_, lon_), 14));

        InfoUpdate(mMap);
    }

    /**
     * The adapter reads the fields when a window is drawn, not when it is installed, so calling
     * showInfoWindow again after the fields change shows the new values. Because getInfoWindow
     * returns null, the map keeps its default frame and asks getInfoContents for the body.
     */
    private void InfoUpdate(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // A new view is inflated for each window that is drawn; the parent is null because
                // the map places the view itself.
                View v = getActivity().getLayoutInflater().inflate(R.layout.info_windows_layout, null);
                TextView tvPlaca = v.findViewById(R.id.tv_placa);
                TextView tvSpeed = v.findViewById(R.id.tv_speed);
                TextView tvDate = v.findViewById(R.id.tv_date);
                TextView tvFuel = v.findViewById(R.id.tv_fuel);
                TextView tvLat = v.findViewById(R.id.tv_lat);
                TextView tvLng = v.findViewById(R.id.tv_lng);
                TextView tvDirect = v.findViewById(R.id.tv_direct);
                TextView tvNomDirect = v.findViewById(R.id.nom_direct);
                // Called only for its effect on the Cardinales_SP field, which is checked below;
                // for example "Northeast" sets "Noreste", and an unknown value sets "ERROR", which
                // hides both direction views.
                CardinalesSP(sdirect_);
                tvPlaca.setText(placa_);
                // speed_ is a float, so a reading of 45 is shown as "45.0 Km/h"; fuel also prints
                // with ".0".
                tvSpeed.setText(speed_ + " Km/h");
                tvDate.setText(date_);
                tvFuel.setText(String.valueOf(fuel_));
                tvLat.setText(String.valueOf(lat_));
                tvLng.setText(String.valueOf(lon_));
                if (Cardinales_SP.equals("ERROR")) {
                    tvDirect.setVisibility(View.INVISIBLE);
                    tvNomDirect.setVisibility(View.INVISIBLE);
                } else {
                    tvDirect.setVisibility(View.VISIBLE);
                    tvNomDirect.setVisibility(View.VISIBLE);
                    tvDirect.setText(Cardinales_SP);
                }
                return v;
            }
        });
    }

    /**
     * Builds the icon from the current fields, reads the zoom, then swaps the marker and moves the
     * camera. The marker is removed and added again rather than moved, because engine state or
     * heading may have changed its icon.
     */
    private void UpdateMap() {

        icon = IconChange(sdirect_, engine_, speed_);
        // The zoom must be read before the camera is animated, because the animation is given this
        // same value.
        CameraPosition pos = mMap.getCameraPosition();
        zoom_ = pos.zoom;
        marker.remove();
        marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat_, lon_))
                .icon(icon));
        marker.showInfoWindow();

        // Centres on the new position at the saved zoom, so a user who zoomed to 17 stays at 17
        // instead of going back to the starting 15.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_, lon_), zoom_));

        InfoUpdate(mMap);

    }

    /**
     * Holds the result of the last CardinalesSP call, which the info window reads right after
     * calling it.
     */
    String Cardinales_SP;

    /**
     * Maps the eight English compass names to Spanish by exact, case-sensitive match; anything
     * else gives "ERROR", and a null argument throws NullPointerException on equals.
     */
    public String CardinalesSP(String sdirect_) {
        if (sdirect_.equals("North")) {
            Cardinales_SP = "Norte";
        } else if (sdirect_.equals("Northeast")) {
            Cardinales_SP = "Noreste";
        } else if (sdirect_.equals("East")) {
            Cardinales_SP = "Este";
        } else if (sdirect_.equals("Southeast")) {
            Cardinales_SP = "Sureste";
        } else if (sdirect_.equals("South")) {
            Cardinales_SP = "Sur";
        } else if (sdirect_.equals("Southwest")) {
            Cardinales_SP = "Suroeste";
        } else if (sdirect_.equals("West")) {
            Cardinales_SP = "Oeste";
        } else if (sdirect_.equals("Northwest")) {
            Cardinales_SP = "Noroeste";
        } else {
            Cardinales_SP = "ERROR";
        }

        return Cardinales_SP;
    }

    /**
     * engine_ picks the icon set ("0" off, "1" on, "2" run) and the heading picks the variant
     * within it, so "2" with "West" gives icon_run_w. A heading outside the eight names gives the
     * set's plain icon. For any other engine value no branch runs and the method returns whatever
     * the icon field already held, which is null if no icon has been built yet. The result is also
     * stored in the icon field.
     */
    public BitmapDescriptor IconChange(String sdirect_, String engine_, float speed_) {

        if (engine_.equals("0")) {

            if (sdirect_.equals("North")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_n);
            } else if (sdirect_.equals("Northeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_ne);
            } else if (sdirect_.equals("East")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_e);
            } else if (sdirect_.equals("Southeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_se);
            } else if (sdirect_.equals("South")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_s);
            } else if (sdirect_.equals("Southwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_sw);
            } else if (sdirect_.equals("West")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_w);
            } else if (sdirect_.equals("Northwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off_nw);
            } else {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_off);
            }


        } else if (engine_.equals("1")) {

            if (sdirect_.equals("North")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_n);
            } else if (sdirect_.equals("Northeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_ne);
            } else if (sdirect_.equals("East")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_e);
            } else if (sdirect_.equals("Southeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_se);
            } else if (sdirect_.equals("South")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_s);
            } else if (sdirect_.equals("Southwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_sw);
            } else if (sdirect_.equals("West")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_w);
            } else if (sdirect_.equals("Northwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on_nw);
            } else {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_on);
            }

        } else if (engine_.equals("2")) {

            if (sdirect_.equals("North")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_n);
            } else if (sdirect_.equals("Northeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_ne);
            } else if (sdirect_.equals("East")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_e);
            } else if (sdirect_.equals("Southeast")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_se);
            } else if (sdirect_.equals("South")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_s);
            } else if (sdirect_.equals("Southwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_sw);
            } else if (sdirect_.equals("West")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_w);
            } else if (sdirect_.equals("Northwest")) {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run_nw);
            } else {
                icon = BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_run);
            }

        }
        return icon;
    }

    /**
     * Each run posts a new Runnable 30000 ms later, so the loop is a chain of one-shot callbacks
     * and not a repeating timer. The field is replaced each time so that removeCallbacks targets
     * the tick that is waiting, and the chain ends at the first run that finds stop set.
     */
    public void startHandler() {
        runnable = new Runnable() {
            public void run() {
                // Skipping here while a request is in flight keeps two LatLon tasks from racing to
                // write the new* fields.
                if (!isBusy)
                    callAsyncTask();
                if (!stop)
                    startHandler();
            }
        };
        handler.postDelayed(runnable, 30000);
    }

    private void callAsyncTask() {
        // imei_ arrives in doInBackground as par[0].
        new LatLon().execute(imei_);
    }


    /**
     * Fetches the latest reading for one IMEI in the background and commits it to the map on the
     * main thread; the new* fields are the hand-off between the two threads.
     */
    class LatLon extends AsyncTask<String, String, String> {
        String imei;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... par) {
            // Marks the fragment busy until onPostExecute clears the flag.
            isBusy = true;
            imei = par[0];
            ArrayList<NameValuePair> postParametLatLon = new ArrayList<NameValuePair>();
            postParametLatLon.add(new BasicNameValuePair("imei", imei));

            //getting the data from url
            JSONArray jdata = post.getserverdata(postParametLatLon, URL_connectLatLon);

            // A null or empty reply is only logged; returning null means onPostExecute changes
            // nothing.
            if (jdata != null && jdata.length() > 0) {
                try {
                    // Expects an array whose first object holds success, alarm and a gps array,
                    // whose own first object holds latitude, longitude, sdirect, speed,
                    // receivetime, fuel and engine. A missing key throws JSONException, which is
                    // caught, and null is returned.
                    JSONObject json_pos = jdata.getJSONObject(0); //read 1 json row
                    int success = json_pos.getInt("success");
                    JSONArray gps = json_pos.getJSONArray("gps");
                    JSONObject json_gps = gps.getJSONObject(0); //read 1 json row
                    // load the string to the valiables

                    newAlarm = json_pos.getString("alarm");
                    newLat = json_gps.getDouble("latitude");
                    newLon = json_gps.getDouble("longitude");
                    newSdirect = json_gps.getString("sdirect");
                    newSpeed = json_gps.getInt("speed");
                    newDate = json_gps.getString("receivetime");
                    newFuel = json_gps.getInt("fuel");
                    newEngine = json_gps.getString("engine");
                    // The new* fields are written even when success is not 1, but only "ok" makes
                    // onPostExecute copy them into the shown values.
                    if (success == 1) {
                        return "ok";
                    } else {
                        return "err";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("JSON  ", "ERROR");

            }
            return null;
        }

        protected void onPostExecute(String result) {
            // getView() is null once the view is destroyed, so this keeps a late reply from
            // touching a map that no longer exists.
            if ("ok".equals(result) && getView() != null) {
                lat_ = newLat;
                lon_ = newLon;
                sdirect_ = newSdirect;
                speed_ = newSpeed;
                date_ = newDate;
                fuel_ = newFuel;
                engine_ = newEngine;
                alarm_ = newAlarm;
                UpdateMap();

            }
            // Cleared whatever the result, so a failed or rejected request does not block later
            // ticks.
            isBusy = false;

        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
