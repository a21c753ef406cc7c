// Stand-in for Google Maps' Marker: its view is the icon that GoogleMap put in the MapView, and
// the info window is that view shown as selected.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {

    private final MarkerOptions options;
    private final View vista;

    public Marker(MarkerOptions options, View vista) {
        this.options = options;
        this.vista = vista;
    }

    public void showInfoWindow() {
        vista.setSelected(true);
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
