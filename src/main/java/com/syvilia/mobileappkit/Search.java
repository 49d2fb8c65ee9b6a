/*
 * Plain data holder for one stored search. SearchDao generates the id on insert. Coordinates and
 * type are nullable Double and Integer, so a search may be saved without them.
 */
package com.syvilia.mobileappkit;

/**
 * Entity mapped to table "SEARCH": a location the user searched for, per station type.
 */
public class Search {

    private Long id;
    private String name;
    private Double latitude;
    private Double longitude;
    /**
     * Integer rather than int, so a missing type is stored as NULL, whereas Filter's int type
     * stores 0.
     */
    private Integer type;

    public Search() {
    }

    /**
     * Full constructor. Pass a null id for a new row so the autoincrement column assigns one.
     */
    public Search(Long id, String name, Double latitude, Double longitude, Integer type) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
