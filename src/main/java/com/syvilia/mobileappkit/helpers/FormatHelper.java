package com.syvilia.mobileappkit.helpers;

import java.util.Locale;

/**
 * Text formats shared by the lists, the station detail and the info window.
 */
public class FormatHelper {

    /**
     * A distance in km with one decimal, e.g. 2.46 gives "2.5". The unit is added by the caller.
     */
    public static String formatDistance(float km) {
        return String.format(Locale.US, "%.1f", km);
    }
}
