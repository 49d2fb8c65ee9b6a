/*
 * Holds a station update read by Gson, with an update time, the station numbers to remove and the
 * updated stations. Both list getters return a fresh empty list instead of null when the key was
 * absent, and that fresh list is not stored.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for update stations response
 */
public class UpdatedStations {

    @SerializedName("updatedTime")
    private long mUpdatedTime;

    @SerializedName("stationNumbersToBeRemoved")
    private List<String> mDeletedStationIds;

    @SerializedName("updatedStations")
    private List<Station> mUpdatedStations;

    public long getUpdatedTime() {
        return mUpdatedTime;
    }

    public List<String> getDeletedStationIds() {
        return mDeletedStationIds != null ? mDeletedStationIds : new ArrayList<>();
    }

    public List<Station> getUpdatedStations() {
        return mUpdatedStations != null ? mUpdatedStations : new ArrayList<>();
    }

}
