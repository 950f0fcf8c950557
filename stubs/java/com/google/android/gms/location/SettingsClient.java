// Stand-in for Google Play services (location): the settings check, whose result the app
// does not read; LocationManager itself reports whether GPS is on.
package com.google.android.gms.location;

public class SettingsClient {
    public void checkLocationSettings(LocationSettingsRequest request) {
    }
}
