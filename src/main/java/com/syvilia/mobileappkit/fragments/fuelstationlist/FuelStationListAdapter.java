/*
 * List adapter for fuel stations that have a price. Each row shows the price or a logo, the
 * currency per unit, the station name and address, and the distance from the filter location. The
 * item list is shared with the fragment, which refills it in place and calls notifyDataSetChanged.
 * The sorting type only picks which value, price or distance, is drawn in the accent colour.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.ArrayList;

public class FuelStationListAdapter extends BaseAdapter {

    private MainActivity mContext;
    /**
     * Held by reference, not copied, so changes the fragment makes to this list appear after it
     * notifies the adapter.
     */
    private ArrayList<StationPrice> mItems;
    private SettingsManager.SortingType mType;

    public FuelStationListAdapter(MainActivity context, ArrayList<StationPrice> items, SettingsManager.SortingType type) {
        mContext = context;
        mItems = items;
        mType = type;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public StationPrice getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it depends on how StationPrice defines
        // hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationPrice item = getItem(position);

        // Recycled rows are reused, so every visibility and colour below is set on each call to
        // overwrite state left by the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_list_fuel_station, parent, false);
        }

        // The station is resolved from DataManager on first display and stored on the item, so
        // later calls for the same item skip the lookup.
        if (item.getStation() == null) {
            item.setStation(DataManager.getInstance().getStationById(mContext, item.getStationId(),
                    StationType.FUEL_STATION));
        }

        PriceView tvPrice = (PriceView) convertView.findViewById(R.id.item_station_list_price);
        // Both 0 and NO_PRICE count as having no price. Such rows hide the price block and show
        // the logo, leaving the PriceView untouched.
        if (item.getPrice() == 0 || item.getPrice() == StationPrice.NO_PRICE) {
            convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.VISIBLE);
        } else {
            tvPrice.setPrice(item.getPrice());
            convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.GONE);
        }

        TextView tvUnit = (TextView) convertView.findViewById(R.id.item_station_list_unit);
        tvUnit.setText(item.getCurrency() + "/" + item.getUnit());

        ((TextView) convertView.findViewById(R.id.item_station_list_title))
                .setText(item.getStation().getName() + "\n" + item.getStation().getStreet() + ", " + item.getStation().getCity());

        // The origin is the filter location for the station's own type, found through getTypeById,
        // not always the fuel-station filter.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance()
                .getFilter(StationType.getTypeById(item.getStation().getType())).getLatLng(), item.getStation());
        TextView tvDistance = (TextView) convertView.findViewById(R.id.item_station_list_distance);
        // Zero or negative distances are shown as "--" followed by the unit instead of a number.
        if (distance > 0)
            tvDistance.setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        else
            tvDistance.setText("-- " + mContext.getString(R.string.radius_unit));

        // The value the list is sorted by gets the accent colour and the other gets dark grey. Any
        // other sorting type keeps whatever colours the recycled row already had.
        switch (mType) {
            case DISTANCE:
                tvDistance.setTextColor(mContext.getResources().getColor(R.color.accent));
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                tvUnit.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                break;
            case PRICE:
                tvDistance.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.accent));
                tvUnit.setTextColor(mContext.getResources().getColor(R.color.accent));
                break;
        }

        return convertView;
    }
}
