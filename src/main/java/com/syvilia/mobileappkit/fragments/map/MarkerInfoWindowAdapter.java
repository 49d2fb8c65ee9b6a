/*
 * Builds the custom info window for a tapped station marker by looking up the station from the
 * marker's title, which ClusterRenderer sets to the station id, then filling one reused view with
 * distance, address and a type icon.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    /**
     * Inflated once and refilled on each call, so every info window shares this one view.
     */
    private View mView;
    private StationType mStationType;

    public MarkerInfoWindowAdapter(Context context, StationType stationType) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_marker_info, null);
        mStationType = stationType;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Markers without a title, such as the cluster badges from ClusterRenderer, get null,
        // handing the choice to getInfoContents and then the map's default window.
        if (marker.getTitle() == null) {
            return null;
        }

        Station station = DataManager.getInstance().getStationById(mContext, marker.getTitle(), mStationType);

        // Distance is measured from the location stored in the filter for the station's own type,
        // while the lookup above uses the adapter's type.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.getTypeById(station.getType())).getLatLng(), station);
        TextView infoDistance = ((TextView) mView.findViewById(R.id.marker_info_distance));
        infoDistance.setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));

        TextView infoAddress = ((TextView) mView.findViewById(R.id.marker_info_address));
        String address = station.getName() + "\n" + station.getStreet() + "\n" + station.getZipCode() + " " + station.getCity();
        infoAddress.setText(address);

        int iconId;
        // Service and wash stations get their own icons; every other type falls back to the gas
        // station icon.
        switch (StationType.getTypeById(station.getType())) {
            case SERVICE_STATION:
                iconId = R.drawable.menu_servicestation_white;
                break;
            case WASH_STATION:
                iconId = R.drawable.menu_carwash_white;
                break;
            default:
                iconId = R.drawable.menu_gasstation_white;
                break;
        }

        ((ImageView) mView.findViewById(R.id.marker_info_icon)).setImageResource(iconId);

        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
