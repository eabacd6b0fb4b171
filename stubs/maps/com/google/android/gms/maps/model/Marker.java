/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final View icon;
    private final Runnable showInfoWindow;

    public Marker(View icon, Runnable showInfoWindow) {
        this.icon = icon;
        this.showInfoWindow = showInfoWindow;
    }

    public void remove() {
        ((ViewGroup) icon.getParent()).removeView(icon);
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
