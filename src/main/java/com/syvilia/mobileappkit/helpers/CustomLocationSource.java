/*
 * Supplies device locations to map layers as their LocationSource, backed by the fused location
 * provider through a GoogleApiClient. activate registers a map listener and connects the client.
 * Once connected, and only if fine-location permission is granted, the last known fix is pushed
 * out and periodic high-accuracy updates start. Every fix goes through the inner listener, which
 * caches it in mLastLocation and forwards it to all registered listeners. deactivate stops the
 * updates, disconnects and drops the listeners, while the static isLocationEnabled reads the
 * system location mode on its own.
 */
package com.syvilia.mobileappkit.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class CustomLocationSource implements LocationSource, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Held weakly, so a source that outlives its activity does not keep the activity alive.
     * onConnected skips all work once the context is gone.
     */
    private WeakReference<Context> mContext;

    /**
     * Guards against requesting or removing fused updates twice, since onConnected may run again
     * on each reconnection.
     */
    private boolean mRequestingLocationUpdates;

    /**
     * A set, so activating twice with the same listener still delivers each fix to it only once.
     */
    private Set<OnLocationChangedListener> mListeners = new HashSet<OnLocationChangedListener>();

    private GoogleApiClient mApiClient;
    private Location        mLastLocation;

    /**
     * Every fix passes through here. The cache is updated before listeners are notified, so a
     * listener added later gets the same last fix from activate.
     */
    private android.location.LocationListener mLocationListener = new android.location.LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            mLastLocation = location;

            for (OnLocationChangedListener listener : mListeners)
            {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // empty
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            // empty
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // empty
        }
    };

    public CustomLocationSource(Context context)
    {
        mContext = new WeakReference<Context>(context);

        mApiClient = new GoogleApiClient.Builder(context)
                     .addConnectionCallbacks(this)
                     .addOnConnectionFailedListener(this)
                     .addApi(LocationServices.API)
                     .build();
    }

    @Override
    public void activate(OnLocationChangedListener listener)
    {
        mListeners.add(listener);

        // A connection that is pending or already established is not started again, so one
        // connection serves any number of listeners.
        if (!mApiClient.isConnected() && !mApiClient.isConnecting())
            mApiClient.connect();

        // Return last location from cache asap
        if (mLastLocation != null)
            listener.onLocationChanged(mLastLocation);
    }

    @Override
    public void deactivate()
    {
        // Updates are removed only while connected; a connection still being made is given up.
        // All listeners are dropped, but the cached location is kept for the next activate.
        if (mApiClient.isConnected())
        {
            // Updates are removed through the client, so this has to happen before disconnect.
            stopLocationUpdates();
            mApiClient.disconnect();
        }
        else if (mApiClient.isConnecting())
        {
            mApiClient.disconnect();
        }

        mListeners.clear();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        Context context = mContext.get();
        if (context != null)
        {
            // Check permissions
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                // Get location immediately and start listening for changes
                Location location = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                // getLastLocation may return null when no fix is known yet. Listeners then wait
                // for the first periodic update.
                if (location != null)
                    mLocationListener.onLocationChanged(location);

                // Without fine-location permission this point is never reached, so no updates are
                // requested on this connection.
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Fused updates arrive here and are routed through the same inner listener as the initial
        // fix.
        mLocationListener.onLocationChanged(location);
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        // empty
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // empty
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    private void startLocationUpdates()
    {
        if (!mRequestingLocationUpdates)
        {
            LocationRequest locationRequest = new LocationRequest();
            // Asks for an update every 20 seconds, and accepts them as often as every 10 seconds
            // when fixes come sooner.
            locationRequest.setInterval(20000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, locationRequest, this);
            mRequestingLocationUpdates = true;
        }
    }

    private void stopLocationUpdates()
    {
        if (mRequestingLocationUpdates)
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, this);
            mRequestingLocationUpdates = false;
        }
    }

    public static boolean isLocationEnabled(Context context)
    {
        try
        {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            // Any mode other than off, including battery-saving or device-only, counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            // If the setting cannot be read, location is reported as disabled.
            return false;
        }
    }

}
