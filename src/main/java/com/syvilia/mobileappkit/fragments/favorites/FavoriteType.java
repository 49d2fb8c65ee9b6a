/*
 * Names the four categories the favorites screen groups entries under, each with a numeric id for
 * storage and lookup and a string resource for its title. getById maps a stored id back to a
 * constant and returns null for an unknown id. The two static converters translate between the
 * three station categories and StationType.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;

public enum FavoriteType
{
    SEARCHES(0, R.string.fav_search), 
    FUEL_STATIONS(1, R.string.ab_gas_station), 
    SERVICE_STATIONS(2, R.string.ab_service_station),
    WASH_STATIONS(3, R.string.menu_wash);

    private int mTypeId;

    private int mStringId;
    
    FavoriteType(int typeId, int stringId)
    {
        mTypeId = typeId;
        mStringId = stringId;
    }
    
    public int getStringId()
    {
        return mStringId;
    }

    public int getTypeId()
    {
        return mTypeId;
    }
    
    /**
     * Linear scan over values(); the ids 0 to 3 are distinct, so the first match is the only one.
     */
    public static FavoriteType getById(int id)
    {
        for (FavoriteType type : values())
        {
            if(type.getTypeId() == id) return type;
        }
        
        return null;
    }
    
    public static StationType favoriteTypeToStationType(int type)
    {
        switch(FavoriteType.getById(type))
        {
            case SERVICE_STATIONS:
                return StationType.SERVICE_STATION;
            case FUEL_STATIONS:
                return StationType.FUEL_STATION;
            case WASH_STATIONS:
                return StationType.WASH_STATION;
        }
        
        // Reached for SEARCHES, which has no station type, so callers get null.
        return null;
    }

    public static FavoriteType stationTypeToFavoriteType(StationType type)
    {
        switch(type)
        {
            case SERVICE_STATION:
                return SERVICE_STATIONS;
            case FUEL_STATION:
                return FUEL_STATIONS;
            case WASH_STATION:
                return WASH_STATIONS;
        }
        
        return null;        
    }
}
