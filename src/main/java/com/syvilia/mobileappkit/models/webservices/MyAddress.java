/*
 * Holds the address block of a geocoding result read by Gson and turns it into one comma-separated
 * display line. getAddress picks at most one street name and one locality by order of preference,
 * then adds state and country. It uses chk and comma to append each present part with a trailing
 * separator.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

/**
 * Geo address object
 */
public class MyAddress {

    @SerializedName("house_number")
    private String mHouseNumber;

    @SerializedName("road")
    private String mRoad;

    @SerializedName("pedestrian")
    private String mPedestrian;

    @SerializedName("suburb")
    private String mSuburb;

    @SerializedName("hamlet")
    private String mHamlet;

    @SerializedName("town")
    private String mTown;

    @SerializedName("village")
    private String mVillage;

    @SerializedName("state")
    private String mState;

    @SerializedName("city_district")
    private String mCityDistrict;

    @SerializedName("city")
    private String mCity;

    @SerializedName("country")
    private String mCountry;

    /**
     * The order is street (road, else pedestrian), house number, locality (city, else town, else
     * village, else hamlet), state, country, and null parts are skipped. Suburb and city district
     * are never used here. Example: road "Main St", house number "5", only town "Springfield" and
     * country "Land" give "Main St, 5, Springfield, Land". If every chosen part is null, the
     * result is an empty string.
     */
    public String getAddress() {
        String address = "";
        address += mRoad == null ? chk(mPedestrian) : chk(mRoad);
        address += chk(mHouseNumber);
        address += mCity == null ? (mTown == null ? (mVillage == null ? chk(mHamlet) : chk(mVillage))
                : chk(mTown))
                : chk(mCity);
        address += chk(mState);
        address += chk(mCountry);
        // strip the trailing separator, if any part was present
        return address.isEmpty() ? address : address.substring(0, address.length() - comma().length());
    }

    /**
     * Returns the part followed by the separator, or an empty string for null, so each present
     * part ends with the separator and getAddress only has to strip the final one.
     */
    private String chk(String string) {
        return string == null ? "" : string + comma();
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCityDistrict() {
        return mCityDistrict;
    }

    public void setCityDistrict(String cityDistrict) {
        this.mCityDistrict = cityDistrict;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getVillage() {
        return mVillage;
    }

    public void setVillage(String village) {
        this.mVillage = village;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getTown() {
        return mTown;
    }

    public void setTown(String town) {
        this.mTown = town;
    }

    public String getHamlet() {
        return mHamlet;
    }

    public void setHamlet(String hamlet) {
        this.mHamlet = hamlet;
    }

    public String getSuburb() {
        return mSuburb;
    }

    public void setSuburb(String suburb) {
        this.mSuburb = suburb;
    }

    public String getRoad() {
        return mRoad;
    }

    public void setRoad(String road) {
        this.mRoad = road;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.mHouseNumber = houseNumber;
    }

    public String getPedestrian() {
        return mPedestrian;
    }

    public void setPedestrian(String pedestrian) {
        this.mPedestrian = pedestrian;
    }

    /**
     * getAddress also uses the length of this separator to decide how many characters to cut from
     * the end, so both places rely on this one method.
     */
    private String comma() {
        return ", ";
    }

}
