/*
 * Wraps a geocoding result read by Gson, with coordinates, display name and address, and can be
 * passed through an Android Parcel. checkBoundingBoxes filters a list of these results down to the
 * ones inside a single fixed latitude/longitude rectangle.
 */
package com.syvilia.mobileappkit.models.webservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Geolocation object
 */
public class GeoLocation implements Parcelable {

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    @SerializedName("display_name")
    private String mName;

    @SerializedName("address")
    private MyAddress mAddress;

    /**
     * Static bounds shared by all instances and rebuilt on every checkBoundingBoxes call; it is
     * private and read nowhere else.
     */
    private static LatLngBounds BOUNDS;

    /**
     * Removes, in place and through the iterator, each entry whose point lies outside the
     * rectangle, then returns the same list object, so the caller's list is changed as well. An
     * empty list comes back empty, and a null list throws NullPointerException.
     */
    public static ArrayList<GeoLocation> checkBoundingBoxes(ArrayList<GeoLocation> geoLocations) {
        // The first corner is the southwest one and the second the northeast one, as LatLngBounds
        // expects.
        BOUNDS = new LatLngBounds(new LatLng(27.636311, -31.266001), new LatLng(81.008797, 39.869301));
        Iterator<GeoLocation> i = geoLocations.iterator();
        while (i.hasNext()) {
            GeoLocation geo = i.next();
            if (!BOUNDS.contains(new LatLng(geo.mLatitude, geo.mLongitude))) {
                i.remove();
            }
        }

        return geoLocations;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public MyAddress getAddress() {
        return mAddress;
    }

    public void setAddress(MyAddress address) {
        mAddress = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only name, latitude and longitude are written, in this order, and the parcel constructor
        // must read them back in the same order; the address is not parcelled, so it is null after
        // a round trip.
        parcel.writeString(mName);
        parcel.writeDouble(mLatitude);
        parcel.writeDouble(mLongitude);
    }

    public static final Parcelable.Creator<GeoLocation> CREATOR = new Parcelable.Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel parcel) {
            return new GeoLocation(parcel);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };

    private GeoLocation(Parcel parcel) {
        mName = parcel.readString();
        mLatitude = parcel.readDouble();
        mLongitude = parcel.readDouble();
    }
}
