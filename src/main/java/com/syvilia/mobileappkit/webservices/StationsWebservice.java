package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.models.webservices.UpdatedStations;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The station API (JSON). Station changes are asked for since a time in seconds; station ids for
 * prices go as one comma list, ",id1,id2,".
 */
public interface StationsWebservice {

    @GET("/stations/fuel/updated")
    UpdatedStations getUpdatedFuelServices(@Query("since") long since, @Query("appId") String appId, @Query("apiKey") String apiKey);

    @GET("/stations/service/updated")
    UpdatedStations getUpdatedVehicleServices(@Query("since") long since, @Query("appId") String appId, @Query("apiKey") String apiKey);

    @GET("/stations/wash/updated")
    UpdatedStations getUpdatedCarwashStations(@Query("since") long since, @Query("appId") String appId, @Query("apiKey") String apiKey);

    /**
     * Prices of the given stations in the currency, at most priceAgeDays old (0: any age); with
     * average, the average prices come along.
     */
    @GET("/prices")
    List<FuelStationPrice> getPrices(@Query("ids") String ids, @Query("priceAge") int priceAgeDays, @Query("currency") String currency,
                                     @Query("average") boolean average, @Query("appId") String appId, @Query("apiKey") String apiKey);

    @GET("/prices")
    void getPrices(@Query("ids") String ids, @Query("priceAge") int priceAgeDays, @Query("currency") String currency,
                   @Query("average") boolean average, @Query("appId") String appId, @Query("apiKey") String apiKey,
                   Callback<ArrayList<FuelStationPrice>> callback);
}
