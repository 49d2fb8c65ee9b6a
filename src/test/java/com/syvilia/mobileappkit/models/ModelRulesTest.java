/*
 * Robolectric tests of model rules. They cover FilterEx splitting comma lists, GeoLocation's
 * European bounding boxes and parceling, DateHelper's API date format, NewsEntry's date display
 * and StationPrice's sort order. The tests share no state, except the default locale, which the
 * news test changes and does not restore.
 */
package com.syvilia.mobileappkit.models;

import com.syvilia.mobileappkit.extensions.FilterEx;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.models.webservices.GeoLocation;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules of the models that the filter, the location search, the news and the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void filterListsAreCommaSeparatedAndNullMeansNone() {
        FilterEx filter = new FilterEx();
        // The trailing comma adds no empty entry: "jet,avia," gives two.
        filter.setBrandFilterArray("jet,avia,");
        assertEquals(2, filter.getBrandFilterArrayCount());
        assertArrayEquals(new String[]{"jet", "avia"}, filter.getBrandFilterList());
        // Null gives a count of 0 and an empty array rather than null.
        filter.setFuelFilterArray(null);
        assertEquals(0, filter.getFuelFilterArrayCount());
        assertEquals(0, filter.getFuelFilterList().length);
    }

    @Test
    public void geocodingKeepsOnlyPlacesInsideEurope() {
        GeoLocation berlin = place(52.52, 13.40);
        GeoLocation newYork = place(40.71, -74.0);
        GeoLocation reykjavik = place(64.15, -21.94);
        // New York is dropped and the order of the rest is kept; Reykjavik still counts as inside.
        ArrayList<GeoLocation> result = GeoLocation.checkBoundingBoxes(new ArrayList<>(Arrays.asList(berlin, newYork, reykjavik)));
        assertEquals(Arrays.asList(berlin, reykjavik), result);

        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putParcelableArrayList("places", result);
        // Writes the list through a Parcel and reads it back. setDataPosition(0) rewinds before
        // reading, and the class loader is needed to rebuild GeoLocation objects from the bundle.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.os.Bundle read = android.os.Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(GeoLocation.class.getClassLoader());
        ArrayList<GeoLocation> places = read.getParcelableArrayList("places");
        assertEquals(64.15, places.get(1).getLatitude(), 0);
    }

    @Test
    public void apiTimesKeepTheAfternoon() throws Exception {
        java.util.Date afternoon = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("17/12/2026 14:05:00");
        // 14:05 must stay 14, not 2, in the API string.
        assertEquals("17/12/26 14:05:00", com.syvilia.mobileappkit.helpers.DateHelper.formatDateForApi(afternoon));
        assertEquals(afternoon, com.syvilia.mobileappkit.helpers.DateHelper.formatApiStringToDate("17/12/26 14:05:00"));
        // Midnight to 12:30 must be 12 × 3 600 000 + 30 × 60 000 = 45 000 000 ms. On a 12-hour
        // clock, 12 would read as 0 and the gap would be only 1 800 000.
        assertEquals(12 * 3600000L + 30 * 60000L, com.syvilia.mobileappkit.helpers.DateHelper.formatApiStringToDate("17/12/26 12:30:00").getTime()
                - com.syvilia.mobileappkit.helpers.DateHelper.formatApiStringToDate("17/12/26 00:00:00").getTime());
    }

    @Test
    public void newsDateIsShownAsDayMonthYearAndEmptyWhenUnreadable() throws Exception {
        // The German locale gives the day.month.year form; the default stays changed after this
        // test.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("05.12.2026", news("Sat, 05 Dec 2026 10:15:00 GMT").getFormattedTimeStamp());
        // Text that cannot be parsed as a date yields an empty string.
        assertEquals("", news("yesterday").getFormattedTimeStamp());
    }

    @Test
    public void pricesSortAscendingWithMissingPricesLast() {
        List<StationPrice> prices = new ArrayList<>(Arrays.asList(
                new StationPrice("a", 0f, "l", "EUR", 1), new StationPrice("b", 1.699f, "l", "EUR", 1), new StationPrice("c", 1.599f, "l", "EUR", 1)));
        // A price of 0 counts as missing and sorts after the real prices, which run 1.599 before
        // 1.699. It reads back as NO_PRICE.
        Collections.sort(prices);
        assertEquals("c", prices.get(0).getStationId());
        assertEquals("b", prices.get(1).getStationId());
        assertEquals(StationPrice.NO_PRICE, prices.get(2).getPrice(), 0f);
    }

    private static GeoLocation place(double latitude, double longitude) {
        // Gson builds the object from an empty JSON object, so no constructor arguments are
        // needed; only the coordinates are set afterwards.
        GeoLocation location = new com.google.gson.Gson().fromJson("{}", GeoLocation.class);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static NewsEntry news(String pubDate) throws Exception {
        NewsEntry entry = new NewsEntry();
        // The raw publication date is private, so it is set by reflection; getFormattedTimeStamp
        // reads it.
        java.lang.reflect.Field field = NewsEntry.class.getDeclaredField("mTimeStampString");
        field.setAccessible(true);
        field.set(entry, pubDate);
        return entry;
    }
}
