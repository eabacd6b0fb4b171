/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
