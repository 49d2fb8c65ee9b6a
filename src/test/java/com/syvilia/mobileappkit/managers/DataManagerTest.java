/*
 * Robolectric tests of DataManager's data rules, run against the data AppRun sets up. They cover
 * stations found by radius and by filters, server prices within the price age and in net display,
 * favourites and their history, the history cap, location searches and news read flags. setUp
 * resets AppRun, calls AppRun.sync and builds a bare Activity used only as a context. The stations
 * helper calls getStations with a Result callback and waits for its answer. The checks then read
 * DataManager's current radius list, so each one refers to the latest getStations call.
 */
package com.syvilia.mobileappkit.managers;

import android.app.Activity;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data rules the maps, lists, prices, favourites, searches and news rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Centre for every getStations call here; the radius values are passed to getStations
     * unchanged.
     */
    private static final LatLng BERLIN = new LatLng(52.519588, 13.404526);
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.sync();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Result stations(StationType type, int radius) throws Exception {
        final Result result = new Result();
        DataManager.getInstance().getStations(mActivity, type, BERLIN, radius, result);
        // Waits until all stations are delivered and, for fuel stations, until prices or a price
        // error arrive as well. Other types return after the station list alone, and the radius
        // callback is not awaited.
        AppRun.waitFor(() -> result.all != null && (type != StationType.FUEL_STATION || result.prices != null || result.error));
        return result;
    }

    private static List<String> ids(List<Station> stations) {
        List<String> ids = new ArrayList<>();
        for (Station station : stations) {
            ids.add(station.getStationId());
        }
        return ids;
    }

    @Test
    public void stationsInsideTheRadiusAreFoundAndOthersAreNot() throws Exception {
        // With radius 10000, the six fuel stations F1001 to F1006 lie inside and F1007 lies
        // outside. The size check also rules out any extra ID.
        stations(StationType.FUEL_STATION, 10000);
        List<String> inRadius = ids(DataManager.getInstance().getStationsInCurrentRadius());
        assertTrue(inRadius.containsAll(java.util.Arrays.asList("F1001_0", "F1002_0", "F1003_0", "F1004_0", "F1005_0", "F1006_0")));
        assertFalse(inRadius.contains("F1007_0"));
        assertEquals(6, inRadius.size());

        // result.all carries the wash stations outside the radius, not the full set: W3001_2 is in
        // the radius list and missing from it. Sorting keeps the check independent of delivery
        // order.
        Result wash = stations(StationType.WASH_STATION, 5000);
        assertEquals(java.util.Collections.singletonList("W3001_2"), ids(DataManager.getInstance().getStationsInCurrentRadius()));
        List<String> others = ids(wash.all);
        java.util.Collections.sort(others);
        assertEquals(java.util.Arrays.asList("W3002_2", "W3003_2"), others);

        SettingsManager.getInstance().setShowPrices(false);
        // A null callback must be accepted when prices are switched off, and the radius list still
        // fills. The sleep and the last wait leave time for the remaining work of this call to run
        // inside this test.
        DataManager.getInstance().getStations(mActivity, StationType.FUEL_STATION, BERLIN, 10000, null);
        AppRun.waitFor(() -> DataManager.getInstance().getStationsInCurrentRadius().size() == 6);
        Thread.sleep(200);
        AppRun.waitFor(() -> true);
    }

    @Test
    public void filterListsNarrowTheQuery() throws Exception {
        // Brand jet or avia together with the car wash service leaves only F1002. The trailing
        // commas add no empty entry.
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setBrandFilterArray("jet,avia,");
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setServiceFilterArray("car wash,");
        stations(StationType.FUEL_STATION, 10000);
        assertEquals(java.util.Collections.singletonList("F1002_0"), ids(DataManager.getInstance().getStationsInCurrentRadius()));

        // Null clears the brand filter. With the two services listed, only F1003 remains.
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setBrandFilterArray(null);
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setServiceFilterArray("24h service,truck diesel,");
        stations(StationType.FUEL_STATION, 10000);
        assertEquals(java.util.Collections.singletonList("F1003_0"), ids(DataManager.getInstance().getStationsInCurrentRadius()));
    }

    @Test
    public void pricesOfTheChosenFuelComeFromTheServerWithinThePriceAge() throws Exception {
        Result result = stations(StationType.FUEL_STATION, 10000);
        List<String> priced = new ArrayList<>();
        // Prices carry the bare station ID without the _0 suffix. F1004 gets no price entry, so
        // five of the six stations are priced.
        for (StationPrice price : result.prices) {
            priced.add(price.getStationId() + "=" + price.getPrice());
        }
        java.util.Collections.sort(priced);
        assertEquals("[F1001=1.659, F1002=1.619, F1003=1.699, F1005=1.639, F1006=1.679]", priced.toString());

        // Net display with price age 1: 1.619 / 1.19 = 1.3605…, expected as 1.361, so the net
        // price is rounded to three places. One of the five prices drops out, leaving four.
        SettingsManager.getInstance().setPriceDisplay(SettingsManager.PriceDisplay.NET);
        SettingsManager.getInstance().setPriceAge(1);
        result = stations(StationType.FUEL_STATION, 10000);
        for (StationPrice price : result.prices) {
            if (price.getStationId().equals("F1002")) {
                assertEquals(1.361f, price.getPrice(), 1e-6);
            }
        }
        assertEquals(4, result.prices.size());
    }

    @Test
    public void aFavouriteStationIsSavedListedAndDeletedWithItsHistory() throws Exception {
        // Looked up by bare ID, the station comes back as F1002_0. Marking is awaited, but the
        // delete is checked at once, so deleteFavoriteStation must finish before it returns. It
        // also removes the history row that has the same related ID.
        Station station = DataManager.getInstance().getStationById(mActivity, "F1002", StationType.FUEL_STATION);
        DataManager.getInstance().markStationAsFavorite(mActivity, station);
        AppRun.waitFor(() -> DataManager.getInstance().isStationFavored(mActivity, station));
        assertEquals("F1002_0", DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).get(0).getStationId());
        assertEquals(0, DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size());
        DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, FavoriteType.FUEL_STATIONS.getTypeId(), new Date(), "F1002_0"));

        DataManager.getInstance().deleteFavoriteStation(mActivity, "F1002_0", FavoriteType.FUEL_STATIONS);
        assertFalse(DataManager.getInstance().isStationFavored(mActivity, station));
        assertEquals(0, DataManager.getInstance().getFavHistory(mActivity).size());
    }

    @Test
    public void historyKeepsTheTenNewestAndOneRowPerFavourite() throws Exception {
        // Twelve rows are saved at 0 to 11 seconds, then row 5 again at 99 seconds. That save
        // replaces its old row instead of adding one, and only the ten newest stay. The list
        // becomes 5, 11, 10 … 6, 4, 3, 2, and rows 0 and 1 are dropped.
        for (int i = 0; i < 12; i++) {
            DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, 0, new Date(i * 1000L), "" + i));
        }
        DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, 0, new Date(99000L), "5"));
        List<FavHistory> history = DataManager.getInstance().getFavHistory(mActivity);
        assertEquals(10, history.size());
        assertEquals("5", history.get(0).getRelatedId());
        assertEquals("11", history.get(1).getRelatedId());
    }

    @Test
    public void locationSearchesAreListedNewestFirstPerTypeWithoutDuplicates() throws Exception {
        // The 200 ms pauses give each save a distinct time. Saving Potsdam again moves it to the
        // front without a second row, and the wash search is kept apart from the fuel list. Only
        // the wash save is awaited before the fuel list is read.
        for (String name : new String[]{"Potsdam", "Mitte", "Potsdam"}) {
            DataManager.getInstance().saveLocationSearch(mActivity, new Search(null, name, 52.0, 13.0, StationType.FUEL_STATION.ordinal()));
            Thread.sleep(200);
        }
        DataManager.getInstance().saveLocationSearch(mActivity, new Search(null, "Spandau", 52.0, 13.0, StationType.WASH_STATION.ordinal()));
        AppRun.waitFor(() -> DataManager.getInstance().getLocationSearch(mActivity, StationType.WASH_STATION).size() == 1);
        List<Search> searches = DataManager.getInstance().getLocationSearch(mActivity, StationType.FUEL_STATION);
        assertEquals(2, searches.size());
        assertEquals("Potsdam", searches.get(0).getName());
        assertEquals("Mitte", searches.get(1).getName());
    }

    @Test
    public void aNewsEntryIsMarkedRead() throws Exception {
        // Not read before marking. The callback runs once the mark is stored, so the check after
        // the wait sees it.
        assertFalse(DataManager.getInstance().isNewsRead(mActivity, -42));
        final boolean[] done = {false};
        DataManager.getInstance().markNewsAsRead(mActivity, -42, () -> done[0] = true);
        AppRun.waitFor(() -> done[0]);
        assertTrue(DataManager.getInstance().isNewsRead(mActivity, -42));
    }

    /**
     * Collects the callbacks of one getStations call. The fields are volatile so values written by
     * a callback on another thread are seen by the polling in waitFor. error only serves to end
     * that wait.
     */
    private static class Result implements DataManager.StationsReadyCallback {
        volatile List<Station> radius;
        volatile List<Station> all;
        volatile Vector<StationPrice> prices;
        volatile boolean error;

        public void onRadiusStationsReady(List<Station> stations) {
            radius = stations;
        }

        public void onAllStationsReady(List<Station> stations) {
            // This method and onPriceDataReady copy the list, so later changes to the passed list
            // do not alter what the test checks.
            all = new ArrayList<>(stations);
        }

        public void onPriceDataReady(Vector<StationPrice> priceList) {
            prices = new Vector<>(priceList);
        }

        public void onPriceDataError(RuntimeException exception) {
            error = true;
        }
    }
}
