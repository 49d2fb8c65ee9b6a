/*
 * List adapter for fuel stations shown without prices. Each row shows the logo, the name and
 * address, and the distance from the fuel-station filter location in the accent colour. The item
 * list is shared with the fragment, which refills it in place before notifying.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;

public class FuelStationListNoPriceAdapter extends BaseAdapter {

    private MainActivity mContext;
    private ArrayList<Station> mItems;

    public FuelStationListNoPriceAdapter(MainActivity context, ArrayList<Station> items) {
        mContext = context;
        // Held by reference, so the fragment's clear-and-refill of its list is what this adapter
        // displays.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Station getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Station's hashCode, so it depends on how Station defines hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Station item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_list_fuel_station, parent, false);
        }

        // Set on every call because recycled rows may have had the price block shown, so the price
        // is always hidden and the logo always shown.
        convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.GONE);
        convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.VISIBLE);

        ((TextView) convertView.findViewById(R.id.item_station_list_title))
                .setText(item.getName() +  "\n" + item.getStreet() + ", " + item.getCity());

        // The origin is always the fuel-station filter location, whatever the item's own type.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance()
                .getFilter(StationType.FUEL_STATION).getLatLng(), item);
        // Zero or negative distances are shown as "--" followed by the unit. The distance is
        // always drawn in the accent colour, which fits the nearest-first order the fragment
        // applies to this list.
        if (distance > 0)
            ((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        else
            ((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText("-- " + mContext.getString(R.string.radius_unit));

        ((TextView) convertView.findViewById(R.id.item_station_list_distance))
                .setTextColor(mContext.getResources().getColor(R.color.accent));

        return convertView;
    }
}
