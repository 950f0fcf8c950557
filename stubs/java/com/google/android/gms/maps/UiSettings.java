// Stand-in for Google Play services (maps): the map's gesture and control flags.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * The flags are only stored and never read, so unlike Google Maps no gesture or control
     * changes.
     */
    private boolean zoomControlsEnabled, rotateGesturesEnabled, scrollGesturesEnabled, tiltGesturesEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
