// Stand-in for Google Play services' Projection (not available here): the visible region of a
// camera on a view of the given size in dp, in Web Mercator with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Clamped to one world width, so unlike the real map's, these bounds never cross the
     * antimeridian or repeat the world when zoomed out.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, mCamera.zoom);
        double x = toX(mCamera.target.longitude), y = toY(mCamera.target.latitude);
        double halfWidth = mWidth / 2.0 / world, halfHeight = mHeight / 2.0 / world;
        LatLng southwest = new LatLng(toLatitude(Math.min(1, y + halfHeight)), toLongitude(Math.max(0, x - halfWidth)));
        LatLng northeast = new LatLng(toLatitude(Math.max(0, y - halfHeight)), toLongitude(Math.min(1, x + halfWidth) - 1e-9));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double toX(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double toLongitude(double x) {
        return (x - 0.5) * 360;
    }

    static double toLatitude(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
