// Stand-in for Google Play services' CameraUpdateFactory (not available here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Width and height 0 make the stub use the map view's size, or the screen's before layout,
        // where the real map rejects this update until it is laid out.
        return newLatLngBounds(bounds, 0, 0, padding);
    }

    /** Fits the bounds into width x height pixels less the padding; 0 takes the map's own size. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int w = width > 0 ? width : map.getWidth(), h = height > 0 ? height : map.getHeight();
                double west = Projection.toX(bounds.southwest.longitude), east = Projection.toX(bounds.northeast.longitude);
                double north = Projection.toY(bounds.northeast.latitude), south = Projection.toY(bounds.southwest.latitude);
                double spanX = Math.max(east - west, 1e-9), spanY = Math.max(south - north, 1e-9);
                double zoom = Math.min(Math.log(Math.max(w - 2 * padding, 1) / (spanX * 256)),
                        Math.log(Math.max(h - 2 * padding, 1) / (spanY * 256))) / Math.log(2);
                LatLng center = new LatLng(Projection.toLatitude((north + south) / 2), Projection.toLongitude((west + east) / 2));
                return new CameraPosition(center, (float) Math.max(2, Math.min(21, zoom)));
            }
        };
    }
}
