package com.syvilia.mobileappkit.helpers;

import com.syvilia.mobileappkit.Station;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class GeoHelper
{

    /**
     * Calculate distance between the center of current radius and the station in km
     *
     * @param center - current center of radius
     * @param s      - station
     */
    public static float calculateDistance(LatLng center, Station s)
    {
        // SphericalUtil returns metres along the sphere, so dividing by 1000 gives km, e.g. 2500 m
        // becomes 2.5.
        double distance = SphericalUtil.computeDistanceBetween(
        center,
        new LatLng(s.getLatitude(), s.getLongitude())
                                                              ) / 1000;
        return (float) distance;
    }

}
