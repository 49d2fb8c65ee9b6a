/*
 * Robolectric tests of the station detail screen, driven through the running MainActivity. Each
 * test resets AppRun, puts the device at 52.52, 13.405 and starts the activity. open then pushes a
 * StationDetailFragment for one station ID and type, and waits until that fragment is the content
 * and has a view. It keeps that view in mView for the helpers text and page. The tests check the
 * title, the distance, the price pager, the brand and service labels, the route intent and the
 * mini map marker. They also check net prices and price age, the favourite star with its confirm
 * dialog, and a station whose ID holds further underscores.
 */
package com.syvilia.mobileappkit.fragments.stationdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the station detail. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailTest {

    private MainActivity mActivity;
    /**
     * View of the fragment opened last. Only open sets it, so it is null before the first open and
     * must be refreshed by calling open again after onBackPressed.
     */
    private View mView;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so settings, favourites and screens from an earlier test do not leak
        // in. The position set next is the origin for the distance shown.
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
        mActivity = AppRun.main();
    }

    private void open(String id, StationType type) throws Exception {
        mActivity.addFragmentToContent(StationDetailFragment.newInstance(id, type));
        // Adding the fragment does not give it a view at once, so the test polls until the content
        // fragment is a StationDetailFragment whose view exists. Reading getView earlier could
        // give null or the previous screen.
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationDetailFragment && AppRun.content(mActivity).getView() != null);
        mView = AppRun.content(mActivity).getView();
    }

    private String text(View view, int id) {
        // The view must be a TextView: another view type throws ClassCastException, and an id that
        // is not found throws NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View page(int position) {
        ViewPager pager = (ViewPager) mView.findViewById(R.id.station_detail_prices_pager);
        // Asks the pager's adapter for the page at position, with a new FrameLayout as container,
        // so the check does not rest on which pages the pager has attached. The cast expects the
        // adapter to return the page's view as its item.
        return (View) pager.getAdapter().instantiateItem(new FrameLayout(mActivity), position);
    }

    @Test
    public void showsAddressDistancePricesRouteAndMiniMap() throws Exception {
        open("F1001_0", StationType.FUEL_STATION);
        assertEquals("JET Tankstelle Mitte , Alexanderstr. 12, 10178 Berlin", text(mView, R.id.station_detail_title));
        // The station lies about 0.0019° north and 0.0082° east of the device: about 211 m and 555
        // m at latitude 52.5. That is roughly 594 m, shown with one decimal as 0.6 km.
        assertEquals("0.6 km", text(mView, R.id.station_detail_distance));
        final ViewPager pager = (ViewPager) mView.findViewById(R.id.station_detail_prices_pager);
        // Prices arrive after the view, so the test waits for the three fuel pages before reading
        // them.
        AppRun.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(0, pager.getCurrentItem());
        View diesel = page(0);
        assertEquals("Diesel (EUR/l)", text(diesel, R.id.item_pager_prices_fuel));
        assertEquals("1.659", text(diesel, R.id.item_pager_prices_price));
        assertEquals("1.689", text(diesel, R.id.item_pager_prices_average));
        // A fuel station hides the brand block; the service station test checks that the block is
        // shown there.
        assertEquals(View.GONE, mView.findViewById(R.id.station_detail_brands_layout).getVisibility());
        assertEquals(mActivity.getString(R.string.feature_24h), text(mView, R.id.item_station_detail_service_label0));

        mView.findViewById(R.id.station_detail_distance_layout).performClick();
        // The click starts an activity instead of changing the screen. Its data is a maps URL with
        // the station's coordinates as the destination.
        Intent route = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=52.5219,13.4132", route.getDataString());

        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        AppRun.waitFor(() -> true);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.station_detail_map_layout).getVisibility());
        // The mini map is a child fragment tagged map inside the detail fragment, not in the
        // activity's own fragment manager.
        SupportMapFragment map = (SupportMapFragment) AppRun.content(mActivity).getChildFragmentManager().findFragmentByTag("map");
        // A one-item array lets the callback hand the map out of the lambda, which may only
        // capture effectively final locals. getMapAsync delivers the map later, hence the wait.
        final com.google.android.gms.maps.GoogleMap[] googleMap = {null};
        map.getMapAsync(m -> googleMap[0] = m);
        AppRun.waitFor(() -> googleMap[0] != null);
        assertEquals(new LatLng(52.5219, 13.4132), googleMap[0].getMarkers().get(0).getPosition());
    }

    @Test
    public void netPricesShowTheNetAverageAndOldPricesAreLeftOut() throws Exception {
        // Set before open so the fragment reads the net setting when it builds its prices.
        // Settings are reset only in setUp, so this one still holds for the later stations in this
        // test.
        SettingsManager.getInstance().setPriceDisplay(SettingsManager.PriceDisplay.NET);
        open("F1001_0", StationType.FUEL_STATION);
        final ViewPager pager = (ViewPager) mView.findViewById(R.id.station_detail_prices_pager);
        AppRun.waitFor(() -> pager.getAdapter().getCount() == 3);
        // The expected figures are the gross ones of the first test divided by 1.19 and rounded to
        // three places: 1.659 / 1.19 = 1.394 and 1.689 / 1.19 = 1.419.
        assertEquals("1.394", text(page(0), R.id.item_pager_prices_price));
        assertEquals("1.419", text(page(0), R.id.item_pager_prices_average));

        mActivity.onBackPressed();
        open("F1006_0", StationType.FUEL_STATION);
        // F1006 is expected to have one price page, with the placeholder -.--- as its average. The
        // lambda reads mView when polled, so it sees the view set by this open.
        AppRun.waitFor(() -> ((ViewPager) mView.findViewById(R.id.station_detail_prices_pager)).getAdapter().getCount() == 1);
        assertEquals("-.---", text(page(0), R.id.item_pager_prices_average));

        mActivity.onBackPressed();
        // With a price age of 1, F1003's prices are expected to count as too old, so the whole
        // prices block is hidden instead of shown empty.
        SettingsManager.getInstance().setPriceAge(1);
        open("F1003_0", StationType.FUEL_STATION);
        AppRun.waitFor(() -> mView.findViewById(R.id.station_detail_prices_layout).getVisibility() == View.GONE);
    }

    @Test
    public void serviceStationsListTheirBrandsAndTheStarTogglesTheFavourite() throws Exception {
        open("S2001_1", StationType.SERVICE_STATION);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.station_detail_brands_layout).getVisibility());
        assertEquals("Euromaster", text(mView, R.id.item_station_detail_brand_label0));
        assertEquals("Scheiben-Doktor", text(mView, R.id.item_station_detail_brand_label1));
        assertEquals(mActivity.getString(R.string.feature_repair_service_cars), text(mView, R.id.item_station_detail_service_label1));
        assertEquals(View.GONE, mView.findViewById(R.id.station_detail_prices_layout).getVisibility());

        // Looked up by the ID without its _1 suffix; this is the same station the star acts on.
        final com.syvilia.mobileappkit.Station station = DataManager.getInstance().getStationById(mActivity, "S2001", StationType.SERVICE_STATION);
        // The first click favours the station at once. The second asks for confirmation in an
        // AlertDialog, and the favourite is gone only after its positive button is clicked.
        mActivity.findViewById(R.id.action_bar_star_button).performClick();
        AppRun.waitFor(() -> DataManager.getInstance().isStationFavored(mActivity, station));
        mActivity.findViewById(R.id.action_bar_star_button).performClick();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true);
        assertFalse(DataManager.getInstance().isStationFavored(mActivity, station));

        // A station written straight into the DAO whose ID holds more underscores and a dash
        // before the type suffix. Opening it by that full ID checks that the detail still finds it
        // and builds the title from name, street, zip code and city.
        com.syvilia.mobileappkit.Station underscored = new com.syvilia.mobileappkit.Station("XEU_1-23_1");
        underscored.setType(1);
        underscored.setName("Reifen Nord");
        underscored.setStreet("Nordstr. 1");
        underscored.setZipCode("10115");
        underscored.setCity("Berlin");
        underscored.setLatitude(52.53);
        underscored.setLongitude(13.40);
        underscored.setBrands("Euromaster");
        underscored.setServices("");
        ((com.syvilia.mobileappkit.DKVApplication) mActivity.getApplication()).getDaoSession().getStationDao().insert(underscored);
        // Going back first lets the new detail replace this one; open then points mView at the new
        // view.
        mActivity.onBackPressed();
        open("XEU_1-23_1", StationType.SERVICE_STATION);
        assertEquals("Reifen Nord, Nordstr. 1, 10115 Berlin", text(mView, R.id.station_detail_title));
    }
}
