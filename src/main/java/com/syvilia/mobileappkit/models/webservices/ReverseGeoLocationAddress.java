/*
 * Address fields of a reverse-geocoding result, filled by Gson from JSON; any key missing from the
 * response leaves its field null. ReverseGeoLocation.getFormattedAddress reads these getters,
 * treats null as absent, prefers road over pedestrian, and prefers city over town, village and
 * state.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ReverseGeoLocationAddress {

    @SerializedName("road")
    private String mRoad;

    @SerializedName("pedestrian")
    private String mPedestrian;

    /**
     * Shown only when a road or pedestrian value is present, because the formatter drops a house
     * number that has no street before it.
     */
    @SerializedName("house_number")
    private String mHouseNumber;

    @SerializedName("city")
    private String mCity;

    @SerializedName("town")
    private String mTown;

    @SerializedName("village")
    private String mVillage;

    /**
     * State is the last fallback when the formatter picks a locality.
     */
    @SerializedName("state")
    private String mState;

    public String getRoad() {
        return mRoad;
    }

    public void setRoad(String road) {
        this.mRoad = road;
    }

    public String getPedestrian() {
        return mPedestrian;
    }

    public void setPedestrian(String pedestrian) {
        this.mPedestrian = pedestrian;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.mHouseNumber = houseNumber;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getTown() {
        return mTown;
    }

    public void setTown(String town) {
        this.mTown = town;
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
}
