/*
 * Binds the favorites history to list rows, showing each FavHistory entry as one item_favorite row
 * with an icon and a label. The label and icon depend on the entry's FavoriteType. A search is
 * resolved to its saved Filter and shows its name; a station entry is resolved to a Station and
 * shows its name and street. DataManager is queried each time a row is bound, so rows reflect
 * stored data at draw time.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.List;

public class FavoritesHistoryListAdapter extends BaseAdapter
{

    /**
     * Serves as the inflation context and as the context for the DataManager and filter lookups.
     */
    private MainActivity mContext;

    /**
     * Stored by reference and read directly by getCount and getItem; the adapter never modifies
     * it.
     */
    private List<FavHistory> mItems;

    public FavoritesHistoryListAdapter(MainActivity context, List<FavHistory> items)
    {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public FavHistory getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids come from the entry's hashCode, so two entries with equal hash codes share an
        // id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FavHistory item = getItem(position);

        // Reuses convertView when the list passes one and inflates item_favorite only for a new
        // row. The switch below rebinds the label and icon, but for an unknown type id both keep
        // whatever the recycled row showed.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.item_favorite, parent, false);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.item_favorite_icon);
        TextView txtLabel = (TextView) convertView.findViewById(R.id.item_favorite_label);

        FavoriteType favoriteType = FavoriteType.getById(item.getType());

        if (favoriteType != null)
        {
            switch (favoriteType)
            {
                case SEARCHES:
                    // For a search entry, relatedId is parsed as the filter's numeric id.
                    Filter filter = DataManager.getInstance().getFilterById(mContext, Long.parseLong(item.getRelatedId()));
                    txtLabel.setText(filter.getName());
                    // The active filter is kept per station type, so the check below compares
                    // against the active filter for this search's own type.
                    StationType type = StationType.getTypeById(filter.getType());
                    // highlight the search that is currently the active filter
                    if(filter.getId().equals(FilterManager.getInstance().getFilter(type).getId()))
                    {
                        imgIcon.setImageResource(R.drawable.ico_search_red);
                    }
                    else
                    {
                        imgIcon.setImageResource(R.drawable.ico_search_dark_b);
                    }
                    break;
                case FUEL_STATIONS:
                    // The station is looked up by relatedId, and the label joins name and street
                    // with a comma and a space.
                    Station s = DataManager.getInstance().getStationById(mContext, item.getRelatedId(), StationType.getTypeById(item.getType()));
                    txtLabel.setText(s.getName() + ", " + s.getStreet());
                    imgIcon.setImageResource(R.drawable.icon_feature_high_performance_pump);
                    break;
                case SERVICE_STATIONS:
                    Station service = DataManager.getInstance().getStationById(mContext, item.getRelatedId(), StationType.getTypeById(item.getType()));
                    txtLabel.setText(service.getName() + ", " + service.getStreet());
                    imgIcon.setImageResource(R.drawable.ico_servicestation);
                    break;
                case WASH_STATIONS:
                    Station wash = DataManager.getInstance().getStationById(mContext, item.getRelatedId(), StationType.getTypeById(item.getType()));
                    txtLabel.setText(wash.getName() + ", " + wash.getStreet());
                    imgIcon.setImageResource(R.drawable.list_icon_carwash);
                    break;
                default:
                    break;
            }
        }

        // The date view is hidden on every row, so entries show only the icon and the label.
        convertView.findViewById(R.id.item_favorite_date).setVisibility(View.GONE);

        return convertView;
    }

}
