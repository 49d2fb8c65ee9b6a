// Stand-in for Google Play services' CircleOptions (not available here).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng mCenter;
    double mRadius;
    int mStrokeColor;
    float mStrokeWidth;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
