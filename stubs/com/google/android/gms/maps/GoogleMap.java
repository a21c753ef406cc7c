// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera it is given, shows each
// marker as a small view with its icon inside the MapView, and passes taps on to the listeners.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView vista;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    LatLng objetivo = new LatLng(0, 0);
    float zoom;
    boolean myLocationEnabled;

    GoogleMap(MapView vista) {
        this.vista = vista;
    }

    /**
     * Only stores the flag; the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Moves the camera at once, with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        objetivo = update.objetivo;
        zoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        final ImageView icono = new ImageView(vista.getContext());
        if (options.getIcon() != null) icono.setImageResource(options.getIcon().recurso);
        icono.setContentDescription(options.getTitle());
        final Marker marker = new Marker(options, icono);
        icono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
                }
            }
        });
        vista.marcadores.addView(icono);
        return marker;
    }

    public void clear() {
        vista.marcadores.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void tocarMapa() {
        // Reports the camera target, not the tapped point that a real map gives.
        if (mapClickListener != null) mapClickListener.onMapClick(objetivo);
    }
}
