/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private InfoWindowAdapter adapter;
    private View infoWindow;
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Shows the marker's icon in the middle of the map, where the camera follows it. */
    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(mapView.getContext());
        if (options.getIcon() != null) icon.setImageResource(options.getIcon().resourceId);
        mapView.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(icon, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        return marker[0];
    }

    private void showInfoWindow(Marker marker) {
        if (adapter == null) return;
        View view = adapter.getInfoWindow(marker);
        if (view == null) view = adapter.getInfoContents(marker);
        mapView.removeView(infoWindow);
        infoWindow = view;
        if (view != null) mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        position = update.position;
    }

    /**
     * Sets the position at once, unlike Google Maps, which animates the camera there; here nothing
     * on screen moves.
     */
    public void animateCamera(CameraUpdate update) {
        position = update.position;
    }

    /**
     * Ignores the type, unlike Google Maps, where it changes the tiles drawn.
     */
    public void setMapType(int type) {
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
