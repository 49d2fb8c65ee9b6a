/*
 * Checks the tablet layout's two panes on a large landscape configuration. The list pager fills
 * the content pane while a map sits in the right pane under the tag RIGHT, and tapping a station
 * opens its detail under the tag ONCE. News drops the right fragment but keeps its container
 * visible, while settings hides that container entirely.
 */
package com.syvilia.mobileappkit.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: the tablet's two panes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletActivityTest {

    @Test
    public void listOrScreenLeftAndMapOrDetailRight() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
        AppRun.sync();
        final TabletActivity activity = Robolectric.buildActivity(TabletActivity.class).setup().get();
        AppRun.waitFor(() -> AppRun.content(activity) instanceof FuelStationListPagerFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RIGHT") instanceof MapFragment);

        // The pager's pages are child fragments that appear later than the pager, so the first
        // page is taken only once one exists.
        AppRun.waitFor(() -> !AppRun.content(activity).getChildFragmentManager().getFragments().isEmpty());
        final Fragment page = AppRun.content(activity).getChildFragmentManager().getFragments().get(0);
        AppRun.waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.list)).getAdapter().getCount() == 5);
        ((ListView) page.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ONCE") instanceof StationDetailFragment);

        activity.onNavigationClick(MenuEntries.Entry.NEWS, null);
        AppRun.waitFor(() -> AppRun.content(activity) instanceof NewsFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RIGHT"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_right_container).getVisibility());

        activity.onNavigationClick(MenuEntries.Entry.SETTINGS, null);
        AppRun.waitFor(() -> true);
        // For settings the right container must be GONE, unlike for news above, where it stayed
        // visible.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_right_container).getVisibility());
    }
}
