// Stand-in for android-reactive-location's ReactiveLocationProvider (the library is not served
// here): the device's location as rx Observables, through the fused location stand-in, which
// answers from the platform LocationManager.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {
    private final Context mContext;

    public ReactiveLocationProvider(Context context) {
        mContext = context;
    }

    private GoogleApiClient connect() {
        GoogleApiClient client = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API).build();
        client.connect();
        return client;
    }

    /** Emits the last known location, if there is one, and completes. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                // The client is not awaited for connection and no error is ever emitted, while the
                // library can fail with a GoogleAPIConnectionException.
                Location location = LocationServices.FusedLocationApi.getLastLocation(connect());
                if (location != null) {
                    subscriber.onNext(location);
                }
                subscriber.onCompleted();
            }
        });
    }

    /** Emits each location update and completes after the request's number of updates. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final GoogleApiClient client = connect();
                final LocationListener listener = new LocationListener() {
                    private int mCount;

                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                        if (++mCount >= request.getNumUpdates()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
                            subscriber.onCompleted();
                        }
                    }
                };
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
                    }
                }));
            }
        });
    }
}
