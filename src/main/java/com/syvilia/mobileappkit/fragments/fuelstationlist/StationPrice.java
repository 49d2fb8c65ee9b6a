/*
 * Holds one station's price, distance, unit and currency, optionally with its Station, and orders
 * instances by price so that entries without a price sort last.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.support.annotation.NonNull;

import com.syvilia.mobileappkit.Station;

public class StationPrice implements Comparable<StationPrice> {

    public static final int NO_PRICE = 99999;

    private String mStationId;
    private float mPrice;
    private float mDistance;
    private String mUnit;
    private String mCurrency;
    private Station mStation;

    public StationPrice(String stationId, float price, String unit, String currency, float distance) {
        // The short constructor takes distance last but forwards it to the full constructor's
        // third slot, leaving the station null.
        this(stationId, price, distance, unit, currency, null);
    }

    public StationPrice(String stationId, float price, float distance, String unit, String currency, Station station) {
        mStationId = stationId;
        mPrice = price;
        mDistance = distance;
        mUnit = unit;
        mCurrency = currency;
        mStation = station;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public float getPrice() {
        // A stored price of zero is reported as NO_PRICE, which places priceless stations after
        // all real prices; for example prices 0, 1.459 and 1.399 sort as 1.399, 1.459, then the
        // zero entry as 99999.
        if (mPrice == 0) return NO_PRICE;
        return mPrice;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public Station getStation() {
        return mStation;
    }

    public void setStation(Station station) {
        mStation = station;
    }

    @Override
    public int compareTo(@NonNull StationPrice stationPrice) {
        // Compares the adjusted getPrice values rather than the raw fields, so the
        // zero-to-NO_PRICE rule applies to ordering.
        return Float.compare(this.getPrice(), stationPrice.getPrice());
    }
}
