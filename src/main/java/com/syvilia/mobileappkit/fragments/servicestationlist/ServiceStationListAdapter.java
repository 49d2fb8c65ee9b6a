/*
 * Supplies ListView rows for a list of Station objects. Each row shows the name on one line and
 * "street, city" on the next, plus the distance from the service-station filter's location to the
 * station. The adapter reads straight from the list it was given and returns that same list
 * through getItems, so a caller that changes the list in place and then calls notifyDataSetChanged
 * refreshes the rows. Rows are reused through convertView and inflated only when none is passed
 * in.
 */
package com.syvilia.mobileappkit.fragments.servicestationlist;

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

/**
 * The Class ServiceStationListAdapter
 * <p/>
 * Shows service stations with their address and their distance
 * to the location of the service station filter.
 */

public class ServiceStationListAdapter extends BaseAdapter {
    /* ------ */
    /* PRIVATE MEMBERS */
    /* ------ */

    private MainActivity mContext;
    private SettingsManager.SortingType mType;

    /**
     * Held by reference, not copied, so getCount and getItem reflect whatever the owning fragment
     * has put into this same list.
     */
    private ArrayList<Station> mItems;

    /* ------ */
    /* CONSTRUCTOR */
    /* ------ */

    public ServiceStationListAdapter(MainActivity context, ArrayList<Station> items, SettingsManager.SortingType type){
        mContext = context;
        mItems = items;
        mType = type;
    }

    /* ------ */
    /* METHODS */
    /* ------ */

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
        // The position doubles as the id, so ids are not tied to a station: after a refresh, id 3
        // is simply whatever station is now fourth.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Station item = getItem(position);
        View rowView = convertView;
        // Inflates only when the ListView offers no recycled row; both text fields are overwritten
        // below in every case, so a recycled row never keeps an old station's text.
        if(rowView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.item_list_service_station, parent, false);
        }
        ((TextView)rowView.findViewById(R.id.item_station_list_title)).setText(item.getName() + "\n" + item.getStreet() + ", " + item.getCity());

        // The filter location is read again on every bind, so the rows follow a changed filter
        // location once the list is redrawn.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getLatLng(), item);
        // Any result that is not positive, including exactly 0, shows "--" plus the unit instead
        // of a number.
        if(distance > 0){
            ((TextView) rowView.findViewById(R.id.item_station_list_distance)).setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        }else{
            ((TextView) rowView.findViewById(R.id.item_station_list_distance)).setText("-- " + mContext.getString(R.string.radius_unit));
        }

        return rowView;
    }

    /**
     * Hands out the backing list itself, so a caller can replace its contents in place and then
     * call notifyDataSetChanged.
     */
    public ArrayList<Station> getItems() {
        return mItems;
    }
}
