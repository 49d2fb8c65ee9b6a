/*
 * Pairs a country with a service line number, both read by Gson from JSON; the serviceLine key
 * fills mNumber, which getNumber and setNumber expose.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

public class ServiceLineEntry {

    @SerializedName("country")
    private String mCountry;

    @SerializedName("serviceLine")
    private String mNumber;

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }
}
