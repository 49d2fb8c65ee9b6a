/*
 * Map item for one station that carries its type, its id and a flag saying whether GridAlgorithm
 * currently holds it, while the position itself is stored by the TreeAlgorithm.QuadItem
 * superclass.
 */
package com.syvilia.mobileappkit.fragments.map;

import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapMarker extends TreeAlgorithm.QuadItem implements ClusterItem {

    private String mStationId;
    private StationType mStationType;
    /**
     * Starts false, becomes true when GridAlgorithm adds the marker and returns to false when it
     * removes it or clears its items.
     */
    private boolean mOnMap;

    public MapMarker(double latitude, double longitude, StationType stationType, String stationId) {
        super(new LatLng(latitude, longitude));
        init(this);
        mStationType = stationType;
        mStationId = stationId;
        mOnMap = false;
    }

    @Override
    public LatLng getPosition() {
        return super.getPosition();
    }

    public boolean isOnMap() {
        return mOnMap;
    }

    public void setOnMap(boolean onMap) {
        mOnMap = onMap;
    }

    public StationType getStationType() {
        return mStationType;
    }

    public void setStationType(StationType stationType) {
        mStationType = stationType;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }
}
