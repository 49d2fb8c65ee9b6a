/*
 * Shows one page of the fuel station list, either stations with prices or stations in the current
 * radius without prices. Prices are used when settings enable them and no override argument is
 * set; page position 0 then sorts by price and other pages sort by distance. The chosen adapter
 * and its backing list are captured by the DataManager callbacks, pull-to-refresh and the initial
 * price fetch, which all refill that list in place. A row click opens the station detail, as a new
 * content fragment on phones or in the right pane on tablets.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FragmentHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class FuelStationListFragment extends BaseFragment {

    private static final String PAGE_POSITION = "PAGE_POSITION";
    private static final String ARG_PRICE_OVERRIDE = "ARG_PRICE_OVERRIDE";

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Copied from the arguments in onCreateView so that the click listener can later choose the
     * same item type as the adapter.
     */
    private boolean mPriceOverride;

    public static FuelStationListFragment newInstance(int position, boolean priceOverride) {
        FuelStationListFragment myFragment = new FuelStationListFragment();

        Bundle args = new Bundle();
        args.putInt(PAGE_POSITION, position);
        args.putBoolean(ARG_PRICE_OVERRIDE, priceOverride);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_pull_to_refresh, container, false);

        // Backing list for the priced adapter. fillList clears and refills this same instance so
        // the adapter keeps its reference.
        final ArrayList<StationPrice> priceItems = new ArrayList<>();
        final BaseAdapter adapter;
        mPriceOverride = getArguments().getBoolean(ARG_PRICE_OVERRIDE);

        // Page 0 is the cheapest-first list and any other page is the nearest-first list; the
        // adapter only uses the sorting type for colouring.
        if (SettingsManager.getInstance().isShowPrices() && !mPriceOverride) {
            if (getArguments().getInt(PAGE_POSITION) == 0) {
                adapter = new FuelStationListAdapter(mActivity, priceItems, SettingsManager.SortingType.PRICE);
            } else {
                adapter = new FuelStationListAdapter(mActivity, priceItems, SettingsManager.SortingType.DISTANCE);
            }
            // The callback returns true once the fragment UI is inactive or its view was replaced,
            // and false while it is active. The radius listener below removes itself explicitly
            // instead.
            DataManager.getInstance().addPricesListChanged(new DataManager.NewPriceReadyCallback() {
                @Override
                public boolean onNewPriceReady(Vector<StationPrice> stationPrices) {

                    if (FragmentHelper.isFragmentUiActive(FuelStationListFragment.this) && getView() == view) {
                        // While active, the callback returns false so that it keeps receiving
                        // price updates.
                        fillList(stationPrices, priceItems, adapter);
                        return false;
                    } else {
                        return true;
                    }

                }
            });
        } else {
            // Items in the current radius, passed to the no-price adapter by reference; the radius
            // callback below sorts and copies the new stations into this same list.
            final ArrayList<Station> radItems = DataManager.getInstance().getStationsInCurrentRadius();
            adapter = new FuelStationListNoPriceAdapter(mActivity, radItems);
            DataManager.getInstance().addOnRadiusStationListChanged(new DataManager.RadiusStationsChangedCallback() {
                @Override
                public void onRadiusStationsChanged(List<Station> stations) {
                    if (FragmentHelper.isFragmentUiActive(FuelStationListFragment.this) && getView() == view) {

                        // Sorts ascending by distance from the fuel-station filter location,
                        // computing both distances on every comparison.
                        Collections.sort(stations, new Comparator<Station>() {
                            @Override
                            public int compare(Station lhs, Station rhs) {
                                return Float.compare(GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), lhs),
                                        GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), rhs));
                            }
                        });

                        // Cleared and refilled instead of replaced, because the adapter holds this
                        // list object.
                        radItems.clear();
                        for (Station station : stations)
                            radItems.add(station);

                        adapter.notifyDataSetChanged();
                    } else {
                        // Unregisters itself once the fragment UI or this view is gone.
                        DataManager.getInstance().removeOnRadiusStationListChanged(this);
                    }
                }
            });
        }

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is enabled whenever prices are shown, even when the override selected
        // the no-price list; otherwise the gesture is disabled entirely.
        if (SettingsManager.getInstance().isShowPrices()) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // On success the list is rebuilt and the spinner stops. On error the spinner
                    // only stops, and the current items stay.
                    DataManager.getInstance().reloadPricesForFuelStationsInRadius(mActivity, new DataManager.PriceDataReadyCallback() {
                        @Override
                        public void onPriceDataReady(Vector<StationPrice> priceData) {

                            priceItems.clear();
                            fillList(priceData, priceItems, adapter);

                            mSwipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onPriceDataError(RuntimeException e) {
                            mSwipeLayout.setRefreshing(false);
                        }
                    });

                }

            });
            mSwipeLayout.setColorSchemeResources(R.color.accent);
        } else {
            mSwipeLayout.setEnabled(false);
        }

        // Initial price load runs when prices are enabled. Errors are ignored and leave the list
        // empty until a later update arrives.
        if (SettingsManager.getInstance().isShowPrices())
            DataManager.getInstance().getPricesForCurrentStations(new DataManager.PriceDataReadyCallback() {
                @Override
                public void onPriceDataReady(Vector<StationPrice> stationPrices) {
                    fillList(stationPrices, priceItems, adapter);
                }

                @Override
                public void onPriceDataError(RuntimeException e) {
                }
            });

        final ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // The cast of the clicked item follows the same condition that chose the adapter,
        // StationPrice for the priced list and Station otherwise.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                String stationId;

                // LIST WITH PRICES
                if (SettingsManager.getInstance().isShowPrices() && !mPriceOverride) {
                    stationId = ((StationPrice) listView.getAdapter().getItem(position)).getStationId();
                } else {
                    // LIST BY DISTANCE
                    stationId = ((Station) listView.getAdapter().getItem(position)).getStationId();
                }

                // Phones push the detail onto the main content. Other devices put it in the tablet
                // activity's right pane, so there the activity must be a TabletActivity.
                if (DeviceHelper.isPhone()) {
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(stationId, StationType.FUEL_STATION));
                } else {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(stationId, StationType.FUEL_STATION));
                }
            }
        });

        return view;
    }

    /**
     * Does nothing once the fragment UI is inactive. Otherwise it sorts the given vector in place,
     * which also reorders the caller's data, then copies every entry into a new StationPrice in
     * priceItems and notifies the adapter.
     */
    private void fillList(Vector<StationPrice> stationPrices, ArrayList<StationPrice> priceItems, BaseAdapter adapter) {
        if (FragmentHelper.isFragmentUiActive(FuelStationListFragment.this)) {
            Collections.sort(stationPrices, new Comparator<StationPrice>() {
                @Override
                public int compare(StationPrice lhs, StationPrice rhs) {
                    // The page position is read from the arguments on each comparison: position 0
                    // sorts ascending by price, other positions ascending by distance from the
                    // fuel-station filter location.
                    if (getArguments().getInt(PAGE_POSITION) == 0) {
                        return Float.compare(lhs.getPrice(), rhs.getPrice());
                    } else {
                        return Float.compare(GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), lhs.getStation()),
                                GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), rhs.getStation()));
                    }
                }
            });

            // Cleared here as well, so callers that do not clear first still get no duplicates.
            priceItems.clear();
            for (StationPrice data : stationPrices)
                priceItems.add(new StationPrice(data.getStationId(), data.getPrice(), data.getUnit(), data.getCurrency(), 1));

            adapter.notifyDataSetChanged();
        }
    }
}
