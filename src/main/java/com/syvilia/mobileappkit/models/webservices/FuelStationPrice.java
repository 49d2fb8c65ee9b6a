/*
 * Holds one price record read by Gson from JSON, linked to a station by its ID, with current gross
 * and net prices, their averages, and timestamps kept as unparsed strings. Each field has a plain
 * getter and setter, with no checks or conversion between them.
 */
package com.syvilia.mobileappkit.models.webservices;

import com.google.gson.annotations.SerializedName;

/**
 * Class for fuel station prices
 */
public class FuelStationPrice {

    /**
     * The JSON key sstId fills this field, and the value is returned as read, without the trimming
     * that Station applies to its own ID.
     */
    @SerializedName("sstId")
    private String mStationId;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("unit")
    private String mUnit;

    /**
     * Kept as the raw string from JSON; nothing in this type parses or validates it.
     */
    @SerializedName("timestamp")
    private String mTimeStamp;

    /**
     * Primitive floats stay 0 when their key is missing from the JSON, so an absent price reads
     * the same as a price of zero.
     */
    @SerializedName("priceGross")
    private float mPriceGross;

    @SerializedName("priceNet")
    private float mPriceNet;

    @SerializedName("timestampAvg")
    private String mTimeStampAvg;

    /**
     * Like the current prices, the averages are separate gross and net floats that default to 0
     * when absent.
     */
    @SerializedName("priceGrossAvg")
    private float mPriceGrossAvg;

    @SerializedName("priceNetAvg")
    private float mPriceNetAvg;

    @SerializedName("priceSource")
    private String mPriceSource;

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public float getPriceGross() {
        return mPriceGross;
    }

    public void setPriceGross(float priceGross) {
        mPriceGross = priceGross;
    }

    public float getPriceNet() {
        return mPriceNet;
    }

    public void setPriceNet(float priceNet) {
        mPriceNet = priceNet;
    }

    public String getTimeStampAvg() {
        return mTimeStampAvg;
    }

    public void setTimeStampAvg(String timeStampAvg) {
        mTimeStampAvg = timeStampAvg;
    }

    public float getPriceGrossAvg() {
        return mPriceGrossAvg;
    }

    public void setPriceGrossAvg(float priceGrossAvg) {
        mPriceGrossAvg = priceGrossAvg;
    }

    public float getPriceNetAvg() {
        return mPriceNetAvg;
    }

    public void setPriceNetAvg(float priceNetAvg) {
        mPriceNetAvg = priceNetAvg;
    }

    public String getPriceSource() {
        return mPriceSource;
    }

    public void setPriceSource(String priceSource) {
        mPriceSource = priceSource;
    }
}
