// Stand-in for Google Play services (common): connection result codes. Play services need
// the Play services app on a device, so they don't run here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
