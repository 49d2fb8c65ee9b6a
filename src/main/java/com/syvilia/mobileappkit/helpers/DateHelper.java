/*
 * Static helpers that format dates for the API, news, favorites and station detail screens, parse
 * API date strings back into dates, and count whole days between two dates.
 */
package com.syvilia.mobileappkit.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateHelper
{

    /**
     * Two-digit year and 24-hour time, e.g. 14:05 formats as "14:05:00". Uses the default time
     * zone.
     */
    public static String formatDateForApi(Date date)
    {
        // Each call creates its own formatter, since SimpleDateFormat is not thread-safe.
        // Formatting uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        return dateFormat.format(date);
    }

    public static String formatDateForNews(Date date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return dateFormat.format(date);
    }

    public static String formatDateForFavoritesList(Date date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy\nHH:mm");
        return dateFormat.format(date);
    }

    public static String formatDateForStationDetail(Date date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        return dateFormat.format(date);
    }

    public static String formatForNews(String opening)
    {
        return null;
    }

    /**
     * Returns number of days between two dates
     */
    public static int getDifferenceInDays(Date d1, Date d2)
    {
        // The result truncates toward zero. For example, dates 36 hours apart give 1, and d2
        // falling 36 hours before d1 gives -1.
        long diff   = d2.getTime() - d1.getTime();
        long result = TimeUnit.MILLISECONDS.toDays(diff);
        return (int) result;
    }


    public static Date formatApiStringToDate(String date)
    {
        // Uses the same pattern as formatDateForApi, so that output parses back to the second. A
        // two-digit year is placed within 80 years before and 20 years after the current date.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        try
        {
            return formatter.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // On a parse failure the current time is returned, so callers cannot tell a bad string
            // from the present moment.
            return new Date();
        }
    }

}
