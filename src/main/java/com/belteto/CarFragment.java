/*
 * Lists the cars returned by a web service for a role and role value passed in through the
 * fragment arguments, and opens a detail view for a tapped car. newInstance stores the pair in a
 * Bundle, onCreate reads it back, and onCreateView sets up the list and starts the first load. A
 * ListCarTask posts the pair, parses the first JSON object of the reply into Car items, then
 * either attaches an adapter whose row click replaces this fragment with CarViewFragment or shows
 * an empty-state text with two images. The mAuthTask field marks a load in flight, so the shared
 * floating action button cannot start overlapping loads.
 */
package com.belteto;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.belteto.adapter.AdapterCar;
import com.belteto.container.Car;

import java.util.ArrayList;

import library.Httppostaux;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that lists the cars.
 * Use the {@link CarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CarFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same strings or the
     * role values come back null.
     */
    private static final String ARG_ROLE = "rol";
    private static final String ARG_ROLEVALUE = "rolvalue";

    private String mRole;
    private String mRoleValue;

    private OnFragmentInteractionListener mListener;
    /**
     * Backing list for the adapter; it is reassigned on the worker thread and read in
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    private ArrayList<Car> datos_listCar;
    private Httppostaux postListCar;
    private RecyclerView recView;
    private RecyclerView.ItemDecoration mDividerItemDecoration;
    private String URL_connectListCar;
    private ProgressBar progressCar;
    private TextView textCar_not_text;
    private ImageView imgCar_not_car, imgCar_not_disturb;
    /**
     * Non-null while a load runs; attemptListCar uses it as the guard, and onPostExecute and
     * onDetach clear it.
     */
    private ListCarTask mAuthTask = null;

    public CarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param role Role field the server filters the cars by.
     * @param roleValue Value of that field.
     * @return A new instance of fragment CarFragment.
     */
    public static CarFragment newInstance(String role, String roleValue) {
        CarFragment fragment = new CarFragment();
        Bundle args = new Bundle();
        // Arguments go through the Bundle because the framework recreates fragments with the empty
        // constructor and restores their arguments.
        args.putString(ARG_ROLE, role);
        args.putString(ARG_ROLEVALUE, roleValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mRole and mRoleValue stay null and are passed to the task as null.
        if (getArguments() != null) {
            mRole = getArguments().getString(ARG_ROLE);
            mRoleValue = getArguments().getString(ARG_ROLEVALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_car, container, false);
        progressCar = rootView.findViewById(R.id.progressBar_car);
        recView = rootView.findViewById(R.id.recycler_view_car);
        textCar_not_text = rootView.findViewById(R.id.textView_car_not_text);
        imgCar_not_car = rootView.findViewById(R.id.imageView_car_not_car);
        imgCar_not_disturb = rootView.findViewById(R.id.imageView_car_not_disturb);
        // Endpoint built from the server host and list-service path resources, reused by every
        // reload of this view.
        URL_connectListCar = "https://" + getString(R.string.server) + getString(R.string.ws_listcar);
        postListCar = new Httppostaux();
        datos_listCar = new ArrayList<Car>();
        // Only the spinner and list are set here; the empty-state views keep their layout
        // visibility until onPreExecute hides them.
        progressCar.setVisibility(View.VISIBLE);
        recView.setVisibility(View.INVISIBLE);
        recView.setHasFixedSize(true); // Let Recycler know the Adapter doesn't change size
        LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(llm);
        recView.addItemDecoration(new DividerItemDecoration(getContext(), null));
        // The first load starts as soon as the view exists; the floating action button triggers
        // later ones.
        attemptListCar();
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
        // onDetach runs after onDestroy, which has already cancelled a running task; clearing the
        // field lets attemptListCar start a new load if this instance is used again.
        mAuthTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires an AppCompatActivity host with a support action bar, and MainActivity for the
        // fab field; otherwise the casts throw ClassCastException.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.nav_car);

        MainActivity main = (MainActivity) getActivity();
        FloatingActionButton fab = main.fab;
        fab.setVisibility(View.VISIBLE);
        // Set again on every resume, so the shared button reloads whichever fragment resumed last.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptListCar();
                // The snackbar is shown even when a running load made attemptListCar do nothing.
                Snackbar.make(view, getString(R.string.update_list)+" "+getString(R.string.nav_car), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task gets onCancelled instead of onPostExecute, so it does not touch views
        // of a destroyed fragment.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }

    private void attemptListCar() {
        // A call while a task runs does nothing, so taps during a load start no extra request.
        if (mAuthTask == null) {
            mAuthTask = new ListCarTask(mRole, mRoleValue);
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
     * Loader for the car list: the view updates run on the UI thread, while the network call and
     * parsing run in doInBackground. The result is "ok", "err" or null.
     */
    class ListCarTask extends AsyncTask<String, String, String> {
        /**
         * Server success flag; stays -1 when there is no reply or parsing fails before the flag is
         * read.
         */
        int success = -1;
        private final String mRole, mRoleValue;

        ListCarTask(String role, String roleValue) {
            mRole = role;
            mRoleValue = roleValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run returns to the loading state and hides earlier empty-state views; the list
            // keeps its visibility until onPostExecute.
            progressCar.setVisibility(View.VISIBLE);
            textCar_not_text.setVisibility(View.INVISIBLE);
            imgCar_not_car.setVisibility(View.INVISIBLE);
            imgCar_not_disturb.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> postParametListCar = new ArrayList<NameValuePair>();
            postParametListCar.add(new BasicNameValuePair("role", mRole));
            postParametListCar.add(new BasicNameValuePair("rolevalue", mRoleValue));
            // Only the first element of the reply array is read; a null or empty array is logged
            // and gives a null result.
            JSONArray jdata = postListCar.getserverdata(postParametListCar, URL_connectListCar);
            if (jdata != null && jdata.length() > 0) {
                try {
                    JSONObject json_data = jdata.getJSONObject(0);
                    // Example: [{"success":1,"car":[{...},{...}]}] yields "ok" with two cars,
                    // while success 0 yields "err" although the cars are still parsed.
                    success = json_data.getInt("success");
                    JSONArray car_ = json_data.getJSONArray("car");
                    datos_listCar = new ArrayList<Car>();
                    for (int i = 0; i < car_.length(); i++) {
                        JSONObject json_car = car_.getJSONObject(i);
                        // Each car needs carplate, cardate, engine, imei and carid; a missing key
                        // throws JSONException, which is caught below, and the whole load returns
                        // null.
                        datos_listCar.add(new Car(json_car.getString("carplate"), json_car.getString("cardate"), json_car.getString("engine"), json_car.getString("imei"), json_car.getString("carid")));
                    }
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
            Log.e("CarList", "onPostExecute=" + result);
            // Every result other than "ok" shows the same empty-state text and images.
            if ("ok".equals(result)) {
                AdapterCar adapterCar = new AdapterCar(datos_listCar);
                // Row values are read from the tapped row's TextViews rather than from
                // datos_listCar, so the adapter's layout must fill item_car_imeino,
                // item_car_plate, item_car_engine and item_car_id; each cast expects getText to
                // return a String.
                adapterCar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tv_imeino = view.findViewById(R.id.item_car_imeino);
                        String _imeino = (String) tv_imeino.getText();

                        TextView tv_plate = view.findViewById(R.id.item_car_plate);
                        String _plate = (String) tv_plate.getText();

                        TextView tv_engine = view.findViewById(R.id.item_car_engine);
                        String _engine = (String) tv_engine.getText();

                        TextView tv_car_id = view.findViewById(R.id.item_car_id);
                        String _car_id = (String) tv_car_id.getText();

                        Fragment carViewFragment = CarViewFragment.newInstance(_imeino, _plate, _engine, _car_id);
                        // Replacing the container and adding the transaction to the back stack
                        // under "car" lets Back return here; the view is then rebuilt, and
                        // onCreateView starts a fresh load.
                        FragmentTransaction tx = getFragmentManager().beginTransaction();
                        tx.replace(R.id.container, carViewFragment);
                        tx.addToBackStack("car");
                        tx.commit();
                    }
                });
                recView.setAdapter(adapterCar);
                progressCar.setVisibility(View.INVISIBLE);
                recView.setVisibility(View.VISIBLE);
            } else {
                progressCar.setVisibility(View.INVISIBLE);
                recView.setVisibility(View.INVISIBLE);
                textCar_not_text.setText(getString(R.string.not_car));
                textCar_not_text.setVisibility(View.VISIBLE);
                imgCar_not_car.setVisibility(View.VISIBLE);
                imgCar_not_disturb.setVisibility(View.VISIBLE);
            }
            // Cleared after the views are updated, so the next attemptListCar call can start a new
            // load.
            mAuthTask = null;
        }
    }
}
