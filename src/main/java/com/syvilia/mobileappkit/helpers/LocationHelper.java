/*
 * Wraps reactive location streams for callers that receive positions through the LocationReady
 * callback. startListeningOnLocationService keeps its subscription in a shared static field so
 * that stopListeningOnLocationService can end it later, while getLastKnownLocationAsync is a
 * one-shot request. Stream errors go to NO_LOCATION and are swallowed, so a failure just means the
 * callback is never called. isGPSActive checks the GPS provider and tells the user when it is off.
 */
package com.syvilia.mobileappkit.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.syvilia.mobileappkit.R;
import com.google.android.gms.location.LocationRequest;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.charmas.android.reactivelocation.observables.GoogleAPIConnectionException;

import rx.Subscription;
import rx.functions.Action1;

public class LocationHelper {

    /**
     * Only one update subscription is referenced; each start call replaces the reference held
     * here.
     */
    private static Subscription sSubscription;

    /**
     * Shared error action for both streams; in RxJava 1, subscribing without an error action makes
     * a failing stream throw OnErrorNotImplementedException.
     */
    private static final Action1<Throwable> NO_LOCATION = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // the stream failed (no permission, no connection to the Google API): no location is
            // delivered
        }
    };

    public static void startListeningOnLocationService(Context context, final LocationReady callback) {
        // High accuracy, at most 5 fixes, 100 ms apart, so the stream gives a short burst of fixes
        // rather than continuous tracking.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(5)
                .setInterval(100);

        sSubscription = new ReactiveLocationProvider(context)
                .getUpdatedLocation(request)
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                        // The callback may be null; locations still arrive but are dropped.
                        if (callback != null) {
                            callback.obtainLocation(location);
                        }
                    }
                }, NO_LOCATION);
    }

    public static void stopListeningOnLocationService(){
        // Expects a prior start call, since sSubscription is only set there.
        sSubscription.unsubscribe();
    }

    public static void getLastKnownLocationAsync(Context context, final LocationReady callback) {
        try {
            // Each call builds its own provider and subscription, which is not stored, so
            // stopListeningOnLocationService cannot cancel it.
            new ReactiveLocationProvider(context)
                    .getLastKnownLocation()
                    .subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location location) {
                            if (callback != null) {
                                callback.obtainLocation(location);
                            }
                        }
                    }, NO_LOCATION);
        }catch (GoogleAPIConnectionException e ){
            // no connection to the Google API: no location is delivered
        }

    }

    public static boolean isGPSActive(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean active = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is off, a dialog with only a cancel button informs the user; the method does
        // not wait for it and returns false at once.
        if (!active) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.no_gps_message)
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        return active;
    }

    /**
     * Receives each location emitted by the update stream or the last-known request.
     */
    public interface LocationReady {
        void obtainLocation(Location location);
    }

}
