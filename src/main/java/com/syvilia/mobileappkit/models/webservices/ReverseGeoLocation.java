/*
 * Holds a reverse-geocoding result read by Gson, with coordinates and a ReverseGeoLocationAddress,
 * and builds a short one-line address from it.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ReverseGeoLocation {

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    @SerializedName("address")
    private ReverseGeoLocationAddress mAddress;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public ReverseGeoLocationAddress getAddress() {
        return mAddress;
    }

    public void setAddress(ReverseGeoLocationAddress address) {
        this.mAddress = address;
    }

    /**
     * Builds "street number, locality" from road or pedestrian, then the house number only if a
     * street was found, then one locality taken from city, town, village or else state. The
     * address object must not be null, because getAddress() is dereferenced directly. Example:
     * road "Main St", house number "5" and town "Springfield" give "Main St 5, Springfield"; with
     * no street parts the result is just "Springfield", and with nothing set it is "".
     */
    public String getFormattedAddress() {
        StringBuilder builder = new StringBuilder();

        if (getAddress().getRoad() != null)
            builder.append(getAddress().getRoad());

        // When both road and pedestrian are present, the road is used.
        else if (getAddress().getPedestrian() != null)
            builder.append(getAddress().getPedestrian());

        // A house number that has no street before it is dropped.
        if (builder.length() > 0 && getAddress().getHouseNumber() != null)
            builder.append(" " + getAddress().getHouseNumber());

        // The separator is added when both a street part and a locality exist.
        if (builder.length() > 0 && (getAddress().getCity() != null || getAddress().getTown() != null
                || getAddress().getVillage() != null || getAddress().getState() != null))
            builder.append(", ");

        if (getAddress().getCity() != null)
            builder.append(getAddress().getCity());
        else if (getAddress().getTown() != null)
            builder.append(getAddress().getTown());
        else if (getAddress().getVillage() != null)
            builder.append(getAddress().getVillage());
        else if (getAddress().getState() != null)
            builder.append(getAddress().getState());

        return builder.toString();
    }

}
