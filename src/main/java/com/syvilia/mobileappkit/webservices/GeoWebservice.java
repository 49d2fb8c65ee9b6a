package com.syvilia.mobileappkit.webservices;

import com.syvilia.mobileappkit.models.webservices.GeoLocation;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Place search by name (Nominatim style, JSON with address details).
 */
public interface GeoWebservice {

    @GET("/search?format=json&addressdetails=1")
    void decodeQuery(@Query("q") String query, @Query("accept-language") String language, Callback<ArrayList<GeoLocation>> callback);
}
