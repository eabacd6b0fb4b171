/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
