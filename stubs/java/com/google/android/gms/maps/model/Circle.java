// Stand-in for Google Play services' Circle (not available here): a circle drawn on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap mMap;
    private final CircleOptions mOptions;

    public Circle(GoogleMap map, CircleOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getCenter() {
        return mOptions.mCenter;
    }

    public double getRadius() {
        return mOptions.mRadius;
    }

    public void remove() {
        mMap.removeCircle(this);
    }
}
