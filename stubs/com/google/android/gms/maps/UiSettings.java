// Stand-in for Google Maps' UiSettings: keeps the setting, draws no controls.
package com.google.android.gms.maps;

public class UiSettings {

    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
