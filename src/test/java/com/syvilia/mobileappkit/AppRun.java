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
