// Stand-in for Google Play services' LocationRequest (not available here).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 3600000;
    private int mNumUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * This method and setPriority ignore their argument in this stub; the real request keeps both.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getNumUpdates() {
        return mNumUpdates;
    }
}
