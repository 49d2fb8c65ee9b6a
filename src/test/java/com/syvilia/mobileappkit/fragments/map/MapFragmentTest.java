/*
 * Checks the fuel-station map: which markers and radius circle appear around the device position,
 * clustering and cluster taps, marker info windows, the empty-radius prompt, the traffic and
 * follow-mode buttons, reloading after a sync broadcast, and the list display. setUp only resets
 * the app and places the device at CENTER; each test that needs the map calls open(), which starts
 * the activity and waits until known stations appear as markers. titles() collects marker titles
 * into a sorted set so assertions compare a stable string; a missing title becomes "null", which
 * is how cluster markers are found. insert and cluster build database stations and clusters of a
 * chosen size without going through the UI.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Job 3: the station map. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Device position, and so the expected centre of the radius circle.
     */
    private static final LatLng CENTER = new LatLng(52.52, 13.405);
    private MainActivity mActivity;
    private GoogleMap mMap;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(CENTER.latitude, CENTER.longitude);
    }

    private void open() throws Exception {
        mActivity = AppRun.main();
        mMap = mActivity.getFuelStationFragment().getMap();
        // Waiting for two known stations, not a marker count, makes sure the first load has placed
        // its markers.
        AppRun.waitFor(() -> titles().contains("F1001") && titles().contains("F1003_0"));
    }

    private Set<String> titles() {
        // A TreeSet sorts the titles, so the toString comparison does not depend on marker order.
        Set<String> titles = new TreeSet<>();
        for (Marker marker : mMap.getMarkers()) {
            // String.valueOf turns a null title into "null", which is how cluster markers show up
            // in the set.
            titles.add(String.valueOf(marker.getTitle()));
        }
        return titles;
    }

    /** The user moves the map a little: a camera change that arrives while one is clustered is dropped. */
    private boolean nudge() {
        // Moving to the current position re-sends a camera change; returning false keeps the wait
        // going, so it ends only when the real condition holds.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mMap.getCameraPosition()));
        return false;
    }

    private Marker marker(String title) {
        for (Marker marker : mMap.getMarkers()) {
            if (title.equals(String.valueOf(marker.getTitle()))) {
                return marker;
            }
        }
        // An absent marker fails the test at once rather than giving a null to click.
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void showsTheRadiusStationsTheCircleAndTheThreeCheapestAsTopMarkers() throws Exception {
        open();
        // Six stations lie inside the default radius, whose circle is 10000 metres around CENTER.
        assertEquals("[F1001, F1002, F1003_0, F1004_0, F1005, F1006_0]", titles().toString());
        assertEquals(1, mMap.getCircles().size());
        assertEquals(10000, mMap.getCircles().get(0).getRadius(), 0);
        assertEquals(CENTER, mMap.getCircles().get(0).getCenter());
    }

    @Test
    public void aClusterTapZoomsInAndAMarkerTapOpensItsInfoWindowAndDetail() throws Exception {
        open();
        for (int i = 0; i < 3; i++) {
            // Three stations 0.01 degrees apart in latitude, F5550_0 to F5552_0, close enough to
            // cluster when zoomed out.
            insert("F555" + i + "_0", 52.51 + i * 0.01, 13.41);
        }
        // A finished data_loading broadcast makes the map reload and pick up the inserted rows.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("data_loading").putExtra("finished", true));
        // At zoom 8.4 nearby stations merge into a cluster whose marker has no title.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER, 8.4f));
        AppRun.waitFor(() -> titles().contains("null"));
        mMap.performMarkerClick(marker("null"));
        // The cluster tap raises the zoom from 8.4 to 9.
        assertEquals(9f, mMap.getCameraPosition().zoom, 0);

        // At zoom 13 the clusters split into single markers again.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER, 13));
        AppRun.waitFor(() -> titles().contains("F1003_0") && !titles().contains("null"));
        mMap.performMarkerClick(marker("F1003_0"));
        AppRun.waitFor(() -> mMap.getInfoWindow() != null);
        String address = ((TextView) mMap.getInfoWindow().findViewById(R.id.marker_info_address)).getText().toString();
        assertTrue(address, address.startsWith("star Invalidenstrasse"));
        // Distance from CENTER to this station, as shown in the info window.
        assertEquals("1.8 km", ((TextView) mMap.getInfoWindow().findViewById(R.id.marker_info_distance)).getText().toString());

        mMap.performInfoWindowClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationDetailFragment);
    }

    @Test
    public void anEmptyRadiusOffersTheNextLargerOne() throws Exception {
        open();
        // Follow mode is turned off before the filter position is moved away from the device.
        StateManager.getInstance().setFollowMode(false);
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setLatitude(52.42);
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setLongitude(13.20);
        // Notifying listeners reloads the map for a place with no station inside the 10 km radius.
        FilterManager.getInstance().notifyListeners();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.map_no_station_radius), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // Accepting the prompt raises the radius to the next size, 25000 metres.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getSearchRadius() == 25000);
        // The station may come back with or without its suffix; nudge() keeps re-sending camera
        // changes until a render that is not dropped shows it.
        AppRun.waitFor(() -> titles().contains("F1007") || titles().contains("F1007_0") || nudge());
    }

    @Test
    public void trafficTogglesAndThePositionButtonFollowsTheUser() throws Exception {
        open();
        mActivity.findViewById(R.id.map_button_traffic).performClick();
        // The traffic button sets the map layer and the stored setting together; a second click
        // turns the layer off.
        assertTrue(mMap.isTrafficEnabled());
        assertTrue(SettingsManager.getInstance().isShowTrafficInfo());
        mActivity.findViewById(R.id.map_button_traffic).performClick();
        assertFalse(mMap.isTrafficEnabled());

        StateManager.getInstance().setFollowMode(false);
        // The position button turns follow mode back on and moves the filter to the device
        // latitude.
        mActivity.findViewById(R.id.map_button_current_pos).performClick();
        assertTrue(StateManager.getInstance().isFollowMode());
        assertEquals(CENTER.latitude, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 1e-6);
    }

    @Test
    public void theMapReloadsAfterASync() throws Exception {
        open();
        insert("F5555_0", 52.52, 13.40);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("data_loading").putExtra("finished", true));
        // The inserted station shows only after the broadcast-triggered reload; nudge() re-sends
        // the camera change in case one was dropped.
        AppRun.waitFor(() -> titles().contains("F5555_0") || nudge());

        MapFragment fuel = mActivity.getFuelStationFragment();
        // The progress view is kept from before navigation, so it can still be checked after the
        // map's view is gone.
        android.view.View progress = fuel.getView().findViewById(R.id.map_progress);
        AppRun.waitFor(() -> progress.getVisibility() == android.view.View.GONE);
        mActivity.onNavigationClick(com.syvilia.mobileappkit.fragments.menu.MenuEntries.Entry.SERVICE_STATION, null);
        // Switching to the service-station entry destroys the fuel map's view.
        AppRun.waitFor(() -> fuel.getView() == null);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("data_loading").putExtra("finished", true));
        // The condition holds at once; the call is here only for whatever processing waitFor does
        // before returning.
        AppRun.waitFor(() -> true);
        // A finished broadcast sent after the map closed must not show its progress indicator.
        assertEquals("a closed map does not load", android.view.View.GONE, progress.getVisibility());
    }

    @Test
    public void clearedMarkersAreClusteredAgain() {
        // Both clustering algorithms must keep the same rule on a marker's on-map flag.
        for (com.google.maps.android.clustering.algo.Algorithm<MapMarker> algorithm : java.util.Arrays.<com.google.maps.android.clustering.algo.Algorithm<MapMarker>>asList(
                new TreeAlgorithm<MapMarker>(), new GridAlgorithm<MapMarker>())) {
            MapMarker marker = new MapMarker(CENTER.latitude, CENTER.longitude, StationType.FUEL_STATION, "F1");
            algorithm.addItems(java.util.Collections.singletonList(marker));
            // Adding a marker marks it as on the map, clearing unmarks it, and adding it again
            // after a clear must store it once.
            assertTrue(marker.isOnMap());
            algorithm.clearItems();
            assertFalse(marker.isOnMap());
            algorithm.addItem(marker);
            assertEquals(1, algorithm.getItems().size());
        }
    }

    @Test
    public void theListDisplayWithoutPricesOpensTheFuelList() throws Exception {
        // With list display and no prices, start-up opens the fuel list instead of the map, and
        // the list waits for the same six stations the map shows.
        SettingsManager.getInstance().setDisplayType(SettingsManager.DisplayType.LIST);
        SettingsManager.getInstance().setShowPrices(false);
        mActivity = AppRun.main();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FuelStationListFragment);
        final ListView list = (ListView) AppRun.content(mActivity).getView().findViewById(R.id.list);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void clustersOfOneBucketShowTheirOwnCounts() throws Exception {
        open();
        // A renderer built directly on the loaded map, so cluster icons can be made without a real
        // clustering pass.
        ClusterRenderer renderer = new ClusterRenderer(mActivity, mMap, new ClusterManager<MapMarker>(mActivity, mMap));
        MarkerOptions eleven = new MarkerOptions();
        MarkerOptions fifteen = new MarkerOptions();
        renderer.onBeforeClusterRendered(cluster(11), eleven);
        renderer.onBeforeClusterRendered(cluster(15), fifteen);
        assertNotNull(eleven.getIcon());
        // Clusters of 11 and 15 must get different icons, so each cluster's icon reflects its own
        // count.
        assertNotSame(eleven.getIcon(), fifteen.getIcon());
    }

    /**
     * Writes a station straight to the database with a validity window that starts at the epoch;
     * callers then send the data_loading broadcast so the map reloads it.
     */
    private static void insert(String id, double latitude, double longitude) {
        Station station = new Station(id);
        station.setType(0);
        station.setLatitude(latitude);
        station.setLongitude(longitude);
        station.setValidFrom(new Date(0));
        station.setValidTill(new Date(4102444800000L));
        ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession().getStationDao().insert(station);
    }

    /**
     * All members sit at CENTER with distinct ids S0, S1 and so on, so the cluster's size equals
     * the argument.
     */
    private static StaticCluster<MapMarker> cluster(int size) {
        StaticCluster<MapMarker> cluster = new StaticCluster<>(CENTER);
        for (int i = 0; i < size; i++) {
            cluster.add(new MapMarker(CENTER.latitude, CENTER.longitude, StationType.FUEL_STATION, "S" + i));
        }
        return cluster;
    }
}
