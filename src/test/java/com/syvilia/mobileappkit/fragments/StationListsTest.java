/*
 * Checks the station lists reached from the map screens. These are the fuel pager's price and
 * distance pages, its refresh after a fuel type change, the single page when no prices come, the
 * list without prices, and the service and wash lists. openList() waits until the map has drawn a
 * circle before pressing the list button. rows() turns each list row into one line of text, so
 * whole lists can be compared as strings.
 */
package com.syvilia.mobileappkit.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.servicestationlist.ServiceStationListFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.fragments.washstationlist.WashStationListFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 5, 6 and 7: the fuel, service and wash station lists. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {

    /**
     * Set by openList() or directly by a test before any view is read from it.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
    }

    /**
     * Builds a fresh row for each position and joins, for each given id in order, the text before
     * its first line break. Runs of whitespace become one space and the ends are trimmed, so texts
     * "A" and " 1.5 km" give "A 1.5 km".
     */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(((TextView) row.findViewById(id)).getText().toString().split("\n")[0]).append(' ');
            }
            rows.add(text.toString().replaceAll("\\s+", " ").trim());
        }
        return rows;
    }

    private ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    private void openList(Class<?> type) throws Exception {
        mActivity = AppRun.main();
        // The list button is pressed only after the map exists and has at least one circle, so the
        // list opens once the map has loaded.
        AppRun.waitFor(() -> mActivity.getFuelStationFragment().getMap() != null
                && mActivity.getFuelStationFragment().getMap().getCircles().size() > 0);
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        AppRun.waitFor(() -> type.isInstance(AppRun.content(mActivity)));
    }

    @Test
    public void fuelPricesAreListedByPriceAndByDistanceAndRefreshOnPull() throws Exception {
        openList(FuelStationListPagerFragment.class);
        final ViewPager pager = (ViewPager) AppRun.content(mActivity).getView().findViewById(R.id.list_pager_viewpager);
        // Both the adapter count and the pager's child count must be 2, so both page fragments
        // exist before they are taken by index: 0 sorted by price, 1 by distance.
        AppRun.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        final Fragment byPrice = AppRun.content(mActivity).getChildFragmentManager().getFragments().get(0);
        final Fragment byDistance = AppRun.content(mActivity).getChildFragmentManager().getFragments().get(1);
        AppRun.waitFor(() -> list(byPrice).getAdapter().getCount() == 5);
        // The price page is in ascending price with distances in no order. The distance page below
        // lists the same five stations from nearest to farthest.
        assertEquals("[1.619 AVIA Holzmarkt 1.5 km, 1.639 OIL! Friedrichshain 4.2 km, 1.659 JET Tankstelle Mitte 0.6 km, "
                        + "1.679 bft Schoeneberg 3.4 km, 1.699 star Invalidenstrasse 1.8 km]",
                rows(list(byPrice), R.id.item_station_list_price, R.id.item_station_list_title, R.id.item_station_list_distance).toString());
        AppRun.waitFor(() -> list(byDistance).getAdapter().getCount() == 5);
        assertEquals("[JET Tankstelle Mitte, AVIA Holzmarkt, star Invalidenstrasse, bft Schoeneberg, OIL! Friedrichshain]",
                rows(list(byDistance), R.id.item_station_list_title).toString());

        SettingsManager.getInstance().setFuelType("super");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) byPrice.getView().findViewById(R.id.swipe_container);
        // setRefreshing(true) only shows the spinner and does not call the listener. The listener
        // is therefore read from the layout's private field and called directly, and the wait ends
        // when the refresh turns the spinner off.
        swipe.setRefreshing(true);
        org.robolectric.util.ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppRun.waitFor(() -> !swipe.isRefreshing());
        // With the new fuel type only two stations come with prices, again in ascending price.
        assertEquals("[1.769 AVIA Holzmarkt, 1.789 JET Tankstelle Mitte]",
                rows(list(byPrice), R.id.item_station_list_price, R.id.item_station_list_title).toString());

        list(byPrice).performItemClick(null, 0, 0);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationDetailFragment);
    }

    @Test
    public void whenNoPricesComeTheFuelListHasOnePage() throws Exception {
        // The list display type makes the main screen open with the fuel list pager. The fuel type
        // is one for which no prices come, leaving a single page.
        SettingsManager.getInstance().setDisplayType(SettingsManager.DisplayType.LIST);
        SettingsManager.getInstance().setFuelType("lng");
        mActivity = AppRun.main();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FuelStationListPagerFragment && AppRun.content(mActivity).getView() != null);
        final ViewPager pager = (ViewPager) AppRun.content(mActivity).getView().findViewById(R.id.list_pager_viewpager);
        AppRun.waitFor(() -> pager.getAdapter().getCount() == 1);
    }

    @Test
    public void withoutPricesTheFuelListShowsStationsByDistance() throws Exception {
        SettingsManager.getInstance().setShowPrices(false);
        openList(FuelStationListPagerFragment.class);
        AppRun.waitFor(() -> !AppRun.content(mActivity).getChildFragmentManager().getFragments().isEmpty());
        final FuelStationListFragment page = (FuelStationListFragment) AppRun.content(mActivity).getChildFragmentManager().getFragments().get(0);
        // Without prices the list holds six stations, one more than the priced pages. The rows are
        // sorted before comparing, and String order puts names with an upper-case initial before
        // lower-case ones.
        AppRun.waitFor(() -> list(page).getAdapter().getCount() == 6);
        List<String> rows = rows(list(page), R.id.item_station_list_title, R.id.item_station_list_distance);
        java.util.Collections.sort(rows);
        assertEquals("[AVIA Holzmarkt 1.5 km, HEM Kreuzberg 3.1 km, JET Tankstelle Mitte 0.6 km, OIL! Friedrichshain 4.2 km, "
                + "bft Schoeneberg 3.4 km, star Invalidenstrasse 1.8 km]", rows.toString());
        // The price part of a row is GONE when prices are switched off.
        assertEquals(View.GONE, list(page).getAdapter().getView(0, null, list(page)).findViewById(R.id.item_station_list_price_layout).getVisibility());
    }

    @Test
    public void serviceAndWashListsShowTheStationsInTheirRadius() throws Exception {
        mActivity = AppRun.main();
        mActivity.onNavigationClick(MenuEntries.Entry.SERVICE_STATION, null);
        AppRun.waitFor(() -> mActivity.getServiceStationFragment().getMap() != null
                && mActivity.getServiceStationFragment().getMap().getCircles().size() > 0);
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof ServiceStationListFragment);
        // Three service stations are expected in the radius. Only one row is checked by content,
        // so their order is left open.
        List<String> services = rows(list(AppRun.content(mActivity)), R.id.item_station_list_title, R.id.item_station_list_distance);
        assertEquals(3, services.size());
        assertTrue(services.toString(), services.contains("Reifenservice Mitte 1.7 km"));

        // Back pops the service list before switching to the wash map.
        mActivity.onBackPressed();
        mActivity.onNavigationClick(MenuEntries.Entry.WASH_STATION, null);
        AppRun.waitFor(() -> mActivity.getWashStationFragment().getMap() != null
                && mActivity.getWashStationFragment().getMap().getCircles().size() > 0);
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof WashStationListFragment);
        List<String> wash = rows(list(AppRun.content(mActivity)), R.id.item_station_list_title);
        assertEquals("[Mr. Wash Schoeneberg, CleanCar Lichtenberg]", wash.toString());
        // Position 1 is the second wash station; clicking it opens its detail.
        list(AppRun.content(mActivity)).performItemClick(null, 1, 1);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationDetailFragment);
    }
}
