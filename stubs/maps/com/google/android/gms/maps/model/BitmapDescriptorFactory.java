/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
