/*
 * Pairs a Google Maps Marker with the id of the station it shows, both set at construction and
 * read through getters.
 */
package com.syvilia.mobileappkit.fragments.map;

import com.google.android.gms.maps.model.Marker;

public class TopMarker {

    Marker mMarker;
    String mStationId;

    public TopMarker(Marker marker, String stationId) {
        mMarker = marker;
        mStationId = stationId;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public String getStationId() {
        return mStationId;
    }
}
