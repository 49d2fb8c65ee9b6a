// Stand-in for Google Play services' LocationServices (the fused location provider is not
// available here): it answers from the platform LocationManager, the device's own location.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    @SuppressLint("MissingPermission")
    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        /** The newest fix any provider of the device knows, or null. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Unlike the fused provider, which blends its sources, this takes the newest
            // last-known fix by time across every enabled platform provider.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mListeners.put(listener, platformListener);
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                // Only the request's interval is used, with distance 0 and the main looper; the
                // request's priority and update count are ignored, unlike the fused provider, and
                // each enabled provider sends its own fixes.
                manager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = mListeners.remove(listener);
            if (platformListener != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
            }
        }
    }
}
