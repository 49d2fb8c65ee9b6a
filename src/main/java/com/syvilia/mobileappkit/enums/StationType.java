/*
 * Maps numeric ids 0, 1 and 2 to the three station kinds and turns an id into a German label,
 * singular or plural, for tracking.
 */
package com.syvilia.mobileappkit.enums;

public enum StationType {
  FUEL_STATION(0),
  SERVICE_STATION(1),
  WASH_STATION(2);

  private int mTypeId;

  StationType(int typeId) {
    mTypeId = typeId;
  }

  public int getStationType() {
    return mTypeId;
  }

  /**
   * Linear search over the three values; an id outside 0 to 2 yields null.
   */
  public static StationType getTypeById(int id) {
    for (StationType type : StationType.values()) {
      if (type.getStationType() == id) {
        return type;
      }
    }

    return null;
  }

  /**
   * The id must be 0, 1 or 2: otherwise getTypeById returns null and switching on null throws
   * NullPointerException.
   */
  public static String getTrackingName(int type, boolean plural) {
    switch (getTypeById(type)) {
      case FUEL_STATION:
        return "Tankstelle" + (plural ? "n" : "");
      case SERVICE_STATION:
        return "Servicestation" + (plural ? "en" : "");
      case WASH_STATION:
        // The wash label is the same for singular and plural, so the plural flag is ignored here.
        return "Fahrzeugw&#228;sche";
    }

    return "Tankstelle" + (plural ? "n" : "");
  }
}
