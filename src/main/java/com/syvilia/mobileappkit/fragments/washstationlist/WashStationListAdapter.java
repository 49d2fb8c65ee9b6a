/*
 * Binds a list of stations to list rows that show name, street and city, plus the distance in km
 * from the wash-station filter's center. The adapter holds the list it is given rather than
 * copying it. getItems hands that same list back, so the owner can clear and refill it in place
 * and then call notifyDataSetChanged.
 */
package com.syvilia.mobileappkit.fragments.washstationlist;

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
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;

public class WashStationListAdapter extends BaseAdapter
{
    private ArrayList<Station>          mItems;
    private MainActivity                mContext;
    private SettingsManager.SortingType mType;

    public WashStationListAdapter(MainActivity context, ArrayList<Station> items, SettingsManager.SortingType type)
    {
        mContext = context;
        // Kept by reference, so changes made through getItems are what getCount and getView see.
        mItems   = items;
        mType = type;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Station getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the ID, so IDs are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Station station = getItem(position);
        View    v       = convertView;

        // A row is inflated only when no recycled view is offered. A recycled row has both of its
        // text fields overwritten below.
        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.item_list_service_station, parent, false);
        }

        ((TextView) v.findViewById(R.id.item_station_list_title)).setText(station.getName() + "\n" +
        station.getStreet() + ", " +
        station.getCity());

        // Set distance
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.WASH_STATION).getLatLng(), station);
        // Only strictly positive distances are formatted. A distance of exactly 0, such as a
        // station at the center itself, also shows "--" followed by the unit.
        if (distance > 0)
            ((TextView) v.findViewById(R.id.item_station_list_distance)).setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        else
            ((TextView) v.findViewById(R.id.item_station_list_distance)).setText("-- " + mContext.getString(R.string.radius_unit));

        return v;
    }

    public ArrayList<Station> getItems()
    {
        return mItems;
    }


}
