package com.syvilia.mobileappkit.helpers;

import android.content.Context;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.SplashScreenActivity;

/**
 * Tells phones from tablets by the screen_type resource, the same rule SplashScreenActivity uses
 * to choose the main activity. The application initialises it at start, before any screen.
 */
public class DeviceHelper {

    private static boolean sPhone = true;

    public static void init(Context context) {
        sPhone = context.getString(R.string.screen_type).equals(SplashScreenActivity.PHONE);
    }

    public static boolean isPhone() {
        return sPhone;
    }
}
