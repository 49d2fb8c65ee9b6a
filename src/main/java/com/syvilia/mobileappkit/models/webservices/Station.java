/*
 * Holds one station as read by Gson from JSON, with ID, brand, coordinates, up to four name lines,
 * postal details, phone and fax, a validity range and a feature list. AllStations and
 * UpdatedStations carry lists of these. Apart from getStationId, each getter returns its field
 * exactly as stored.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Class for station object
 */
public class Station {

    /**
     * Filled from the JSON key stationNumber and stored untrimmed; only getStationId trims it.
     */
    @SerializedName("stationNumber")
    private String mStationId;

    @SerializedName("brand")
    private String mBrand;

    /**
     * Primitive coordinates stay 0.0 when the JSON lacks them, which reads the same as a real
     * zero.
     */
    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    @SerializedName("name1")
    private String mName1;

    @SerializedName("name2")
    private String mName2;

    @SerializedName("name3")
    private String mName3;

    @SerializedName("name4")
    private String mName4;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("zipCode")
    private String mZipCode;

    @SerializedName("city")
    private String mCity;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("fax")
    private String mFax;

    /**
     * Both validity values are plain longs with no unit conversion here, and each defaults to 0
     * when its key is missing.
     */
    @SerializedName("validFrom")
    private long mValidFrom;

    @SerializedName("validTill")
    private long mValidTill;

    /**
     * Unlike the list getters of AllStations and UpdatedStations, getFeatures returns this field
     * as it is, so it is null when the key is absent.
     */
    @SerializedName("feature")
    private ArrayList<String> mFeatures;

    /**
     * Returns the ID with leading and trailing whitespace removed, or null when none was set, so "
     * 123 " becomes "123". The removal IDs in UpdatedStations are returned as received, without
     * this trimming.
     */
    public String getStationId() {
        if (mStationId != null)
            return mStationId.trim();
        else
            return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getName1() {
        return mName1;
    }

    public void setName1(String name1) {
        mName1 = name1;
    }

    public String getName2() {
        return mName2;
    }

    public void setName2(String name2) {
        mName2 = name2;
    }

    public String getName3() {
        return mName3;
    }

    public void setName3(String name3) {
        mName3 = name3;
    }

    public String getName4() {
        return mName4;
    }

    public void setName4(String name4) {
        mName4 = name4;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getFax() {
        return mFax;
    }

    public void setFax(String fax) {
        mFax = fax;
    }

    public long getValidFrom() {
        return mValidFrom;
    }

    public void setValidFrom(long validFrom) {
        mValidFrom = validFrom;
    }

    public long getValidTill() {
        return mValidTill;
    }

    public void setValidTill(long validTill) {
        mValidTill = validTill;
    }

    public ArrayList<String> getFeatures() {
        return mFeatures;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getFeatures.
     */
    public void setFeatures(ArrayList<String> features) {
        mFeatures = features;
    }
}
