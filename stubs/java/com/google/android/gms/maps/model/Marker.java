// Stand-in for Google Play services' Marker (not available here): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;
    private LatLng mPosition;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * No redraw is asked for, so the dot moves only at the next repaint.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }


    public void remove() {
        mMap.removeMarker(this);
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }
}
