/*
 * Plain data holder for one history row. Every field is a nullable wrapper, so an instance may
 * carry any subset of them.
 */
package com.syvilia.mobileappkit;

import java.util.Date;

/**
 * Entity mapped to table "FAV_HISTORY": one use of a favourite search or station.
 */
public class FavHistory {

    private Long id;
    private Integer type;
    private Date time;
    /**
     * The related key is kept as text, so any key type the caller converts to a String can be
     * stored here.
     */
    private String relatedId;

    public FavHistory() {
    }

    public FavHistory(Long id) {
        this.id = id;
    }

    /**
     * Full constructor. Passing a null id leaves the key unset until something assigns one.
     */
    public FavHistory(Long id, Integer type, Date time, String relatedId) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.relatedId = relatedId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }
}
