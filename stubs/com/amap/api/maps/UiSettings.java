// Stand-in for the AMap SDK's UiSettings: takes the on-map control settings; the stand-in MapView draws no controls, so they change nothing.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
