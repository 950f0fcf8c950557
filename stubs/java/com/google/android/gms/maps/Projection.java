// Stand-in for Google Play services (maps): converts between coordinates and screen
// pixels at the map's zoom, 256 pixels for the whole world at zoom 0, doubling with each level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final double pixelsPerDegree;

    Projection(float zoom) {
        pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * pixelsPerDegree),
                (int) Math.round(-location.latitude * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / pixelsPerDegree, point.x / pixelsPerDegree);
    }
}
