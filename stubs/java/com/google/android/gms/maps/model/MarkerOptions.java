// Stand-in for Google Play services' MarkerOptions (not available here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Alpha and anchor are ignored; markers draw as fixed dots.
     */
    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
