/*
 * Exercises the phone main screen under Robolectric. The side menu rows and footer buttons swap
 * the content fragment. Title-bar buttons push screens that lock the sliding menu until they are
 * popped, and back on the root asks before finishing. Further tests cover the finishing bar, the
 * torch's permission and flash states, keeping the shown screen across recreation, the charge
 * entry's store fallback, the first-start tutorial and screen tracking. Most steps wait with
 * AppRun.waitFor until a fragment change has landed.
 */
package com.syvilia.mobileappkit.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.AppRun;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.views.ownslider.OwnSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 16, 17, 18 and 21: menu and action bar, torch, charge, tutorial, tracking. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Assigned by each test. menu(), row() and title() read it, so calling them before the
     * assignment fails with a null pointer.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
        AppRun.locateDevice(52.52, 13.405);
    }

    private ListView menu() {
        return (ListView) mActivity.findViewById(android.R.id.list);
    }

    /**
     * Passing null as the convert view makes the adapter build a fresh row. The badge text read
     * from it therefore reflects the adapter's current data rather than the row on screen.
     */
    private View row(int position) {
        ListView list = menu();
        return list.getAdapter().getView(position, null, list);
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.tv_action_bar_title)).getText().toString();
    }

    @Test
    public void menuRowsAndButtonsNavigateAndTheNewsRowShowsTheUnreadCount() throws Exception {
        mActivity = AppRun.main();
        assertEquals(7, menu().getAdapter().getCount());
        // Row 4 is the news entry; the wait retries until its badge shows an unread count of 3.
        AppRun.waitFor(() -> ((TextView) row(4).findViewById(R.id.menu_news_badge_tv)).getText().toString().equals("3"));
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.menu_news_badge_container).getVisibility());

        // performItemClick takes the row view, its position and its id; here position and id are
        // both 4.
        menu().performItemClick(row(4), 4, 4);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof NewsFragment);
        assertEquals(mActivity.getString(R.string.ab_news), title());

        mActivity.findViewById(R.id.layout_info).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof ImprintFragment);
        mActivity.findViewById(R.id.layout_settings).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof SettingsFragment);
        menu().performItemClick(row(0), 0, 0);
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
    }

    @Test
    public void titleBarButtonsStackAScreenThatBackPopsAndBackOnTheRootAsksToExit() throws Exception {
        mActivity = AppRun.main();
        assertEquals(mActivity.getString(R.string.ab_gas_station), title());
        mActivity.findViewById(R.id.action_bar_list_button).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof FuelStationListPagerFragment);
        // Opening the list from the title bar stacks a screen, so the slider must now refuse a
        // drag.
        assertTrue(mActivity.isBackStacking());
        OwnSlider slider = (OwnSlider) mActivity.findViewById(R.id.activity_sliding_pane_layout);
        // A down event at x=2, y=300 lies at the left edge. onTouchEvent returning false shows the
        // slider is locked, and the same event returns true once the stack is popped below.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, 300, 0);
        assertFalse("locked", slider.onTouchEvent(down));

        mActivity.findViewById(R.id.ll_toggle_btns).performClick();
        AppRun.waitFor(() -> AppRun.content(mActivity) instanceof MapFragment);
        assertFalse(mActivity.isBackStacking());
        assertTrue("unlocked", slider.onTouchEvent(down));
        assertEquals(mActivity.getString(R.string.ab_gas_station), title());

        // On the root screen back does not close at once. It shows the exit dialog, and only that
        // dialog's positive button finishes the activity.
        mActivity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.exit_dialog_message), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> mActivity.isFinishing());
    }

    @Test
    public void theFinishingBarHidesWhenItsCallbackAgrees() throws Exception {
        mActivity = AppRun.main();
        final boolean[] agree = {false};
        // The callback decides on each click. While it returns false the bar stays visible, and
        // the first click after it returns true hides the bar.
        mActivity.setFinishingActionBar(v -> agree[0]);
        View bar = mActivity.findViewById(R.id.action_bar_layout_finishing);
        assertEquals(View.VISIBLE, bar.getVisibility());
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        agree[0] = true;
        mActivity.findViewById(R.id.action_bar_layout_finishing_button).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theTorchAsksForTheCameraThenSwitchesTheFlashOnAndOff() throws Exception {
        // The flash feature is declared before the activity is built, so that the activity sees a
        // device with a camera flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AppRun.sync();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        ImageView torch = (ImageView) mActivity.findViewById(R.id.iv_torch);
        mActivity.findViewById(R.id.layout_torch).performClick();
        // The first click only requests the camera permission. The test grants it and delivers the
        // result with request code 55 itself, since Robolectric does not answer the request.
        assertNotNull(shadowOf(mActivity).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity.onRequestPermissionsResult(55, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The torch icon's tag holds the id of the drawable shown. It is parsed back to an int to
        // compare with the entry's active and passive ids.
        assertEquals(MenuEntries.Entry.TORCH.getDrawableIdActive(), Integer.parseInt(torch.getTag().toString()));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mActivity.mCamera.getParameters().getFlashMode());

        mActivity.findViewById(R.id.layout_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, mActivity.mCamera.getParameters().getFlashMode());
        assertEquals(MenuEntries.Entry.TORCH.getDrawableIdPassive(), Integer.parseInt(torch.getTag().toString()));

        // A third click switches the flash on again, so destroying the screen must release a
        // camera that is in use.
        mActivity.findViewById(R.id.layout_torch).performClick();
        Camera camera = mActivity.mCamera;
        controller.pause().stop().destroy();
        assertTrue("the camera is released with the screen", shadowOf(camera).isReleased());
    }

    @Test
    public void aRecreatedScreenStaysTheScreenThatWasShown() throws Exception {
        AppRun.sync();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onNavigationClick(MenuEntries.Entry.SETTINGS, null);
        AppRun.waitFor(() -> AppRun.content(controller.get()) instanceof SettingsFragment);
        // recreate() destroys and rebuilds the activity. controller.get() then returns the new
        // instance, which must show settings again rather than the default map.
        controller.recreate();
        AppRun.waitFor(() -> true);
        assertTrue(AppRun.content(controller.get()) instanceof SettingsFragment);
    }

    @Test
    public void chargeOffersTheStorePageWhenTheChargingAppIsMissing() throws Exception {
        mActivity = AppRun.main();
        // Row 2 is the charge entry. With the charging app absent, it shows a dialog whose
        // positive button starts a store intent.
        menu().performItemClick(row(2), 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.charge_not_installed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true);
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("market://details?id=com.xitaso.plugsurfing.novofleet", store.getDataString());
    }

    @Test
    public void theTutorialOpensOnTheFirstStartOnly() throws Exception {
        // Clearing the preferences stored under the package name makes the next build a first
        // start. The second build reads the same preferences after the first, so no tutorial may
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().clear().commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void screensAreTrackedAndCrashReportingIsRegisteredOnResume() throws Exception {
        mActivity = AppRun.main();
        menu().performItemClick(row(5), 5, 5);
        AppRun.waitFor(() -> true);
        boolean tracked = false;
        // Any log line under the Tracker tag that contains the service-line text counts; |= keeps
        // the flag true once one is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            tracked |= item.msg.contains("ServiceLine aufgerufen");
        }
        assertTrue(tracked);
        // The crash reporting library's package constant is expected to equal this app's package
        // once the screen has resumed.
        assertEquals(mActivity.getPackageName(), net.hockeyapp.android.Constants.APP_PACKAGE);
    }
}
