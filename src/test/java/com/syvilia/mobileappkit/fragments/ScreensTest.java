/*
 * Opens secondary screens from the phone main screen and checks what they show and start. The
 * screens are the news list with unread marking, the service line dial, settings reread from
 * preferences, the bundled imprint page, the seven-page tutorial, and station change reports sent
 * as mail with an HTML report file. open() navigates by menu entry and waits until the wanted
 * fragment has a view. choose() walks one selection dialog from tap to dismissal, and openReport()
 * puts the edit screen for one service station into the content pane.
 */
package com.syvilia.mobileappkit.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.activities.TutorialActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.dialogs.SelectionDialogFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.news.NewsDetailFragment;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.news.NewsPagerFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.fragments.stationedit.StationEditFragment;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13, 14, 15, 18 and 20: news, service line, settings, imprint, tutorial, station report. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Assigned by open() or directly by a test. choose() and openReport() read it, so one of those
     * assignments must come first.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
    }

    private <T> T open(MenuEntries.Entry entry, Class<T> type) throws Exception {
        mActivity = AppRun.main();
        mActivity.onNavigationClick(entry, null);
        // Both checks are needed: the fragment can already be the content before its view exists,
        // and callers read the view right away.
        AppRun.waitFor(() -> type.isInstance(AppRun.content(mActivity)) && AppRun.content(mActivity).getView() != null);
        return type.cast(AppRun.content(mActivity));
    }

    /**
     * A fresh row is built per call, so the typeface reflects the current read state. A null
     * typeface counts as not bold, and getStyle must equal BOLD exactly, so a bold italic headline
     * would count as false.
     */
    private static boolean bold(ListView list, int position) {
        TextView headline = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_news_headline);
        return headline.getTypeface() != null && headline.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void newsListUnreadEntriesInBoldAndADetailPageMarksItsEntryRead() throws Exception {
        NewsFragment news = open(MenuEntries.Entry.NEWS, NewsFragment.class);
        final ListView list = (ListView) news.getView().findViewById(R.id.news_list);
        // Three entries are expected, with entry 1 unread and therefore bold.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(bold(list, 1));
        final int[] unread = {-1};
        // The callback is registered before the click, so it sees the unread count drop from 3 to
        // 2 when the detail opens.
        NewsManager.getInstance().addCallback(new NewsManager.NewsCallback() {
            public void onNewsStateChanged(int state, java.util.List<com.syvilia.mobileappkit.models.webservices.NewsEntry> entries) {
            }

            public void onUnreadNewsCountChanged(int count) {
                unread[0] = count;
            }
        });

        list.getAdapter().getView(1, null, list).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof NewsPagerFragment);
        AppRun.waitFor(() -> unread[0] == 2);
        // The pager's first child fragment is taken as the opened entry's page; its date is shown
        // in day.month.year form.
        NewsDetailFragment detail = (NewsDetailFragment) AppRun.content(mActivity).getChildFragmentManager().getFragments().get(0);
        assertEquals("Diesel prices fall", ((TextView) detail.getView().findViewById(R.id.news_detail_headline)).getText().toString());
        assertEquals("03.12.2026", ((TextView) detail.getView().findViewById(R.id.news_detail_date)).getText().toString());
        // The rows are rebuilt after the detail opened: entry 1 is now read, while entry 0 stays
        // unread and bold.
        assertFalse(bold(list, 1));
        assertTrue(bold(list, 0));
    }

    @Test
    public void theServiceLineDialsTheHotline() throws Exception {
        View view = open(MenuEntries.Entry.SERVICE_LINES, com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment.class).getView();
        assertEquals(mActivity.getString(R.string.novofleet_phone), ((TextView) view.findViewById(R.id.service_line_emergency_number)).getText().toString());
        // ACTION_DIAL with a tel: URI of the resource number opens the dialer with the number
        // filled in, rather than placing the call.
        view.findViewById(R.id.service_line_emergency).performClick();
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + mActivity.getString(R.string.novofleet_phone), dial.getDataString());
    }

    /**
     * Taps a settings row, then waits for the selection dialog under its tag and for that dialog's
     * view. It picks the list item at the given position, then waits until the dialog is gone, so
     * the next call cannot find this one instead.
     */
    private void choose(View view, int row, int item) throws Exception {
        view.findViewById(row).performClick();
        AppRun.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag(SelectionDialogFragment.TAG) != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(SelectionDialogFragment.TAG);
        AppRun.waitFor(() -> dialog.getView() != null);
        ((ListView) dialog.getView().findViewById(R.id.filter_dialog_list)).performItemClick(null, item, item);
        AppRun.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag(SelectionDialogFragment.TAG) == null);
    }

    @Test
    public void settingsAreChosenAndSavedInThePreferences() throws Exception {
        View view = open(MenuEntries.Entry.SETTINGS, SettingsFragment.class).getView();
        // Positions map to the values asserted below: radius 2 gives 25000, display type 1 LIST,
        // fuel type 1 "super", price display 1 NET, price age 0 unlimited (stored as 0) and
        // sorting 1 DISTANCE.
        choose(view, R.id.settings_search_radius, 2);
        choose(view, R.id.settings_display_type, 1);
        choose(view, R.id.settings_fuel_type, 1);
        // The two toggles are single clicks; afterwards show prices reads false and local currency
        // reads true.
        view.findViewById(R.id.settings_show_prices).performClick();
        choose(view, R.id.settings_price_display, 1);
        view.findViewById(R.id.settings_local_currency).performClick();
        choose(view, R.id.settings_price_age, 0);
        choose(view, R.id.settings_sorting, 1);
        assertEquals(mActivity.getString(R.string.unlimited), ((TextView) view.findViewById(R.id.settings_chosen_price_age)).getText().toString());
        // The chosen radius is expected in every station type's filter, not only in the settings.
        for (FilterEx filter : FilterManager.getInstance().getFilterArray()) {
            assertEquals(25000, filter.getSearchRadius());
        }
        assertEquals("SLW", SettingsManager.getInstance().getCurrency());

        mActivity.onNavigationClick(MenuEntries.Entry.NEWS, null);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof NewsFragment);
        // The settings are reloaded after leaving the screen, so the assertions below check what
        // was saved in the preferences rather than what stayed in memory.
        SettingsManager.getInstance().load();
        assertEquals(25000, SettingsManager.getInstance().getSearchRadius());
        assertEquals(SettingsManager.DisplayType.LIST, SettingsManager.getInstance().getDisplayType());
        assertEquals("super", SettingsManager.getInstance().getFuelType());
        assertFalse(SettingsManager.getInstance().isShowPrices());
        assertEquals(SettingsManager.PriceDisplay.NET, SettingsManager.getInstance().getPriceDisplay());
        assertTrue(SettingsManager.getInstance().isUseLocalCurrency());
        assertEquals(0, SettingsManager.getInstance().getPriceAge());
        assertEquals(SettingsManager.SortingType.DISTANCE, SettingsManager.getInstance().getSortingType());
    }

    @Test
    public void theImprintShowsTheBundledPage() throws Exception {
        View view = open(MenuEntries.Entry.IMPRINT, com.syvilia.mobileappkit.fragments.imprint.ImprintFragment.class).getView();
        assertEquals("file:///android_asset/imprint.html", shadowOf((WebView) view.findViewById(R.id.imprint_webview)).getLastLoadedUrl());
    }

    @Test
    public void theTutorialHasSevenPagesWithAnIndicatorAndCloses() {
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
        ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        ((CirclePageIndicator) tutorial.get().findViewById(R.id.indicator)).setCurrentItem(6);
        assertEquals(6, pager.getCurrentItem());
        tutorial.get().findViewById(R.id.tutorial_close).performClick();
        assertTrue(tutorial.get().isFinishing());
    }

    @Test
    public void aStationChangeIsReportedByMailWithTheEditedNameAndTheServices() throws Exception {
        mActivity = AppRun.main();
        // Opens the edit screen for service station S2001_1 directly in the content pane, without
        // a menu entry.
        mActivity.addFragmentToContent(StationEditFragment.newInstance("S2001_1", StationType.SERVICE_STATION));
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationEditFragment && AppRun.content(mActivity).getView() != null);
        View view = AppRun.content(mActivity).getView();
        ((EditText) view.findViewById(R.id.station_edit_brand)).setText("Reifen Profi");
        // Delivers request code 1337 with RESULT_OK and a content URI as a picked photo. That URI
        // is expected as the first attachment.
        AppRun.content(mActivity).onActivityResult(1337, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/photo/1")));
        view.findViewById(R.id.station_edit_send).performClick();

        // Sending starts a chooser whose EXTRA_INTENT holds the ACTION_SEND_MULTIPLE mail. The
        // second stream is the HTML report, read from its file path to check the edited name and
        // the station's services, each followed by a line break tag.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("workshop-data@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://media/photo/1", attachments.get(0).toString());
        String report = new String(Files.readAllBytes(new File(attachments.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("<td>Reifen Profi</td>"));
        assertTrue(report, report.contains("<td>PKW Reifenservice<br />PKW Werkstatt<br /></td>"));
    }

    private View openReport() throws Exception {
        mActivity.addFragmentToContent(StationEditFragment.newInstance("S2001_1", StationType.SERVICE_STATION));
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof StationEditFragment && AppRun.content(mActivity).getView() != null);
        return AppRun.content(mActivity).getView();
    }

    @Test
    public void aReportWithoutPhotoForAStationWithoutServicesIsSent() throws Exception {
        mActivity = AppRun.main();
        // The stored station loses its services before the report screen opens, so the report is
        // built from a station without services.
        com.syvilia.mobileappkit.StationDao dao = ((com.syvilia.mobileappkit.DKVApplication) mActivity.getApplication()).getDaoSession().getStationDao();
        com.syvilia.mobileappkit.Station station = dao.load("S2001_1");
        station.setServices(null);
        dao.update(station);
        View view = openReport();
        ((EditText) view.findViewById(R.id.station_edit_brand)).setText("Reifen Profi");
        view.findViewById(R.id.station_edit_send).performClick();
        Intent mail = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Without a photo, the HTML report is the only attachment.
        assertEquals(1, attachments.size());
        assertTrue(attachments.get(0).getPath().endsWith(".html"));
    }

    @Test
    public void aRemovedServiceOrAnEastwardMoveIsAChangeToReport() throws Exception {
        mActivity = AppRun.main();
        View view = openReport();
        view.findViewById(R.id.filter_services).performClick();
        AppRun.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag(com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment.TAG) != null);
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(com.syvilia.mobileappkit.fragments.dialogs.FilterDialogFragment.TAG);
        AppRun.waitFor(() -> dialog.getView() != null);
        ListView services = (ListView) dialog.getView().findViewById(R.id.filter_dialog_list);
        // The row index is taken from the key order of serviceStationFeatures. That order must
        // match the dialog's list for the click to hit the tyre repair row.
        int tyres = new ArrayList<>(com.syvilia.mobileappkit.helpers.ResourceHelper.serviceStationFeatures.keySet()).indexOf("tyre repair - cars");
        services.getAdapter().getView(tyres, null, services).performClick();
        // Submitting with one service unticked counts as a change, so send is expected to start
        // the mail.
        dialog.getView().findViewById(R.id.filter_dialog_submit).performClick();
        view.findViewById(R.id.station_edit_send).performClick();
        assertNotNull("a removed service is sent", shadowOf(mActivity).getNextStartedActivity());

        // Back leaves the edit screen, which is then opened again fresh for the move check.
        mActivity.onBackPressed();
        view = openReport();
        com.google.android.gms.maps.SupportMapFragment map = (com.google.android.gms.maps.SupportMapFragment)
                AppRun.content(mActivity).getChildFragmentManager().findFragmentByTag("map");
        final com.google.android.gms.maps.GoogleMap[] googleMap = {null};
        map.getMapAsync(m -> googleMap[0] = m);
        // The map arrives through a callback. The wait also needs the station marker, whose
        // position is the starting point of the move.
        AppRun.waitFor(() -> googleMap[0] != null && !googleMap[0].getMarkers().isEmpty());
        com.google.android.gms.maps.model.LatLng station = googleMap[0].getMarkers().get(0).getPosition();
        // The camera moves 0.001 degrees of longitude east of the marker at the same zoom, which
        // the screen is expected to treat as a moved station.
        googleMap[0].moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(station.latitude, station.longitude + 0.001), googleMap[0].getCameraPosition().zoom));
        // getNextStartedActivity consumes the intent it returns, so the check below sees only this
        // second send.
        view.findViewById(R.id.station_edit_send).performClick();
        assertNotNull("a move east is sent", shadowOf(mActivity).getNextStartedActivity());
    }
}
