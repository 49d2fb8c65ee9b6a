/*
 * Extends Filter with fallback coordinates, a copy constructor that marks the result as a
 * favorite, a shallow clone, and helpers that split the comma-separated filter strings into arrays
 * or counts. The no-arg constructor takes its search radius from SettingsManager and starts with
 * empty names and the fallback position.
 */
package com.syvilia.mobileappkit.extensions;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.google.android.gms.maps.model.LatLng;

public class FilterEx extends Filter implements Cloneable {

  /**
   * Public, non-final statics used by the no-arg constructor and generateDefaultLatLng; changing
   * them affects all later defaults.
   */
  public static double DEFAULT_LAT = 52.519588;
  public static double DEFAULT_LON = 13.404526;

  public static LatLng generateDefaultLatLng() {
    return new LatLng(DEFAULT_LAT, DEFAULT_LON);
  }

  /**
   * Copies every listed field from the source but always sets the favorite flag to true, whatever
   * the source held.
   */
  public FilterEx(Filter f) {
    setId(f.getId());
    setSearchRadius(f.getSearchRadius());
    setName(f.getName());
    setLocationName(f.getLocationName());
    setLatitude(f.getLatitude());
    setLongitude(f.getLongitude());
    setType(f.getType());
    setIsFavorite(true);
    setAddedToFavoritesDate(f.getAddedToFavoritesDate());
    setServiceFilterArray(f.getServiceFilterArray());
    setFuelFilterArray(f.getFuelFilterArray());
    setBrandFilterArray(f.getBrandFilterArray());
    setFuelStationTypeFilterArray(f.getFuelStationTypeFilterArray());
    setIsFavorite(true);
  }

  public FilterEx() {
    setSearchRadius(SettingsManager.getInstance().getSearchRadius());
    setName("");
    setLocationName("");
    setLatitude(DEFAULT_LAT);
    setLongitude(DEFAULT_LON);
    setIsFavorite(false);
  }

  /**
   * super.clone makes a shallow copy; if cloning fails the trace is printed and null is returned,
   * so callers get null rather than an exception.
   */
  @Override
  public FilterEx clone() {
    FilterEx f = null;
    try {
      f = (FilterEx) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    return f;
  }

  /**
   * A null string counts as 0; otherwise String.split decides: "a,b" gives 2, "a,b," also gives 2
   * since trailing empty parts are dropped, and an empty string gives 1.
   */
  public int getServiceFilterArrayCount() {
    return getServiceFilterArray() != null ? getServiceFilterArray().split(",").length : 0;
  }

  public int getBrandFilterArrayCount() {
    return getBrandFilterArray() != null ? getBrandFilterArray().split(",").length : 0;
  }

  public int getFuelFilterArrayCount() {
    return getFuelFilterArray() != null ? getFuelFilterArray().split(",").length : 0;
  }

  public int getFuelStationTypeFilterCount() {
    return getFuelStationTypeFilterArray() != null ? getFuelStationTypeFilterArray().split(",").length : 0;
  }

  /**
   * Null becomes an empty array, so callers can loop without a null check; the entries are the raw
   * comma-separated parts, not trimmed.
   */
  public String[] getBrandFilterList() {
    return getBrandFilterArray() != null ? getBrandFilterArray().split(",") : new String[0];
  }

  public String[] getFuelFilterList() {
    return getFuelFilterArray() != null ? getFuelFilterArray().split(",") : new String[0];
  }

  public String[] getFuelStationTypeFilterList() {
    return getFuelStationTypeFilterArray() != null ? getFuelStationTypeFilterArray().split(",") : new String[0];
  }

  public String[] getServiceFilterList() {
    return getServiceFilterArray() != null ? getServiceFilterArray().split(",") : new String[0];
  }

  /**
   * A new LatLng is built from the current coordinates on every call.
   */
  public LatLng getLatLng() {
    return new LatLng(getLatitude(), getLongitude());
  }
}
