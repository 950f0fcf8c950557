// Stand-in for Google Play services (maps): a marker kept by the map stand-in.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean visible = true;

    /**
     * The icon in the options is dropped, unlike Google Maps, which draws it.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
