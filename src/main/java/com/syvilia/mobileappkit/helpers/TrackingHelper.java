/*
 * Sends Google Analytics events that carry only a category, through one static tracker created
 * lazily on the first trackCategory call. Setup also reads the app's version name from the package
 * manager, and trackCategory stamps it on every hit. The tracker and version are shared static
 * state, so all callers report to the same property.
 */
package com.syvilia.mobileappkit.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This class encapsulates the Google Analytics event tracking.
 */
public class TrackingHelper {

    private static final String PROPERTY_ID = "UA-00000000-0";

    private static Tracker mTracker;

    private static Tracker mDevTracker;

    private static String mAppVersion;

    public static void trackCategory(final Context context, final String category) {
        // mTracker is assigned before the package lookup, so if that lookup fails, setup is not
        // retried and mAppVersion stays null.
        if(mTracker == null) {
            init(context);
        }

        mTracker.setAppVersion(mAppVersion);
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).build());

        LogHelper.d("TrackingHelper", "tracked: " + category);
    }

    private static void init(final Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        mTracker = analytics.newTracker(PROPERTY_ID);

        PackageInfo info = null;
        // If the package cannot be found, the version is left unset but the tracker remains
        // usable.
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        mAppVersion = info.versionName;
    }

    /**
     * Same steps as init, but fills mDevTracker with a second property id and writes the same
     * shared mAppVersion.
     */
    private static void initDev(final Context context) {
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        mDevTracker = analytics.newTracker("UA-00000000-1");

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        mAppVersion = info.versionName;
    }

}
