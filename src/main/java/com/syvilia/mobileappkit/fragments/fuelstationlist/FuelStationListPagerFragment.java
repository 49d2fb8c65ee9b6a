/*
 * Shows the fuel station list as a ViewPager with tabs, choosing between a multi-page adapter with
 * one list per sorting type and a single-page adapter when prices are off or none come back.
 * onCreate configures the action bar from the device type and the fuel-station favorite filter,
 * onViewCreated builds the adapter and binds NavigationHelper tabs to the pager, and onResume
 * refreshes those tabs through the root view stored in onViewCreated. Both adapters are inner
 * classes and read their sorting types from SettingsManager.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.NavigationHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.Vector;

public class FuelStationListPagerFragment extends BaseFragment {

    private View mRootView;
    private FragmentPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The favorite icon is chosen once here from the current fuel-station filter; phones get
        // no title, a back-press handler and the active list icon, while other devices get the
        // gas-station title, no first listener and -1 in that icon slot.
        if (DeviceHelper.isPhone()) {
            mActivity.setActionBar(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.FUEL_STATION);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            }, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive, R.drawable.ico_list_active);
        } else {
            mActivity.setActionBar(getString(R.string.ab_gas_station), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.FUEL_STATION);
                }
            }, -1, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_pager, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so onResume can update the tabs, which needs onViewCreated to have run first.
        mRootView = view;
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.list_pager_viewpager);

        if (SettingsManager.getInstance().isShowPrices()) {
            // Prices are wanted, so the pager starts with one page per sorting type while prices
            // load and the progress view stays visible.
            mPagerAdapter = new StationListFragmentAdapter(getChildFragmentManager());

            DataManager.getInstance().getPricesForCurrentStations(new DataManager.PriceDataReadyCallback() {
                @Override
                public void onPriceDataReady(Vector<StationPrice> allPrices) {
                    view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
                    // An empty price list replaces the adapter with the single-page one, passing
                    // true as the price override flag, and rebinds the tabs to that new adapter;
                    // any non-empty result keeps the multi-page adapter.
                    if (allPrices.size() == 0) {
                        mPagerAdapter = new StationListFragmentAdapterNoPrice(getChildFragmentManager(), true);
                        viewPager.setAdapter(mPagerAdapter);
                        NavigationHelper.setNavigationTabs(view, viewPager);
                    }
                }

                @Override
                public void onPriceDataError(RuntimeException e) {
                    // On error only the progress view is hidden, leaving the multi-page adapter in
                    // place.
                    view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
                }
            });
        } else {
            view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
            mPagerAdapter = new StationListFragmentAdapterNoPrice(getChildFragmentManager(), false);
        }

        viewPager.setAdapter(mPagerAdapter);

        NavigationHelper.setNavigationTabs(view, viewPager);
        // Opens the tab matching the saved sorting type by its ordinal; with the single-page
        // adapter ViewPager clamps any larger index to page 0.
        viewPager.setCurrentItem(SettingsManager.getInstance().getSortingType().ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();

        NavigationHelper.updateTabs(mRootView);
    }

    /**
     * Pager adapter with one FuelStationListFragment per SortingType value, where the page
     * position is passed as the sorting index and each built fragment is kept by position.
     */
    private class StationListFragmentAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> mFragments;
        private int mCount;

        public StationListFragmentAdapter(FragmentManager fm) {
            super(fm);

            mCount = SettingsManager.SortingType.values().length;
            mFragments = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Each position builds its fragment once, and later calls for that position return the
            // cached instance.
            if (mFragments.get(position) == null) {
                if (mFragments.get(position) == null)
                    mFragments.append(position, FuelStationListFragment.newInstance(position, false));
                return mFragments.get(position);
            } else {
                return mFragments.get(position);
            }
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the enum; if there were three sorting types,
            // position 4 would take the label of type 1.
            return getString(SettingsManager.SortingType.values()[position % mCount].getLabelResource());
        }
    }

    /**
     * Single-page adapter used when prices are off or none arrived; its one fragment is built
     * lazily with sorting index 1 and the given override flag, and its tab title uses the label of
     * that same sorting type.
     */
    private class StationListFragmentAdapterNoPrice extends FragmentPagerAdapter {

        private Fragment mFragment;
        private boolean mPriceOverride;

        public StationListFragmentAdapterNoPrice(FragmentManager fm, boolean priceOverride) {
            super(fm);
            mPriceOverride = priceOverride;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragment == null)
                mFragment = FuelStationListFragment.newInstance(1, mPriceOverride);
            return mFragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SettingsManager.SortingType.values()[1].getLabelResource());
        }
    }
}
