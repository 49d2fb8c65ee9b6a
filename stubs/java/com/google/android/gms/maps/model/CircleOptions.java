// Stand-in for Google Play services' CircleOptions (not available here).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng mCenter;
    double mRadius;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    /**
     * Colour and width here are ignored.
     */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
