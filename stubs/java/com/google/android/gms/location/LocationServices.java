// Stand-in for Google Play services (location): hands location work on to Android's
// LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static final Object API = new Object();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
