// Stand-in for Google Play services (maps): keeps the map's markers, camera, zoom limit,
// UI settings and marker-click listener; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private float maxZoom = 21f;
    private OnMarkerClickListener onMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Moves the camera at once, unlike Google Maps, which animates there over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        // A bounds update keeps the old zoom, whereas Google Maps picks a zoom that fits the
        // bounds.
        if (update.zoom != null) {
            zoom = Math.min(update.zoom, maxZoom);
        }
    }

    public void setMaxZoomPreference(float maxZoom) {
        this.maxZoom = maxZoom;
        zoom = Math.min(zoom, maxZoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The listener is stored but never called, since no marker can be tapped here.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Projection getProjection() {
        return new Projection(zoom);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
