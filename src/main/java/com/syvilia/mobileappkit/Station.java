/*
 * Plain data holder for one station row, read and written by StationDao. Every field is a nullable
 * wrapper or a String, so any attribute may be absent and is stored as NULL. Only the key is
 * required, because STATION_ID is the non-null primary key. Fuels, brands, services and station
 * type are each kept as a single text value, and nothing in this class splits them.
 */
package com.syvilia.mobileappkit;

import java.util.Date;

/**
 * Entity mapped to table "STATION". The key is the station number plus "_" and the type, so one number can exist once per station type.
 */
public class Station {

    /**
     * Must be set before insert. StationDao never generates this key; after an insert it returns
     * the value from this field.
     */
    private String stationId;
    private String name;
    private Double latitude;
    private Double longitude;
    /**
     * Stored separately from the key; no code in this class derives one from the other.
     */
    private Integer type;
    /**
     * The validity bounds are Dates and are stored as epoch milliseconds. Nothing in this class
     * checks that validFrom comes before validTill.
     */
    private Date validFrom;
    private Date validTill;
    private String city;
    private String country;
    private String fax;
    private String phone;
    private String street;
    private String zipCode;
    /**
     * Free text; as with the other list-like fields, the separator format is up to whoever writes
     * it.
     */
    private String fuels;
    private String brands;
    private String services;
    private String fuelStationType;

    public Station() {
    }

    /**
     * Key-only constructor; every other field stays null until it is set.
     */
    public Station(String stationId) {
        this.stationId = stationId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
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

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTill() {
        return validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFuels() {
        return fuels;
    }

    public void setFuels(String fuels) {
        this.fuels = fuels;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getFuelStationType() {
        return fuelStationType;
    }

    public void setFuelStationType(String fuelStationType) {
        this.fuelStationType = fuelStationType;
    }
}
