// Stand-in for Google Analytics' Tracker (the analytics service is not available here): it logs
// each hit it is sent under the tag "Tracker" instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String mPropertyId;
    private String mAppVersion;

    Tracker(String propertyId) {
        mPropertyId = propertyId;
    }

    public void setAppVersion(String version) {
        mAppVersion = version;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", mPropertyId + " " + mAppVersion + " " + hit);
    }
}
