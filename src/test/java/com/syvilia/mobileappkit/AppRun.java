package com.syvilia.mobileappkit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syvilia.mobileappkit.webservices.WebserviceFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the device would under Robolectric: the stand-in server, a location on the
 * device, the start from SplashScreenActivity, the data sync and the main screen.
 */
public class AppRun {

    private static StationServer sServer;

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = new StationServer(0);
            System.setProperty(WebserviceFactory.SERVER_SETTING, sServer.getAddress());
        }
    }

    /** Fresh app state for a test: the singletons start over, as in a new process. */
    public static void reset() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        setStatic(com.syvilia.mobileappkit.managers.DataManager.class, "ourInstance", newInstance(com.syvilia.mobileappkit.managers.DataManager.class));
        setStatic(com.syvilia.mobileappkit.managers.NewsManager.class, "sInstance", null);
        setStatic(com.syvilia.mobileappkit.fragments.map.MapFragment.class, "sCurrentPosition", null);
        setStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        com.syvilia.mobileappkit.managers.StateManager.getInstance().destroy();
        com.syvilia.mobileappkit.managers.SettingsManager.getInstance().init(app);
        com.syvilia.mobileappkit.managers.SettingsManager.getInstance().load();
        com.syvilia.mobileappkit.helpers.ResourceHelper.init(app);
        com.syvilia.mobileappkit.managers.FilterManager.init(app);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs one station sync against the stand-in server and waits for its "finished" broadcast. */
    public static void sync() throws Exception {
        startServer();
        final boolean[] finished = {false};
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finished[0] = intent.getBooleanExtra("finished", false);
                    }
                }, new android.content.IntentFilter("data_loading"));
        Robolectric.buildService(DataLoadingService.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> finished[0]);
    }

    /** The phone's main screen after a sync, with the fuel map shown. */
    public static com.syvilia.mobileappkit.activities.MainActivity main() throws Exception {
        sync();
        com.syvilia.mobileappkit.activities.MainActivity activity =
                Robolectric.buildActivity(com.syvilia.mobileappkit.activities.MainActivity.class).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** The fragment shown in the main content. */
    public static android.support.v4.app.Fragment content(com.syvilia.mobileappkit.activities.MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_standard_content);
    }

    /** Grants the location permission and puts the device at the given place. */
    public static void locateDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the started DataLoadingService the way the system would. */
    public static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            Robolectric.buildService(DataLoadingService.class, intent).create().startCommand(0, 1);
        }
    }

    /**
     * The start: SplashScreenActivity, the sync it starts, and after its delay the activity it
     * opens, created and shown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start() throws Exception {
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                com.syvilia.mobileappkit.activities.SplashScreenActivity.class).setup();
        runStartedService();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }
}
