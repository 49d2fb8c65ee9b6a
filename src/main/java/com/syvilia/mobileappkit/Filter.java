/*
 * Mutable data holder for a saved search filter. Unlike the other entities, most fields are
 * primitives, matching the NOT NULL columns that FilterDao creates. An unset radius, coordinate,
 * type or favourite flag therefore reads as zero or false rather than null. Only the id, the
 * texts, the date and the four filter lists may be null. FilterDao fills and reads the object
 * field by field through the getters and setters.
 */
package com.syvilia.mobileappkit;

import java.util.Date;

/**
 * Entity mapped to table "FILTER": a search filter, stored when saved as a favourite. The filter lists are comma separated.
 */
public class Filter {

    /**
     * Null until FilterDao inserts the row. Its updateKeyAfterInsert then stores the generated row
     * id here.
     */
    private Long id;
    private String name;
    private int searchRadius;
    private String locationName;
    /**
     * Primitive double: a filter with no location still stores 0.0 for both coordinates, the same
     * value as a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    private int type;
    /**
     * Stored as 1 or 0 in IS_FAVORITE. FilterDao calls the getter by the name getIsFavorite, not
     * isFavorite.
     */
    private boolean isFavorite;
    /**
     * Stored as epoch milliseconds. A null value stays NULL in the column.
     */
    private Date addedToFavoritesDate;
    private String serviceFilterArray;
    private String fuelFilterArray;
    private String brandFilterArray;
    private String fuelStationTypeFilterArray;

    public Filter() {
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

    public int getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(int searchRadius) {
        this.searchRadius = searchRadius;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Date getAddedToFavoritesDate() {
        return addedToFavoritesDate;
    }

    public void setAddedToFavoritesDate(Date addedToFavoritesDate) {
        this.addedToFavoritesDate = addedToFavoritesDate;
    }

    public String getServiceFilterArray() {
        return serviceFilterArray;
    }

    public void setServiceFilterArray(String serviceFilterArray) {
        this.serviceFilterArray = serviceFilterArray;
    }

    public String getFuelFilterArray() {
        return fuelFilterArray;
    }

    public void setFuelFilterArray(String fuelFilterArray) {
        this.fuelFilterArray = fuelFilterArray;
    }

    public String getBrandFilterArray() {
        return brandFilterArray;
    }

    public void setBrandFilterArray(String brandFilterArray) {
        this.brandFilterArray = brandFilterArray;
    }

    public String getFuelStationTypeFilterArray() {
        return fuelStationTypeFilterArray;
    }

    public void setFuelStationTypeFilterArray(String fuelStationTypeFilterArray) {
        this.fuelStationTypeFilterArray = fuelStationTypeFilterArray;
    }
}
