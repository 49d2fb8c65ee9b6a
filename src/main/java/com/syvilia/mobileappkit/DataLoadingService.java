/*
 * Runs a background sync of station master data into the local database each time the service is
 * started, then sends a local broadcast when the run ends. The task first fetches changed and
 * deleted fuel stations and vehicle service stations since timestamps kept in shared preferences.
 * It then requests fuel prices for the still-valid fuel stations in batches, to learn which fuel
 * categories each station offers. Each category is written in one database transaction that
 * upserts changed stations and removes deleted ones together with their favorites and favorite
 * history. Car wash stations follow the same pattern last, and each category's timestamp is saved
 * only after its data is persisted.
 */
package com.syvilia.mobileappkit;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.models.webservices.Station;
import com.syvilia.mobileappkit.models.webservices.UpdatedStations;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.RetrofitError;

public class DataLoadingService extends Service {

    private final static String TAG = DataLoadingService.class.getSimpleName();
    private DataLoadingTask mTask;

    public DataLoadingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Each start builds a new task and overwrites mTask, so stopService and onDestroy reach
        // only the most recently started task.
        mTask = new DataLoadingTask();
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        if (mTask != null) {
            mTask.cancel(true);
            // Clearing the reference means onDestroy finds no task left to cancel after an
            // explicit stop.
            mTask = null;
        }
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // A sync still running when the service ends is cancelled.
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    private class DataLoadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Preference keys holding each category's last server update time; getTimeStamp reads them
         * and doInBackground writes them after persisting that category.
         */
        private static final String LAST_FUEL_SERVICES_UPDATE = "LAST_FUEL_SERVICES_UPDATE";
        private static final String LAST_VEHICLE_SERVICES_UPDATE = "LAST_VEHICLE_SERVICE_UPDATE";
        private static final String LAST_CARWASH_STATIONS_UPDATE = "LAST_CARWASH_STATIONS_UPDATE";
        /**
         * Private preferences file named after the package, opened once when the task is built.
         */
        private final SharedPreferences preferences;
        /**
         * Maps a trimmed station id to the fuel categories seen in this run's price responses. The
         * price batches fill it and persistStation reads it, so prices must be fetched before fuel
         * stations are persisted.
         */
        private HashMap<String, ArrayList<String>> mStationFuelMap = new HashMap<>();

        public DataLoadingTask() {
            preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogHelper.d(TAG, "start AsyncTask");
            StationsWebservice webservice = WebserviceFactory.createService(StationsWebservice.class);

            UpdatedStations updatedFuelServices;
            List<Station> updatedFuel;
            UpdatedStations updatedVehicleServices;
            List<Station> updatedVehicle;
            List<Station> updatedWash;
            UpdatedStations updatedWashList;
            // Fuel and vehicle changes are both fetched before anything is written, so a network
            // error on either returns without touching the database or any saved timestamp.
            try {
                updatedFuelServices = webservice.getUpdatedFuelServices(getTimeStamp(LAST_FUEL_SERVICES_UPDATE), "YOUR_APP_ID", "YOUR_API_KEY");
                updatedFuel = updatedFuelServices.getUpdatedStations();

                updatedVehicleServices = webservice.getUpdatedVehicleServices(getTimeStamp(LAST_VEHICLE_SERVICES_UPDATE), "YOUR_APP_ID", "YOUR_API_KEY");
                updatedVehicle = updatedVehicleServices.getUpdatedStations();

                TrackingHelper.trackCategory(DataLoadingService.this, "Stammdaten aktualisiert");
            } catch (RetrofitError e) {
                e.printStackTrace();
                return null;
            }

            // Current time in milliseconds; fuel stations whose validTill is already earlier are
            // left out of the price requests.
            long time = Calendar.getInstance().getTimeInMillis();
            DaoSession session = ((DKVApplication) getApplicationContext()).getDaoSession();

            // With deletions but no updates, offset starts at zero, so the price loop is skipped
            // and only the deletions are applied.
            if (!updatedFuel.isEmpty() || !updatedFuelServices.getDeletedStationIds().isEmpty()) {
                int offset = updatedFuel.size();
                // Ids form a comma-separated list that also begins and ends with a comma; ids 7
                // and 9 at indexes 0 and 1 give ",9,7," because the list is walked from its end.
                StringBuilder builder = new StringBuilder();
                builder.append(",");
                LogHelper.i(TAG, "start downloading fuels");
                // The inner count test comes before the decrement, so a full batch stops without
                // consuming the next index. With 3000 stations, batch one covers indexes 2999 to
                // 1500 and leaves offset at 1500. Batch two covers 1499 to 0 and leaves offset at
                // 0, which ends the outer loop. A short final batch ends when the decrement passes
                // index 0.
                while (offset > 0) {
                    LogHelper.i(TAG, "get FuelPrices");
                    int count = 0;
                    // each batch checks up to 1500 stations, only still valid ones are requested
                    while (count < 1500 && --offset != -1) {
                        if (updatedFuel.get(offset).getValidTill() >= time) {
                            builder.append(updatedFuel.get(offset).getStationId().trim());
                            builder.append(",");
                        }
                        ++count;
                    }
                    LogHelper.i(TAG, offset + " FuelPrices remaining");

                    List<FuelStationPrice> fuelPrices;
                    try {
                        // A failed price request aborts the run before any fuel data or the fuel
                        // timestamp is saved, so the next run fetches the same changes again.
                        fuelPrices = webservice.getPrices(builder.toString(), 0, "SLW", false, "YOUR_APP_ID", "YOUR_API_KEY");
                    } catch (RetrofitError r) {
                        r.printStackTrace();
                        return null;
                    }

                    // A station collects one category per price record, in response order; a
                    // category returned twice for a station is stored twice.
                    for (FuelStationPrice fuelPrice : fuelPrices) {
                        if (!mStationFuelMap.containsKey(fuelPrice.getStationId().trim())) {
                            mStationFuelMap.put(fuelPrice.getStationId().trim(), new ArrayList<String>());
                        }
                        mStationFuelMap.get(fuelPrice.getStationId().trim()).add(fuelPrice.getCategory().trim());
                    }

                    // Restart with only the leading comma for the next batch.
                    builder = new StringBuilder();
                    builder.append(",");
                }

                // Prices from every batch are already gathered here, so persistStation can fill in
                // each station's fuel list.
                performDataTransaction(updatedFuel, updatedFuelServices.getDeletedStationIds(), session, StationType.FUEL_STATION.getStationType());
                LogHelper.d(TAG, "persisting fuel finished");
            }
            // Saved even when nothing changed, so the next request starts from the server's
            // reported time.
            preferences.edit().putLong(LAST_FUEL_SERVICES_UPDATE, updatedFuelServices.getUpdatedTime()).apply();

            if (!updatedVehicle.isEmpty() || !updatedVehicleServices.getDeletedStationIds().isEmpty()) {
                performDataTransaction(updatedVehicle, updatedVehicleServices.getDeletedStationIds(), session, StationType.SERVICE_STATION.getStationType());
                LogHelper.d(TAG, "persisting services finished");
            }
            preferences.edit().putLong(LAST_VEHICLE_SERVICES_UPDATE, updatedVehicleServices.getUpdatedTime()).apply();

            try {
                // Car wash data is fetched only after fuel and vehicle data is committed; a
                // failure here returns with those two categories and their timestamps already
                // saved.
                updatedWashList = webservice.getUpdatedCarwashStations(getTimeStamp(LAST_CARWASH_STATIONS_UPDATE), "YOUR_APP_ID", "YOUR_API_KEY");
                updatedWash = updatedWashList.getUpdatedStations();

                TrackingHelper.trackCategory(DataLoadingService.this, "Stammdaten aktualisiert");
            } catch (RetrofitError e) {
                e.printStackTrace();
                return null;
            }
            if (!updatedWash.isEmpty() || !updatedWashList.getDeletedStationIds().isEmpty()) {
                LogHelper.i(TAG, "start persisting Wash-Stations");
                // Wash station upserts and deletions commit together in one transaction.
                session.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        persistStation(updatedWash, session, StationType.WASH_STATION.getStationType());
                        deleteStations(updatedWashList.getDeletedStationIds(), session, StationType.WASH_STATION.getStationType());
                    }
                });
                LogHelper.i(TAG, "stop persisting Wash-Stations");
            }
            preferences.edit().putLong(LAST_CARWASH_STATIONS_UPDATE, updatedWashList.getUpdatedTime()).apply();

            LogHelper.d(TAG, "loaded " + updatedFuel.size() + " fuels and " + updatedVehicle.size() + " services and " + updatedWash.size() + " wash stations");
            DataManager.getInstance().cleanUp(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute also runs after doInBackground returns early on a network error, as
            // long as the task was not cancelled. Receivers of "data_loading" therefore learn that
            // loading stopped, not that it succeeded.
            Intent intent = new Intent("data_loading");
            intent.putExtra("finished", true);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * Loads ResourceHelper's feature tables if needed, because persistStation reads them. It
         * then upserts and deletes inside one transaction, so an exception rolls back both.
         */
        private void performDataTransaction(final List<Station> data, final List<String> deletedStations, final DaoSession session, final int type) {
            if (ResourceHelper.isInitializationNecessary()) {
                ResourceHelper.init(getApplicationContext());
            }
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    persistStation(data, session, type);
                    deleteStations(deletedStations, session, type);
                }
            });
        }

        /**
         * Each station is keyed by its trimmed id, "_" and the type, so one id can exist once per
         * station type; insertOrReplace overwrites an earlier row with the same key.
         */
        private void persistStation(List<Station> data, DaoSession session, int type) {
            for (Station datum : data) {
                com.syvilia.mobileappkit.Station station = new com.syvilia.mobileappkit.Station(datum.getStationId().trim() + "_" + type);
                // The name joins the non-empty parts name1 to name4 with spaces; "A", null, "B",
                // "" gives "A B ", which keeps a trailing space when later parts are missing.
                StringBuilder builder = new StringBuilder();
                if (datum.getName1() != null && !datum.getName1().isEmpty()) {
                    builder.append(datum.getName1());
                    builder.append(" ");
                }
                if (datum.getName2() != null && !datum.getName2().isEmpty()) {
                    builder.append(datum.getName2());
                    builder.append(" ");
                }
                if (datum.getName3() != null && !datum.getName3().isEmpty()) {
                    builder.append(datum.getName3());
                    builder.append(" ");
                }
                if (datum.getName4() != null && !datum.getName4().isEmpty()) {
                    builder.append(datum.getName4());
                }
                station.setLatitude(datum.getLatitude());
                station.setLongitude(datum.getLongitude());
                station.setName(builder.toString());
                station.setType(type);
                station.setValidFrom(new Date(datum.getValidFrom()));
                station.setValidTill(new Date(datum.getValidTill()));

                // Missing text fields are stored as empty strings rather than nulls.
                station.setCity(datum.getCity() != null ? datum.getCity().trim() : "");
                station.setCountry(datum.getCountry() != null ? datum.getCountry().trim() : "");
                station.setFax(datum.getFax() != null ? datum.getFax().trim() : "");
                station.setPhone(datum.getPhone() != null ? datum.getPhone().trim() : "");
                station.setStreet(datum.getStreet() != null ? datum.getStreet().trim() : "");
                station.setZipCode(datum.getZipCode() != null ? datum.getZipCode().trim() : "");
                if (type == StationType.FUEL_STATION.getStationType()) {
                    // Fuels stays unset when no price record named the station; otherwise it is a
                    // comma-terminated category list such as "a,b,".
                    if (mStationFuelMap.get(datum.getStationId().trim()) != null) {
                        builder = new StringBuilder();
                        for (String fuel : mStationFuelMap.get(datum.getStationId().trim())) {
                            builder.append(fuel);
                            builder.append(",");
                        }
                        station.setFuels(builder.toString());
                    }

                    // Fuel stations without a brand get "MISC"; other types fall back to a string
                    // resource.
                    station.setBrands(datum.getBrand() != null ? datum.getBrand().trim() : "MISC");
                } else {
                    station.setBrands(datum.getBrand() != null ? datum.getBrand().trim() : getString(R.string.service_station_default));
                }

                builder = new StringBuilder();
                StringBuilder fuelTypeBuilder = new StringBuilder();

                Set<String> values;
                // Service stations are matched against service features; every other type, wash
                // stations included, is matched against fuel station features.
                if (type == StationType.SERVICE_STATION.getStationType()) {
                    values = ResourceHelper.serviceStationFeatures.keySet();
                } else {
                    values = ResourceHelper.fuelStationFeatures.keySet();
                }
                // A feature that matches the chosen table goes to services, otherwise one that
                // matches fuelStationTypes goes to the fuel station type, and any other feature is
                // dropped. Without a feature list, both fields become empty strings.
                if (datum.getFeatures() != null) {
                    for (String feature : datum.getFeatures()) {
                        if (isInArray(feature.trim(), values)) {
                            builder.append(feature.trim());
                            builder.append(",");
                        } else if (isInArray(feature.trim(), ResourceHelper.fuelStationTypes.keySet())) {
                            fuelTypeBuilder.append(feature.trim());
                            fuelTypeBuilder.append(",");
                        }
                    }
                    station.setServices(builder.toString());
                    station.setFuelStationType(fuelTypeBuilder.toString());
                } else {
                    station.setServices("");
                    station.setFuelStationType("");
                }
                session.insertOrReplace(station);
            }
        }

        /**
         * Keys are built in the same id_type form that persistStation uses and removed in slices
         * of 512, which keeps each IN clause well below SQLite's default limit on bound
         * parameters. For example, 1200 ids give the slices 0 to 511, 512 to 1023 and 1024 to
         * 1199.
         */
        private void deleteStations(List<String> data, DaoSession session, int type) {
            List<String> deletedStations = new ArrayList<>();

            for (String id : data) {
                deletedStations.add(id + "_" + type);
            }

            int offset = 0;

            while (deletedStations.size() > offset) {
                int limit = Math.min(offset + 512, deletedStations.size());
                List<String> batch = deletedStations.subList(offset, limit );

                FavoriteType favoriteType = FavoriteType.stationTypeToFavoriteType(StationType.getTypeById(type));
                // History rows are matched by related id and by the favorite type mapped from the
                // station type, favorites only by station id. The stations themselves are then
                // deleted by key.
                List<FavHistory> history = session.getFavHistoryDao().queryBuilder().where(FavHistoryDao.Properties.RelatedId.in(batch), FavHistoryDao.Properties.Type.eq(favoriteType.getTypeId())).list();
                session.getFavHistoryDao().deleteInTx(history);
                List<FavoriteStation> favorites = session.getFavoriteStationDao().queryBuilder().where(FavoriteStationDao.Properties.StationId.in(batch)).list();
                session.getFavoriteStationDao().deleteInTx(favorites);
                session.getStationDao().deleteByKeyInTx(batch);

                offset += 512;
            }
        }

        /**
         * Case-insensitive linear membership test that sorts feature strings into services or fuel
         * station types.
         */
        private boolean isInArray(String feature, Set<String> spinnerItems) {
            for (String item : spinnerItems) {
                if (item.toLowerCase().equals(feature.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        private boolean isInArray(String feature, String[] values) {
            for (String value : values) {
                if (value.toLowerCase().equals(feature.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the stored last-update time for a category. A value of 0 means nothing was
         * stored yet, so a fixed starting point parsed from a constant is used instead, divided by
         * 1000 to turn milliseconds into seconds. A constant seconds value is used if that parse
         * fails.
         */
        private long getTimeStamp(String serviceKey) {
            long time = preferences.getLong(serviceKey, 0L);
            if (time == 0L) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US).parse("26/10/17 00:00:00");
                    time = date.getTime() / 1000L;
                } catch (ParseException e) {
                    time = 978307200L;
                }
            }
            return time;
        }

    }
}
