/*
 * Drives the app's start under Robolectric. Building the splash screen is expected to set default
 * settings and filters and to start the data loading service. After a one-second delay on the main
 * looper, it opens the phone or tablet main screen and finishes itself. The main-looper clock only
 * moves when a test advances it, so each test decides how much of the delay has passed. The first
 * test then waits for the news feed to complete and for the device position set in setUp to reach
 * the fuel filter.
 */
package com.syvilia.mobileappkit;

import android.content.Intent;
import android.os.Looper;

import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.activities.SplashScreenActivity;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.enums.StationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start from the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Order matters here: the device position is given before any activity is built, and the
        // final latitude check of the first test depends on it.
        AppRun.reset();
        AppRun.startServer();
        AppRun.locateDevice(52.50, 13.30);
    }

    @Test
    public void splashInitialisesLoadsAndOpensTheMainScreenAfterOneSecond() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(10000, SettingsManager.getInstance().getSearchRadius());
        assertFalse(ResourceHelper.isInitializationNecessary());
        // A delta of 0 demands exact equality. Right after setup the fuel filter still holds the
        // default latitude, not the 52.50 given in setUp.
        assertEquals(FilterEx.DEFAULT_LAT, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataLoadingService.class.getName(), service.getComponent().getClassName());

        // idle() runs only tasks that are already due, so no activity may have started yet.
        // idleFor(1000) then moves the clock by the full one-second delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // the device's location reaches the map, and the news arrive from the feed
        final int[] state = {NewsManager.STATE_IDLE};
        // The one-element array above lets this anonymous callback write a value that the waiting
        // lambda reads, since captured locals must be effectively final.
        NewsManager.getInstance().addCallback(new NewsManager.NewsCallback() {
            public void onNewsStateChanged(int newState, java.util.List<com.syvilia.mobileappkit.models.webservices.NewsEntry> news) {
                state[0] = newState;
            }

            public void onUnreadNewsCountChanged(int count) {
            }
        });
        AppRun.waitFor(() -> state[0] == NewsManager.STATE_COMPLETE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitFor(() -> true);
        assertEquals(52.50, FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatitude(), 1e-9);
        assertNotNull(main.getFuelStationFragment());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNothing() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause();
        // 1500 ms is 500 ms past the delay, so a start would be recorded here unless pausing
        // dropped the pending launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void anyOtherScreenTypeOpensTheTabletActivity() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(TabletActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
