/*
 * Stand-in for Google Play services maps (its renderer lives in the Play services app, which no registry
 * serves): only the members MapsFragment calls, shown plainly in a FrameLayout.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to load: the stand-in map needs no renderer. */
    public static void initialize(Context context) {
    }
}
