package com.syvilia.mobileappkit.helpers;

/**
 * Static logging entry points taking a tag, typically the calling class, and a message;
 * TrackingHelper, for example, logs each tracked category through d.
 */
public class LogHelper {

    /**
     * log to be called for information logging
     *
     * @param tag event tag - typically the calling class
     * @param msg message
     */
    public static void i(String tag, String msg) {
    }

    /**
     * log to be called for debug logging
     *
     * @param tag event tag - typically the calling class
     * @param msg message
     */
    public static void d(String tag, String msg) {
    }

    /**
     * log to be called for error logging
     *
     * @param tag event tag - typically the calling class
     * @param msg message
     */
    public static void e(String tag, String msg) {
    }

    /**
     * log to be called for error logging
     *
     * @param tag event tag - typically the calling class
     * @param msg message
     * @param e   exception to be logged
     */
    public static void e(String tag, String msg, Exception e) {
    }
}
