/*
 * Drives the favourites screen of the main activity under Robolectric, checking the overview
 * tiles, the history list, the saved-search page with its edit mode, and the favourite-station
 * page with prices. setUp builds shared state in a fixed order: it resets the app, places the
 * device, saves a fuel-station filter named Home, marks station F1002 as a favourite and records
 * one history entry, and only then opens the favourites screen, so each test starts with one saved
 * search, one favourite station and one history row. page() waits for the pager's first child page
 * and returns its list, and label() renders a row through the adapter to read its text.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.FilterDao;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private MainActivity mActivity;
    /**
     * Tests read the stored filters here to check that a rename or delete reached storage, not
     * only the list on screen.
     */
    private FilterDao mFilters;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        // Set before the activity starts, so anything it reads on launch sees this position.
        AppRun.locateDevice(52.52, 13.405);
        mActivity = AppRun.main();
        mFilters = ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession().getFilterDao();
        // Latitude 52.40 differs from the device's 52.52, so after the saved search is applied the
        // latitude shows whether the stored filter was loaded.
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setLatitude(52.40);
        FilterManager.getInstance().saveCurrentFilter(mActivity, "Home", StationType.FUEL_STATION, null);
        // Resetting after the save leaves the live filter without the Home values; without it,
        // applying the search would pass even if nothing were loaded.
        FilterManager.getInstance().reset(mActivity);
        DataManager.getInstance().markStationAsFavorite(mActivity, DataManager.getInstance().getStationById(mActivity, "F1002", StationType.FUEL_STATION));
        // The favourite is written before the screen opens, and the wait keeps the station page
        // from starting with an empty list.
        AppRun.waitFor(() -> DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() == 1);
        // The history entry points at the favourite station by its suffixed id and is the row the
        // first test reads.
        DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, FavoriteType.FUEL_STATIONS.getTypeId(), new Date(), "F1002_0"));
        mActivity.onNavigationClick(MenuEntries.Entry.FAVOURITES, null);
        // The switch to the favourites fragment can finish after onNavigationClick returns, so the
        // test waits for it.
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FavoritesFragment);
    }

    /**
     * After a tile click, the pager can be shown before its child pages exist, and a page's view
     * can appear later still, so both waits must pass before findViewById is safe to call.
     */
    private ListView page() throws Exception {
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FavoritesPagerFragment
                && !AppRun.content(mActivity).getChildFragmentManager().getFragments().isEmpty());
        Fragment page = AppRun.content(mActivity).getChildFragmentManager().getFragments().get(0);
        AppRun.waitFor(() -> page.getView() != null);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /**
     * Renders a fresh row with no recycled view, so the text comes from the adapter's data for
     * that position even if the ListView has laid out no children.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_favorite_label)).getText().toString();
    }

    @Test
    public void tilesShowWhatIsSavedAndTheHistoryListsTheUsedFavourites() throws Exception {
        // Alpha 1 marks tiles that have saved entries and 0.6 one without: setUp saved a search
        // and a fuel favourite but no wash station.
        assertEquals(1f, mActivity.findViewById(R.id.favorites_searches).getAlpha(), 0);
        assertEquals(1f, mActivity.findViewById(R.id.favorites_fuel_stations).getAlpha(), 0);
        assertEquals(0.6f, mActivity.findViewById(R.id.favorites_wash_stations).getAlpha(), 0);
        ListView history = (ListView) mActivity.findViewById(R.id.favorites_history_list);
        assertEquals("AVIA Holzmarkt , Holzmarktstr. 5", label(history, 0));
    }

    @Test
    public void aSavedSearchIsAppliedFromItsPage() throws Exception {
        mActivity.findViewById(R.id.favorites_searches).performClick();
        ListView searches = page();
        assertEquals("Home", label(searches, 0));
        // A click on row 0 applies the Home search and leaves the favourites screen for the map.
        searches.performItemClick(null, 0, 0);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        assertEquals("Home", FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getName());
        // 52.40 is the latitude stored with Home, not the 52.52 device position, so the stored
        // filter replaced the reset one.
        assertEquals(52.40, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 1e-9);
        assertFalse(StateManager.getInstance().isFollowMode());
    }

    @Test
    public void inEditModeSearchesAreRenamedAndDeleted() throws Exception {
        mActivity.findViewById(R.id.favorites_searches).performClick();
        ListView searches = page();
        // The list button turns on edit mode, where each row shows an editable name field instead
        // of a plain label.
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        View row = searches.getAdapter().getView(0, null, searches);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_favorite_label_edit).getVisibility());
        ((EditText) row.findViewById(R.id.item_favorite_label_edit)).setText("Work");
        // The finishing button leaves edit mode and saves the typed names; only one search is
        // stored, so get(0) is the one renamed.
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertEquals("Work", mFilters.loadAll().get(0).getName());

        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        // In edit mode the row icon deletes its search; the wait then holds until the content is
        // the favourites fragment again.
        searches.getAdapter().getView(0, null, searches).findViewById(R.id.item_favorite_icon).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FavoritesFragment);
        assertEquals(0, mFilters.count());
    }

    @Test
    public void aReusedRowRenamesOnlyItsOwnSearchAndARefusedNameIsNotAskedForAgain() throws Exception {
        // A second search, Work at 52.41, gives the list two rows, so a row view can be reused for
        // a different position.
        FilterManager.getInstance().getFilter(StationType.FUEL_STATION).setLatitude(52.41);
        FilterManager.getInstance().saveCurrentFilter(mActivity, "Work", StationType.FUEL_STATION, null);
        FilterManager.getInstance().reset(mActivity);
        mActivity.findViewById(R.id.favorites_searches).performClick();
        ListView searches = page();
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        View row = searches.getAdapter().getView(0, null, searches);
        // Passing row back as the recycled view rebinds it to position 1, so text typed into it
        // afterwards must rename only the second search, never the first one it was built for.
        searches.getAdapter().getView(1, row, searches);
        // Position 0's name is read before the edit, to check that the rename left it alone.
        String other = ((com.syvilia.mobileappkit.Filter) searches.getAdapter().getItem(0)).getName();
        ((EditText) row.findViewById(R.id.item_favorite_label_edit)).setText("Garage");
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertEquals(other, ((com.syvilia.mobileappkit.Filter) searches.getAdapter().getItem(0)).getName());
        assertEquals("Garage", ((com.syvilia.mobileappkit.Filter) searches.getAdapter().getItem(1)).getName());

        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        ((EditText) searches.getAdapter().getView(0, null, searches).findViewById(R.id.item_favorite_label_edit)).setText("");
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertEquals(mActivity.getString(R.string.error_no_name),
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the latest dialog means a null afterwards proves that no new alert was shown.
        ShadowAlertDialog.reset();
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        // Entering and leaving edit mode without typing must not ask again for the name that was
        // refused.
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void editModeAfterARecreatedScreenWorksOnTheShownPage() throws Exception {
        // A separate controller is built so this activity can be recreated; setup() takes it
        // through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        mActivity.onNavigationClick(MenuEntries.Entry.FAVOURITES, null);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FavoritesFragment);
        mActivity.findViewById(R.id.favorites_searches).performClick();
        page();
        // recreate() destroys the activity and builds a new one, which page() then searches for
        // the restored pager page.
        controller.recreate();
        mActivity = controller.get();
        ListView searches = page();
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        // The edit toggle must reach the adapter of the page shown after recreation.
        assertTrue(((IFavoritesEditMode) searches.getAdapter()).getEditMode());
    }

    @Test
    public void favouriteStationsShowTheirPricesAndAreDeleted() throws Exception {
        mActivity.findViewById(R.id.favorites_fuel_stations).performClick();
        final ListView stations = page();
        // Prices load after the list is shown, so the test waits until row 0 shows 1.619.
        AppRun.waitFor(() -> "1.619".equals(((TextView) stations.getAdapter().getView(0, null, stations)
                .findViewById(R.id.item_favorite_price)).getText().toString()));
        assertEquals("AVIA Holzmarkt ", label(stations, 0));

        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        stations.getAdapter().getView(0, null, stations).findViewById(R.id.item_favorite_icon).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FavoritesFragment);
        // The delete emptied the fuel favourites, and the screen fell back to the favourites
        // fragment.
        assertEquals(0, DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size());

        // An adapter built directly with two favourites, of which only the first is given a price
        // in the vector below.
        FavoritesStationsListAdapter both = new FavoritesStationsListAdapter(mActivity, new java.util.ArrayList<>(java.util.Arrays.asList(
                new FavoriteStation("F1002_0", 0, "AVIA", new Date()), new FavoriteStation("F1004_0", 0, "HEM", new Date()))));
        java.util.Vector<com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice> prices = new java.util.Vector<>();
        prices.add(new com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice("F1002", 1.619f, "l", "EUR", 1));
        both.setPrices(prices);
        View row = both.getView(0, null, stations);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_favorite_price_layout).getVisibility());
        // The row built for position 0 is reused for position 1, which has no price, so the price
        // layout must be hidden again, not left showing the first station's price.
        both.getView(1, row, stations);
        assertEquals("a station without a price shows none", View.GONE, row.findViewById(R.id.item_favorite_price_layout).getVisibility());
    }
}
