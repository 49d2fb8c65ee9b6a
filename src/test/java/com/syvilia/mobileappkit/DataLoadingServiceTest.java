/*
 * Checks the station sync against the server, starting from a fresh app state in each test, and
 * reads the results straight from the database session. The tests cover storing the three station
 * kinds with their joined text fields and removing local stations the server does not know, along
 * with their favourites and history. They also cover dropping an expired station, running one
 * service instance twice, and a later sync that leaves a locally deleted station deleted.
 */
package com.syvilia.mobileappkit;

import android.content.Intent;

import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 2: the station sync against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DataLoadingServiceTest {

    private DaoSession mSession;

    @Before
    public void setUp() throws Exception {
        // reset restores the singletons before the session is taken, so no state from an earlier
        // test carries over.
        AppRun.reset();
        mSession = ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void syncStoresAllThreeTypesDeletesRemovedOnesAndCleansUpExpired() throws Exception {
        // Seeds rows the server does not serve: a fuel station with a favourite and a history
        // entry pointing at it, and a car wash id.
        Station removed = new Station("F9999_0");
        removed.setType(0);
        mSession.getStationDao().insert(removed);
        mSession.getFavoriteStationDao().insert(new FavoriteStation("F9999_0", 0, "old", new Date()));
        mSession.getFavHistoryDao().insert(new FavHistory(null, FavoriteType.FUEL_STATIONS.getTypeId(), new Date(), "F9999_0"));
        mSession.getStationDao().insert(new Station("W9999_2"));

        AppRun.sync();

        Station jet = mSession.getStationDao().load("F1001_0");
        // The stored name keeps its trailing space, and the list fields end with a comma, exactly
        // as the sync writes them.
        assertEquals("JET Tankstelle Mitte ", jet.getName());
        assertEquals("Diesel,Super,Super E10,", jet.getFuels());
        assertEquals("24h service,Shop/Refreshments,", jet.getServices());
        assertEquals("motorway nearby station,", jet.getFuelStationType());
        assertEquals("JET", jet.getBrands());
        assertEquals("Euromaster / Scheiben-Doktor", mSession.getStationDao().load("S2001_1").getBrands());
        assertEquals("tyre repair - cars,repair service car,", mSession.getStationDao().load("S2001_1").getServices());
        assertEquals("Service partner", mSession.getStationDao().load("S2003_1").getBrands());
        assertEquals("Mr.Wash", mSession.getStationDao().load("W3001_2").getBrands());
        assertEquals(14 - 1, mSession.getStationDao().count());

        // Both seeded rows are gone, and because no favourites or history existed except those
        // tied to F9999_0, a count of zero shows they were removed along with it.
        assertNull(mSession.getStationDao().load("F9999_0"));
        assertNull(mSession.getStationDao().load("W9999_2"));
        assertEquals(0, mSession.getFavoriteStationDao().count());
        assertEquals(0, mSession.getFavHistoryDao().count());
        assertNull("expired", mSession.getStationDao().load("F1008_0"));
    }

    @Test
    public void aSecondRunOfTheServiceStoresEachFuelOnce() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        final int[] finished = {0};
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                finished[0]++;
            }
        }, new android.content.IntentFilter("data_loading"));
        ServiceController<DataLoadingService> service = Robolectric.buildService(DataLoadingService.class, new Intent()).create();
        for (int run = 1; run <= 2; run++) {
            // Each run starts with empty app preferences, so nothing the service stores there
            // carries over from the first run.
            app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
            // The same service instance is started twice, with start ids 1 and 2.
            service.startCommand(0, run);
            final int runs = run;
            // runs is a final copy the lambda can capture; the wait ends once the receiver has
            // counted one data_loading broadcast per run.
            AppRun.waitFor(() -> finished[0] == runs);
        }
        // After two full loads, each fuel appears once in the list, not twice.
        assertEquals("Diesel,Super,Super E10,", mSession.getStationDao().load("F1001_0").getFuels());
    }

    @Test
    public void aLaterSyncAsksOnlyForChangesSinceTheLastOne() throws Exception {
        AppRun.sync();
        // The station is deleted only in the local database; the second sync leaves it deleted
        // because it does not fetch the full data again.
        mSession.getStationDao().deleteByKey("F1001_0");
        AppRun.sync();
        assertNull(mSession.getStationDao().load("F1001_0"));
    }
}
