/*
 * Shows the user's favorite stations as list rows and lets them delete favorites in edit mode. For
 * each row, getView looks up the full Station in DataManager from the favorite's id and type. In
 * edit mode the icon becomes a delete button. Otherwise the row shows the brand logo, or a price
 * once setPrices has supplied one for that station. The last line of each row shows a distance for
 * fuel stations and the saved date for other types. setEditMode and setPrices both call
 * notifyDataSetChanged, so every visible row is rebound with the new state.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.FlavorHelper;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Favorites -- fuel/service/wash stations list
 */

public class FavoritesStationsListAdapter extends BaseAdapter implements IFavoritesEditMode {

    private static int width = -1;

    private MainActivity mContext;
    /**
     * This list is shared with the caller: getItems returns it and the delete click removes
     * entries from it directly, so the caller sees each removal.
     */
    private List<FavoriteStation> mItems;
    /**
     * Stays null until setPrices runs, and null means no prices are loaded, so every row shows its
     * brand logo.
     */
    private HashMap<String, StationPrice> mPriceMap;

    public FavoritesStationsListAdapter(MainActivity context, List<FavoriteStation> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() { return mItems.size(); }

    @Override
    public FavoriteStation getItem(int position) { return mItems.get(position); }

    /**
     * Ids come from FavoriteStation.hashCode, so they are only as distinct as that hash.
     */
    @Override
    public long getItemId(int position) { return getItem(position).hashCode(); }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoriteStation item = getItem(position);
        // Loads the Station again on every bind, using the favorite's stored station id and the
        // StationType mapped from its type id.
        final Station station = DataManager.getInstance().getStationById(
                mContext,
                getItem(position).getStationId(),
                StationType.getTypeById(item.getType()));

        // Rows are recycled, so each branch below must reset the icon, its visibility, its click
        // listener and the price layout. Otherwise a reused view keeps the state of the row it
        // showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, parent, false);
        }

        // show delete icon in edit mode or station brand in default mode
        ImageView brandIcon = (ImageView) convertView.findViewById(R.id.item_favorite_icon);
        if (mEditMode) {
            brandIcon.setVisibility(View.VISIBLE);
            brandIcon.setImageResource(R.drawable.ico_delete);
            brandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteType favoriteType;

                    // Maps the station's StationType to the matching FavoriteType for deletion.
                    // Any type other than service or wash station is treated as a fuel-station
                    // favorite.
                    switch (StationType.getTypeById(station.getType())) {
                        case SERVICE_STATION:
                            favoriteType = FavoriteType.SERVICE_STATIONS;
                            break;
                        case WASH_STATION:
                            favoriteType = FavoriteType.WASH_STATIONS;
                            break;
                        default:
                            favoriteType = FavoriteType.FUEL_STATIONS;
                            break;
                    }

                    // The favorite is first deleted from DataManager and then from the shared
                    // list. notifyDataSetChanged rebinds every row, so the remaining rows get
                    // listeners with their new positions.
                    DataManager.getInstance().deleteFavoriteStation(mContext, station.getStationId(),
                            favoriteType);
                    mItems.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            // station brand
            TypedArray brandArray = mContext.getResources().obtainTypedArray(R.array.array_novofleet_brandlogos);
            // getBrandLogo returns an index into the brand-logo typed array. A negative index, for
            // example -1, means no logo, and the row falls back to R.color.transparent.
            int brandPosition = FlavorHelper.getBrandLogo(mContext, station.getBrands());
            brandIcon.setImageResource(brandPosition >= 0 ? brandArray.getResourceId(brandPosition, R.color.transparent) : R.color.transparent);
            // TypedArray must be recycled once its resource ids have been read.
            brandArray.recycle();
            // Clears the delete listener that a recycled view may still carry from edit mode.
            brandIcon.setOnClickListener(null);

            // set price
            PriceView price = (PriceView) convertView.findViewById(R.id.item_favorite_price);
            View priceLayout = convertView.findViewById(R.id.item_favorite_price_layout);

            // A price appears only when prices are loaded and the map has an entry under the
            // station's id. In every other case the brand logo is shown.
            if (mPriceMap != null) {
                // FUEL STATION
                if (mPriceMap.containsKey(station.getStationId())) {
                    StationPrice stationPrice = mPriceMap.get(station.getStationId());
                    price.setPrice(stationPrice.getPrice());
                    ((TextView) convertView.findViewById(R.id.item_favorite_price_unit)).setText(stationPrice.getCurrency() + "/" + stationPrice.getUnit());

                    if (!mEditMode) brandIcon.setVisibility(View.GONE);
                    brandIcon.setVisibility(View.GONE);
                    // With a price present, the price layout takes the place of the brand icon and
                    // is drawn in the accent color.
                    priceLayout.setVisibility(View.VISIBLE);
                    price.setTextColor(mContext.getResources().getColor(R.color.accent));
                } else {
                    // A recycled row may still show the price of the station bound before.
                    brandIcon.setVisibility(View.VISIBLE);
                    priceLayout.setVisibility(View.GONE);
                }
            } else {
                // no prices loaded
                brandIcon.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
            }
        }

        // set name
        ((TextView) convertView.findViewById(R.id.item_favorite_label)).setText(station.getName());
        // set station address
        ((TextView) convertView.findViewById(R.id.item_favorite_address))
                .setText(station.getStreet() + "\n" + station.getCity());
        // set date or distance
        String value = StationType.getTypeById(station.getType()) == StationType.FUEL_STATION
                ? FormatHelper.formatDistance(GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), station)) + " " + mContext.getString(R.string.radius_unit)
                : DateHelper.formatDateForFavoritesList(getItem(position).getTime());

        ((TextView) convertView.findViewById(R.id.item_favorite_date)).setText(value);

        return convertView;
    }

    // IFavoritesEditMode implementation
    private boolean mEditMode;
    /**
     * Rebinds every row so each one switches between the delete icon and the brand/price view.
     */
    @Override public void setEditMode(boolean value) { mEditMode = value; notifyDataSetChanged(); }
    @Override
    public boolean getEditMode() { return mEditMode; }

    /**
     * Replaces the whole price map on each call. Entries equal to NO_PRICE are skipped, so those
     * stations keep showing their brand logo. Each key is the station id, then "_", then
     * FUEL_STATION's getStationType() value.
     */
    public void setPrices(Vector<StationPrice> prices) {
        // create map with fuel station prices to id
        mPriceMap = new HashMap<>();
        for (StationPrice stationPrice : prices) {
            if (stationPrice.getPrice() == StationPrice.NO_PRICE) continue;
            mPriceMap.put(stationPrice.getStationId() + "_" + StationType.FUEL_STATION.getStationType(), stationPrice);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including any deletions made in edit mode.
     */
    public List<FavoriteStation> getItems() {
        return mItems;
    }
}
