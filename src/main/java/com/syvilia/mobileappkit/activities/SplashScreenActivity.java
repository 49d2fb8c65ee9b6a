/*
 * Shows the start screen, fixes the orientation by the screen_type resource, loads settings and
 * shared data, and asks asynchronously for the last known location for the maps. It then starts
 * the news update and DataLoadingService and, after SPLASH_DELAY_TIME, opens MainActivity on
 * phones or TabletActivity otherwise. Leaving the screen before then cancels the start and closes
 * the splash screen.
 */
package com.syvilia.mobileappkit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.syvilia.mobileappkit.DataLoadingService;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.helpers.LocationHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.Set;

/**
 * Klasse für den Start
 *
 */
public class SplashScreenActivity extends Activity {
    /**
     * Delay in milliseconds before the main screen opens, so one second.
     */
    private static final int SPLASH_DELAY_TIME = 1000;
    private static final String LAST_UPDATE = "LAST_UPDATE";
    /**
     * Compared with the screen_type resource to tell phone layouts from tablet ones.
     */
    public static final String PHONE = "phone";

    private long now;
    private Set<String> mFuelServiceArray;
    private Set<String> mServiceArray;
    private Set<String> mFuelStationTypeArray;
    private String[] mKnownBrands;
    /**
     * Created with the activity on the main thread, so the delayed start runs there.
     */
    private Handler mHandler = new Handler();

    private Runnable mAppStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishing afterwards takes the splash screen off the task, so Back from the main
            // screen does not return to it.
            if (getString(R.string.screen_type).equals(PHONE)) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), TabletActivity.class));
            }
            finish();
        }
    };

    /**
     * Erste Methode der "Applikation", verschiedenste Daten werden geladen und wiederhergestellt
     * @param savedInstanceState InstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        if (getString(R.string.screen_type).equals(PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        SettingsManager.getInstance().init(this);
        SettingsManager.getInstance().load();

        if(FilterManager.isInitializationNecessary()){
            FilterManager.init(this);
        }
        if(ResourceHelper.isInitializationNecessary()) {
            ResourceHelper.init(this);
        }
        // The callback may arrive after this screen is gone; it only stores the position
        // statically on MapFragment.
        LocationHelper.getLastKnownLocationAsync(this.getApplication(), new LocationHelper.LocationReady() {
            @Override
            public void obtainLocation(Location loc) {
                MapFragment.setCurrentPosition(loc);
            }
        });

        NewsManager.getInstance().updateNews(this);

        startService(new Intent(getApplicationContext(), DataLoadingService.class));

        startMainDelayed();
    }

    /**
     * Bricht den verzögerten Start ab und beendet den Splash-Screen
     */
    @Override
    protected void onPause() {
        // Removing the pending start means leaving during the delay opens no main screen;
        // finishing means a later launch runs the whole start again.
        mHandler.removeCallbacks(mAppStartRunnable);
        super.onPause();
        finish();
    }

    /**
     * Startet die Hauptactivity nach einer kurzen Verzögerung
     */
    private void startMainDelayed() {
        mHandler.postDelayed(mAppStartRunnable, SPLASH_DELAY_TIME);
    }
}
