package com.syvilia.mobileappkit.webservices;

import retrofit.RestAdapter;

/**
 * Builds the Retrofit services. The setting "mobileappkit.server" (a system property), when set,
 * points every service at that one server instead of its own address.
 */
public class WebserviceFactory {

    public static final String SERVER_SETTING = "mobileappkit.server";
    public static final String STATIONS_ENDPOINT = "https://api.stations.example";

    /**
     * The station API.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, STATIONS_ENDPOINT);
    }

    public static <S> S createService(Class<S> serviceClass, String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint(endpoint)).build().create(serviceClass);
    }

    /**
     * The given address, or the server that the setting names.
     */
    public static String endpoint(String address) {
        String server = System.getProperty(SERVER_SETTING);
        return server != null ? server : address;
    }
}
