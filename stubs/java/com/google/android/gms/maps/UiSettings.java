// Stand-in for Google Play services' UiSettings (not available here): the map's controls, which
// the stand-in map does not draw, so the flags are taken and not kept.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
