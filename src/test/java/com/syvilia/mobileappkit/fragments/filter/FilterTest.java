/*
 * Exercises the fuel-station filter screen opened from the map: place search with one, several or
 * no matches, the search history, a failed network call, radius and brand choices, and saving the
 * filter as a named default favourite. setUp starts the main activity at a fixed device position
 * and waits until the map has drawn its radius circle, so each test begins from a loaded map.
 * openFilter, search, alert and dialogList are the steps the tests chain: open the screen and keep
 * its root view in mView, type and submit a query, wait for an alert with a given message, or wait
 * for a dialog by tag and return its list. filter() reads back the live fuel filter to check what
 * a submission stored.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.FilterDao;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the filter, and saving it as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private MainActivity mActivity;
    private GoogleMap mMap;
    /**
     * Root view of the filter screen, replaced by each openFilter call; the search helper uses it
     * and needs openFilter first.
     */
    private View mView;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
        mActivity = AppRun.main();
        mMap = mActivity.getFuelStationFragment().getMap();
        // A drawn circle is taken as the sign that the map has loaded its first search.
        AppRun.waitFor(() -> mMap != null && mMap.getCircles().size() > 0);
    }

    private FilterEx filter() {
        // Fetched anew on each call, so assertions see the object the manager holds at that
        // moment.
        return FilterManager.getInstance().getFilter(StationType.FUEL_STATION);
    }

    private void openFilter() throws Exception {
        mActivity.findViewById(R.id.map_button_filter).performClick();
        // The fragment can become the content before its view exists, so both conditions are
        // awaited.
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FilterFragment && AppRun.content(mActivity).getView() != null);
        mView = AppRun.content(mActivity).getView();
    }

    private void search(String query) throws Exception {
        ((EditText) mView.findViewById(R.id.filter_query)).setText(query);
        mView.findViewById(R.id.filter_submit).performClick();
    }

    /** Waits for an alert with the given message. */
    private void alert(String message) throws Exception {
        // The message is compared too, so an older alert that is still the latest dialog does not
        // end the wait.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    private ListView dialogList(String tag) throws Exception {
        // The dialog fragment is added by tag first and creates its view later, hence two waits
        // before its list is read.
        AppRun.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        AppRun.waitFor(() -> dialog.getView() != null);
        return (ListView) dialog.getView().findViewById(R.id.filter_dialog_list);
    }

    @Test
    public void aPlaceWithOneMatchIsSubmittedAndReloadsTheMap() throws Exception {
        openFilter();
        search("Potsdam");
        // A single match is applied with no choice dialog, and the submit returns to the map.
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        assertEquals(52.3989, filter().getLatitude(), 1e-9);
        assertEquals("Potsdam", filter().getLocationName());
        // The radius circle moves to the new latitude once the map reloads for the new place.
        AppRun.waitFor(() -> mMap.getCircles().get(0).getCenter().latitude == 52.3989);
        AppRun.waitFor(() -> !mMap.getMarkers().isEmpty() && "F1007".equals(mMap.getMarkers().get(0).getTitle()));

        openFilter();
        // Focusing the query field shows the search history list.
        mView.findViewById(R.id.filter_query).requestFocus();
        final ListView history = (ListView) mView.findViewById(R.id.filter_search_history);
        // Two rows: row 0 is the current-position entry that the radius test clicks, and row 1 the
        // Potsdam search just made.
        AppRun.waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals("Potsdam", ((com.syvilia.mobileappkit.Search) history.getAdapter().getItem(1)).getName());
    }

    @Test
    public void aPickedSearchFromTheHistoryKeepsItsStoredPosition() throws Exception {
        ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession().getSearchDao()
                .insert(new com.syvilia.mobileappkit.Search(null, "Potsdam", 52.40, 13.06, StationType.FUEL_STATION.ordinal()));
        openFilter();
        mView.findViewById(R.id.filter_query).requestFocus();
        final ListView history = (ListView) mView.findViewById(R.id.filter_search_history);
        AppRun.waitFor(() -> history.getAdapter().getCount() == 2);
        history.performItemClick(null, 1, 1);
        mView.findViewById(R.id.filter_submit).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        // 52.40 proves the stored coordinates were kept rather than looked up again.
        assertEquals(52.40, filter().getLatitude(), 1e-9);
        assertEquals("Potsdam", filter().getLocationName());
    }

    @Test
    public void severalMatchesOfferAChoiceAndNoneGivesAnAlert() throws Exception {
        openFilter();
        search("Frankfurt");
        ListView choices = dialogList(SelectionDialogFragment.TAG);
        // Frankfurt yields two matches, so a selection dialog lists both; picking the second
        // applies latitude 52.3471.
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        assertEquals(52.3471, filter().getLatitude(), 1e-9);

        openFilter();
        search("Atlantis");
        // A place with no match shows the no-location alert and stays on the filter screen.
        alert(mActivity.getString(R.string.filter_no_loc_found));
    }

    @Test
    public void withoutNetworkADialogTellsSoAndTheSearchGoesOnWithTheOldPlace() throws Exception {
        openFilter();
        String server = System.getProperty(WebserviceFactory.SERVER_SETTING);
        // Port 1 on the loopback address is pointed at so the request fails; the finally block
        // puts the old server setting back for later tests.
        System.setProperty(WebserviceFactory.SERVER_SETTING, "http://127.0.0.1:1");
        try {
            search("Potsdam");
            alert(mActivity.getString(R.string.no_network_message));
        } finally {
            System.setProperty(WebserviceFactory.SERVER_SETTING, server);
        }
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        // The latitude stays at the device's 52.52, so the failed lookup left the previous place
        // in the filter.
        assertEquals(52.52, filter().getLatitude(), 1e-9);
    }

    @Test
    public void currentPositionRadiusAndBrandsGoIntoTheFilter() throws Exception {
        // Latitude 50.0 is set so that choosing the current position visibly changes it back to
        // 52.52.
        filter().setLatitude(50.0);
        openFilter();
        mView.findViewById(R.id.filter_query).requestFocus();
        ListView history = (ListView) mView.findViewById(R.id.filter_search_history);
        history.getAdapter().getView(0, null, history).performClick();
        AppRun.waitFor(() -> filter().getLatitude() == 52.52);
        assertEquals(mActivity.getString(R.string.filter_current_postion), ((TextView) mView.findViewById(R.id.filter_query)).getText().toString());

        mView.findViewById(R.id.filter_radius).performClick();
        // Position 2 of the radius list is the one the label shows as 25 km, stored as 25000
        // metres.
        dialogList(SelectionDialogFragment.TAG).performItemClick(null, 2, 2);
        assertEquals("25 km", ((TextView) mView.findViewById(R.id.filter_chosen_radius)).getText().toString());

        mView.findViewById(R.id.filter_brands).performClick();
        ListView brands = dialogList(FilterDialogFragment.TAG);
        // Row 19 of the brand dialog, turned into a zero-based position; the brand filter then
        // holds that one brand followed by a comma.
        brands.getAdapter().getView(19 - 1, null, brands).performClick();
        ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(FilterDialogFragment.TAG)).getView()
                .findViewById(R.id.filter_dialog_submit).performClick();
        assertEquals("jet,", filter().getBrandFilterArray());
        // The brand label shows the number of chosen brands, not their names.
        assertEquals("1 " + mActivity.getString(R.string.filter_chosen), ((TextView) mView.findViewById(R.id.filter_chosen_brand)).getText().toString());

        mView.findViewById(R.id.filter_submit).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        assertEquals(25000, filter().getSearchRadius());
        // The redrawn circle's radius matches the filter's search radius in metres.
        AppRun.waitFor(() -> mMap.getCircles().get(0).getRadius() == 25000);
    }

    @Test
    public void theFilterIsSavedUnderAFreeNameAsDefaultAndRemovedAgain() throws Exception {
        // With the location name cleared, finishing without typing a name must raise the no-name
        // alert.
        filter().setLocationName("");
        mActivity.findViewById(R.id.action_bar_star_button).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof SaveFilterFragment && AppRun.content(mActivity).getView() != null);
        View save = AppRun.content(mActivity).getView();
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        alert(mActivity.getString(R.string.error_no_name));

        ((EditText) save.findViewById(R.id.filter_name)).setText("Home");
        // Tapping this layout marks the saved filter as the default for fuel stations.
        save.findViewById(R.id.filter_set_default_layout).performClick();
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        FilterDao dao = ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession().getFilterDao();
        assertEquals(1, dao.count());
        assertTrue(filter().getIsFavorite());
        assertEquals((long) filter().getId(), SettingsManager.getInstance().getDefaultFilter(StationType.FUEL_STATION));
        // Home is now taken, so another filter may not be saved under it.
        assertFalse(FilterManager.getInstance().checkNameAvailability(mActivity, "Home"));

        // The star on a saved favourite asks for confirmation; the positive button deletes it and
        // clears the default back to NO_DEFAULT_FILTER.
        mActivity.findViewById(R.id.action_bar_star_button).performClick();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> dao.count() == 0);
        assertEquals((long) SettingsManager.NO_DEFAULT_FILTER, SettingsManager.getInstance().getDefaultFilter(StationType.FUEL_STATION));
    }
}
