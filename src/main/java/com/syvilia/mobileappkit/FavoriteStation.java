/*
 * Plain holder for one favourite station. The key field is a String in the same format as the
 * Station key. All other fields are nullable wrappers, so a row built from the key alone has no
 * type, label or time.
 */
package com.syvilia.mobileappkit;

import java.util.Date;

/**
 * Entity mapped to table "FAVORITE_STATION": a station the user marked as favourite, keyed by its
 * "id_type" station key.
 */
public class FavoriteStation {

    private String stationId;
    private Integer type;
    private String label;
    /**
     * Stored as a java.util.Date. Nothing in this class sets it, so a caller must supply it if a
     * time is wanted.
     */
    private Date time;

    public FavoriteStation() {
    }

    /**
     * Key-only constructor; type, label and time stay null until they are set.
     */
    public FavoriteStation(String stationId) {
        this.stationId = stationId;
    }

    public FavoriteStation(String stationId, Integer type, String label, Date time) {
        this.stationId = stationId;
        this.type = type;
        this.label = label;
        this.time = time;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
