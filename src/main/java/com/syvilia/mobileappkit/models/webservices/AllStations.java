/*
 * Holds a stations response read by Gson with its time value; getStations never returns null and
 * gives a fresh empty list when the key was absent.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for all stations response
 */
public class AllStations {

    @SerializedName("time")
    private long mTime;

    @SerializedName("stations")
    private List<Station> mStations;

    public long getTime() {
        return mTime;
    }

    public List<Station> getStations() {
        return mStations != null ? mStations : new ArrayList<>();
    }

}
