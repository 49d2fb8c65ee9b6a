/*
 * Central singleton for the app's local station database and its fuel price requests. getStations
 * runs on its own thread: it narrows stations with a bounding-box query plus the current filter,
 * trims them to a true circle and stores them as the current radius list. It then tells radius
 * listeners on the UI thread and, for fuel stations, starts a price request. The price results are
 * stored in a shared vector and handed to queued PriceDataReadyCallback listeners and to
 * registered NewPriceReadyCallback listeners. Callers that ask for prices before a fetch finishes
 * are queued, and the queue is flushed when the fetch succeeds or fails for the last time. The
 * remaining methods store and read favorites, search history, favorite history, saved filters and
 * read news through the greenDAO session held by the application object, and two of those
 * histories are capped at ten rows.
 */
package com.syvilia.mobileappkit.managers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.DaoSession;
import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.FavHistoryDao;
import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.FavoriteStationDao;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.FilterDao;
import com.syvilia.mobileappkit.NewsHistory;
import com.syvilia.mobileappkit.NewsHistoryDao;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.SearchDao;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.StationDao;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataManager {

    public static final String TAG = DataManager.class.getSimpleName();
    /**
     * With String.matches the whole id must fit, so this accepts ids that end in an underscore and
     * one digit. "1234_0" matches and "1234" does not.
     */
    public static final String PATTERN_ID_TYPE = ".*?_\\d";
    /**
     * Strips that one-digit suffix again, turning "1234_0" into "1234". This is the form sent to
     * the price web service.
     */
    public static final String PATTERN_TYPE_SUFFIX = "_\\d$";
    /**
     * Created eagerly when the class loads, so every caller shares the radius list, the price
     * vector and the listener queues below.
     */
    private static DataManager ourInstance = new DataManager();
    /**
     * Gets either the price list or the request error. getStations passes a null list when prices
     * are switched off.
     */
    public interface PriceDataReadyCallback {
        void onPriceDataReady(Vector<StationPrice> priceList);
        void onPriceDataError(final RuntimeException exception);
    }

    /**
     * getStations calls the two station methods on its background thread, not on the UI thread.
     * onRadiusStationsReady receives the bounding-box query result from the database, before the
     * circle trim.
     */
    public interface StationsReadyCallback extends PriceDataReadyCallback {
        void onRadiusStationsReady(List<Station> radiusstationList);

        void onAllStationsReady(List<Station> allStationList);
    }

    /**
     * Called on the UI thread with the circle-trimmed station list after each getStations run.
     */
    public interface RadiusStationsChangedCallback {
        void onRadiusStationsChanged(List<Station> stationList);
    }

    /**
     * Returning true removes the listener after that delivery, so it gets no later price updates.
     * Returning false keeps it registered.
     */
    public interface NewPriceReadyCallback {
        boolean onNewPriceReady(Vector<StationPrice> prices);
    }

    /**
     * markNewsAsRead calls finished on its background thread once the row is written.
     */
    public interface SimpleCallback {
        void finished();
    }

    /**
     * Iterated on the station threads while the UI thread adds and removes listeners, so it is
     * copied on write.
     */
    private List<RadiusStationsChangedCallback> mOnRadiusStationListChangedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Registered listeners stay here across fetches. Nothing in this class removes one except a
     * true return from onNewPriceReady, and a Vector accepts the same listener twice.
     */
    private final Vector<NewPriceReadyCallback> mNewPriceReadyCallbacks = new Vector<>();
    /**
     * The same Vector object is cleared and refilled by each radius price fetch and by
     * reloadPricesForFuelStationsInRadius. Listeners that kept a reference therefore see later
     * refills.
     */
    private Vector<StationPrice> mPricesForStationInRadius = new Vector<>();
    /**
     * Replaced by a new list on each getStations run rather than changed in place.
     * reloadPricesForFuelStationsInRadius reads it to build its id list.
     */
    private ArrayList<Station> mStationsInCurrentRadius = new ArrayList<>();
    /**
     * Set to false when getStations starts and to true only after a radius price fetch succeeds.
     * getPricesForCurrentStations uses it to choose between answering at once and queueing the
     * caller.
     */
    private boolean mPricesReady = false;
    /**
     * Added to from the station threads while the UI thread notifies them, so it is copied on
     * write.
     */
    private List<PriceDataReadyCallback> mPriceDataReadyCallbacks = new CopyOnWriteArrayList<>();

    public static DataManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns at once. All database work happens on a new thread, and the results arrive through
     * the callback and the registered radius and price listeners. context must be an Activity
     * whose application is a DKVApplication.
     */
    public void getStations(final Activity context, final StationType type, final LatLng center, final int radius,
                            final StationsReadyCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Reset first, so callers of getPricesForCurrentStations queue until the prices
                // for this new area arrive instead of getting the old area's prices.
                mPricesReady = false;
                long start = System.currentTimeMillis();
                // Only stations whose ValidFrom lies before this moment are selected, in both
                // queries below.
                Date date = Calendar.getInstance().getTime();

                // bounding box around the center for a fast pre-selection in the database
                final LatLng north = SphericalUtil.computeOffset(center, radius, 0);
                // computeOffset takes meters and a heading, so with radius 5000 these four points
                // lie 5 km north, south, west and east of center. The box they span also holds
                // corners farther than 5 km, which filterRadius removes later.
                final LatLng south = SphericalUtil.computeOffset(center, radius, 180);
                final LatLng west = SphericalUtil.computeOffset(center, radius, 270);
                final LatLng east = SphericalUtil.computeOffset(center, radius, 90);

                DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();

                // Null when the current filter for this type has no brand, service, fuel or
                // station type entries. The query then runs without the extra condition.
                WhereCondition whereCondition = getWhereConditionForCurrentFilter(session, type);
                List<Station> query;
                if (whereCondition != null) {
                    QueryBuilder<Station> qb = ((DKVApplication) context.getApplicationContext()).getDaoSession()
                            .getStationDao().queryBuilder();
                    query = qb.where(StationDao.Properties.Type.eq(type.getStationType()),
                            StationDao.Properties.ValidFrom.lt(date),
                            StationDao.Properties.Longitude.gt(west.longitude),
                            StationDao.Properties.Longitude.lt(east.longitude),
                            StationDao.Properties.Latitude.gt(south.latitude),
                            StationDao.Properties.Latitude.lt(north.latitude),
                            whereCondition).list();
                } else {
                    query = ((DKVApplication) context.getApplicationContext()).getDaoSession().getStationDao()
                            .queryBuilder()
                            .where(StationDao.Properties.Type.eq(type.getStationType()),
                                    StationDao.Properties.ValidFrom.lt(date),
                                    StationDao.Properties.Longitude.gt(west.longitude),
                                    StationDao.Properties.Longitude.lt(east.longitude),
                                    StationDao.Properties.Latitude.gt(south.latitude),
                                    StationDao.Properties.Latitude.lt(north.latitude)).list();
                }
                LogHelper.d(TAG, "query Time : " + (System.currentTimeMillis() - start));
                LogHelper.d(TAG, "query Count : " + query.size());

                // Exact great-circle check on the box result. Only stations strictly inside the
                // radius are kept.
                mStationsInCurrentRadius = filterRadius(query, center, radius);
                // Each listener is posted to the UI thread, and the Runnable reads
                // mStationsInCurrentRadius when it runs, not when it is posted.
                for (final RadiusStationsChangedCallback listener : mOnRadiusStationListChangedCallbacks) {
                    if (listener != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRadiusStationsChanged(mStationsInCurrentRadius);
                            }
                        });
                    }
                }

                // Prices are only handled for fuel stations. Other types never touch the price
                // fields, so mPricesReady stays false after such a call.
                if (type == StationType.FUEL_STATION) {
                    if (SettingsManager.getInstance().isShowPrices()) {
                        // The id list starts and ends with a comma. Ids "12_0" and "34" give
                        // ",12,34,".
                        StringBuilder stations = new StringBuilder();
                        stations.append(",");
                        for (Station station : mStationsInCurrentRadius) {
                            stations.append(station.getStationId().matches(PATTERN_ID_TYPE) ? station.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "") : station.getStationId());
                            stations.append(",");
                        }
                        // tries 0 starts the retry chain in getPricesForFuelStationsInRadius. The
                        // call returns before the prices arrive, so the steps below run without
                        // waiting for them.
                        getPricesForFuelStationsInRadius(context, stations.toString(), callback, 0);
                    } else {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When prices are switched off, fuel callers still get
                                // onPriceDataReady, with null instead of a list. Other station
                                // types and a null callback get no price callback.
                                if (callback != null) {
                                    callback.onPriceDataReady(null);
                                }
                            }
                        });
                    }
                }

                // This can run before the price request finishes. The callback gets the full box
                // result, stations outside the circle included.
                if (callback != null) {
                    callback.onRadiusStationsReady(query);
                }

                // These ids are excluded from the second query, so onAllStationsReady gets only
                // the stations of this type that were not in the box.
                List<String> allStationIds = new ArrayList<>();
                for (Station station : query) {
                    allStationIds.add(station.getStationId());
                }

                // The second query has no location bounds. It returns a greenDAO LazyList that
                // loads rows as they are read.
                LazyList<Station> allStations = null;

                if (whereCondition != null) {
                    allStations = ((DKVApplication) context.getApplicationContext()).getDaoSession().getStationDao()
                            .queryBuilder().
                                    where(StationDao.Properties.Type.eq(type.getStationType()),
                                            StationDao.Properties.ValidFrom.lt(date),
                                            StationDao.Properties.StationId.notIn(allStationIds),
                                            whereCondition).listLazy();
                } else {
                    // When the unfiltered query throws an SQLiteException, allStations stays null
                    // and onAllStationsReady receives null.
                    try {
                        allStations = ((DKVApplication) context.getApplicationContext()).getDaoSession().getStationDao()
                                .queryBuilder().
                                        where(StationDao.Properties.Type.eq(type.getStationType()),
                                                StationDao.Properties.ValidFrom.lt(date),
                                                StationDao.Properties.StationId.notIn(allStationIds)).listLazy();
                    } catch (SQLiteException e) {
                    }
                }
                if (callback != null) {
                    callback.onAllStationsReady(allStations);
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread. It deletes every station whose ValidTill is at or before now,
     * in one transaction. Then it deletes every favorite whose station id is among the deleted
     * stations.
     */
    public void cleanUp(Context context) {
        Date date = Calendar.getInstance().getTime();
        DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();
        List<Station> stationsthe = session
                .getStationDao().queryBuilder().where(StationDao.Properties.ValidTill.le(date)).listLazy();

        session.getStationDao().deleteInTx(stationsthe);

        List<String> toDeleteStationIds = new ArrayList<>();

        // Ids are collected from the same list that was just deleted, so each favorite can be
        // matched against the removed stations.
        for (Station station : stationsthe) {
            toDeleteStationIds.add(station.getStationId());
        }

        FavoriteStationDao dao = session.getFavoriteStationDao();

        // Favorites of every type are checked. Each match is deleted on its own, outside the
        // station transaction.
        for (FavoriteStation favoriteStation : getAllFavoriteStations(context)) {
            if (toDeleteStationIds.contains(favoriteStation.getStationId())) {
                dao.delete(favoriteStation);
            }
        }
        LogHelper.d(TAG, "cleaning finished, deleted: " + stationsthe.size());
    }

    /**
     * Returns favorites of every station type, with no order set.
     */
    public List<FavoriteStation> getAllFavoriteStations(Context context) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavoriteStationDao()
                .queryBuilder().list();
    }

    /**
     * Runs on a new thread and returns at once. The delete, insert and trim happen in one greenDAO
     * transaction, so readers see either the old history or the new one.
     */
    public void saveLocationSearch(final Context context, final Search search) {
        new Thread() {
            @Override
            public void run() {
                final DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();
                session.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        List<Search> searches = session.getSearchDao().queryBuilder()
                                .orderAsc(SearchDao.Properties.Id).list();
                        for (Search oldSearch : searches) {
                            // Only the first row with the same name is removed, which keeps names
                            // unique as long as every insert goes through here.
                            if (oldSearch.getName().equals(search.getName())) {
                                session.delete(oldSearch);
                                break;
                            }
                        }
                        // The duplicate check compares names across all station types. The list is
                        // read again after the insert, so the new row counts.
                        session.getSearchDao().insert(search);
                        searches = session.getSearchDao().queryBuilder()
                                .orderAsc(SearchDao.Properties.Id).list();
                        // drop the oldest entries beyond the last 10
                        for (int i = 0; i < searches.size() - 10; i++) {
                            // With 12 rows after the insert, i takes 0 and 1, deleting the two
                            // lowest ids and leaving 10. With 10 rows or fewer the loop does not
                            // run.
                            session.delete(searches.get(i));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Filters on the enum ordinal of the type and lists newest first by descending id. The result
     * is a lazy list.
     */
    public List<Search> getLocationSearch(Context context, StationType stationType) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getSearchDao().queryBuilder()
                .where(SearchDao.Properties.Type.eq(stationType.ordinal()))
                .orderDesc(SearchDao.Properties.Id).listLazy();
    }

    /**
     * The default filter setting is cleared before the rows are deleted, so the settings never
     * keep an id whose filter has been removed. This runs on the caller's thread.
     */
    public void deleteFavoriteLocation(final Context context, final long id, StationType type) {
        if (id == SettingsManager.getInstance().getDefaultFilter(type)) {
            SettingsManager.getInstance().setDefaultFilter(SettingsManager.NO_DEFAULT_FILTER, type);
        }
        final DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // unique() expects at most one match. For id 7 the history row is looked up by
                // RelatedId "7" and the search favorite type.
                Filter filter = session.getFilterDao().queryBuilder().where(FilterDao.Properties.Id.eq(id))
                        .unique();
                FavHistory favHistory = session.getFavHistoryDao().queryBuilder()
                        .where(FavHistoryDao.Properties.RelatedId.eq("" + id),
                                FavHistoryDao.Properties.Type.eq(FavoriteType.SEARCHES.getTypeId())).unique();

                if (filter != null) {
                    session.delete(filter);
                    // The tracking event is only sent when a filter row existed. Its type supplies
                    // the tracking name.
                    TrackingHelper.trackCategory(context,
                            "Suchfavorit (" + StationType.getTrackingName(filter.getType(), true) + ") gelöscht");
                }
                // The history row is deleted even when no filter with this id exists.
                if (favHistory != null) {
                    session.delete(favHistory);
                }
            }
        });
    }

    /**
     * The insert runs on a new thread. The tracking event below is sent at once on the caller's
     * thread, so it can happen before the favorite is stored.
     */
    public void markStationAsFavorite(final Context context, final Station station) {
        new Thread() {
            @Override
            public void run() {

                // Label, type and the current time are copied from the station. insertOrReplace
                // then writes the row.
                FavoriteStation favoriteStation = new FavoriteStation();
                favoriteStation.setStationId(station.getStationId());
                favoriteStation.setLabel(station.getName());
                favoriteStation.setTime(new Date());
                favoriteStation.setType(station.getType());
                ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavoriteStationDao()
                        .insertOrReplace(favoriteStation);
            }
        }.start();

        TrackingHelper.trackCategory(context,
                StationType.getTrackingName(station.getType(), false) + " als Favorit gespeichert");
    }

    /**
     * Runs on the caller's thread. id is matched exactly against stored station ids, so it must
     * carry the same form that markStationAsFavorite stored.
     */
    public void deleteFavoriteStation(final Context context, final String id, final FavoriteType type) {

        final DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {

                FavoriteStation favoriteStation = session.getFavoriteStationDao().queryBuilder()
                        .where(FavoriteStationDao.Properties.StationId.eq(id)).unique();
                // The history row must match both the id and the favorite type. A row stored under
                // another type is left alone.
                FavHistory favHistory = session.getFavHistoryDao().queryBuilder()
                        .where(FavHistoryDao.Properties.RelatedId.eq(id),
                                FavHistoryDao.Properties.Type.eq(type.getTypeId())).unique();
                if (favoriteStation != null) {
                    session.delete(favoriteStation);
                }
                if (favHistory != null) {
                    session.delete(favHistory);
                }
            }
        });
        // The tracking event is sent whether or not anything was deleted. Its name comes from the
        // favorite type mapped back to a station type.
        TrackingHelper.trackCategory(context, "Stationsfavorit (" +
                StationType.getTrackingName(FavoriteType.favoriteTypeToStationType(type.getTypeId()).getStationType(),false) + ") gelöscht");
    }

    /**
     * Matches on getStationType(), while getLocationSearch matches searches on the enum ordinal.
     */
    public List<FavoriteStation> getFavoriteStations(Context context, StationType stationType) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavoriteStationDao()
                .queryBuilder().where(FavoriteStationDao.Properties.Type.eq(stationType.getStationType())).list();
    }

    public List<Filter> getFavoriteFilters(Context context) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().queryBuilder()
                .list();
    }

    /**
     * True when at least one favorite row has exactly this station id.
     */
    public boolean isStationFavored(Context context, Station station) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavoriteStationDao()
                .queryBuilder().where(FavoriteStationDao.Properties.StationId.eq(station.getStationId())).count() > 0;
    }

    /**
     * Returns null when no filter has this id.
     */
    public Filter getFilterById(Context context, long id) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().queryBuilder()
                .where(FilterDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Runs on the caller's thread inside one transaction. Any existing entry with the same
     * RelatedId is removed first, whatever its type, so an item appears only once. The row is then
     * re-inserted and the table is trimmed to the 10 highest ids.
     */
    public void saveFavHistory(Context context, final FavHistory favHistory) {
        final DaoSession session = ((DKVApplication) context.getApplicationContext()).getDaoSession();
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                FavHistory old = session.getFavHistoryDao().queryBuilder()
                        .where(FavHistoryDao.Properties.RelatedId.eq(favHistory.getRelatedId())).unique();
                if (old != null) {
                    session.delete(old);
                }
                session.getFavHistoryDao().insertOrReplace(favHistory);
                List<FavHistory> favHistories = session.getFavHistoryDao().queryBuilder()
                        .orderAsc(FavHistoryDao.Properties.Id).list();
                // With 11 rows, only the entry at index 0, which has the lowest id, is deleted.
                for (int i = 0; i < favHistories.size() - 10; i++) {
                    session.delete(favHistories.get(i));
                }
            }
        });
    }

    /**
     * Newest first by the Time column rather than by id. The result is a lazy list.
     */
    public List<FavHistory> getFavHistory(Context context) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavHistoryDao().queryBuilder()
                .orderDesc(FavHistoryDao.Properties.Time).listLazy();
    }

    /**
     * Exact id match. Returns null when no station has this id.
     */
    private Station getStationById(Context context, String stationId) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getStationDao().queryBuilder()
                .where(StationDao.Properties.StationId.eq(stationId)).unique();
    }

    /**
     * Ids that already end in an underscore and one digit are looked up as they are. Any other id
     * gets "_" plus type.getStationType() appended, so "1234" with a type whose getStationType()
     * is 2 is looked up as "1234_2".
     */
    public Station getStationById(Context context, String stationId, StationType type) {
        if(stationId.matches(PATTERN_ID_TYPE)){
            return getStationById(context, stationId);
        }else {
            return getStationById(context, stationId + "_" + type.getStationType());
        }

    }

    /**
     * If the last radius fetch succeeded, the listener is called right away on the caller's thread
     * with the shared vector. Otherwise it is queued and called once on the UI thread when the
     * next radius fetch succeeds or finally fails. After a final failure mPricesReady stays false,
     * so later callers keep queueing until a fetch succeeds.
     */
    public void getPricesForCurrentStations(PriceDataReadyCallback listener) {
        if (mPricesReady) {
            listener.onPriceDataReady(mPricesForStationInRadius);
        } else {
            mPriceDataReadyCallbacks.add(listener);
        }
    }

    /**
     * Unlike the queue above, these listeners are called on every radius price success. On a final
     * failure they are only called when the server answered with status 500.
     */
    public void addPricesListChanged(NewPriceReadyCallback listener) {
        mNewPriceReadyCallbacks.add(listener);
    }

    /**
     * Returns the live list from the last getStations run. A later run replaces the field but does
     * not change a list already handed out.
     */
    public ArrayList<Station> getStationsInCurrentRadius() {
        return mStationsInCurrentRadius;
    }

    public void addOnRadiusStationListChanged(RadiusStationsChangedCallback listener) {
        mOnRadiusStationListChangedCallbacks.add(listener);
    }

    public void removeOnRadiusStationListChanged(RadiusStationsChangedCallback listener) {
        mOnRadiusStationListChangedCallbacks.remove(listener);
    }

    /**
     * Reads the FilterManager filter for this type. Brands, fuels and fuel station types each form
     * an OR group, and services form an AND group. Empty groups are skipped and the rest are
     * joined with AND. Brands {A, B} and service {X} give (Brands LIKE %A% OR Brands LIKE %B%) AND
     * Services LIKE %X%. Null comes back when every group is empty.
     */
    private WhereCondition getWhereConditionForCurrentFilter(DaoSession session, StationType stationType) {
        WhereCondition where = null;
        WhereCondition brandCondition;
        WhereCondition serviceCondition;
        WhereCondition fuelCondition;
        WhereCondition fuelStCondition;
        // This builder only combines the conditions. getStations then runs them on its own query
        // builders.
        QueryBuilder<Station> qb = session.getStationDao().queryBuilder();
        brandCondition = buildOrWhereCondition(FilterManager.getInstance().getFilter(stationType).getBrandFilterList(),
                StationDao.Properties.Brands, qb);
        serviceCondition = buildAndWhereCondition(
                FilterManager.getInstance().getFilter(stationType).getServiceFilterList(),
                StationDao.Properties.Services, qb);
        fuelCondition = buildOrWhereCondition(FilterManager.getInstance().getFilter(stationType).getFuelFilterList(),
                StationDao.Properties.Fuels, qb);
        fuelStCondition = buildOrWhereCondition(
                FilterManager.getInstance().getFilter(stationType).getFuelStationTypeFilterList(),
                StationDao.Properties.FuelStationType, qb);

        for (WhereCondition item : new WhereCondition[]{brandCondition, serviceCondition, fuelCondition,
                fuelStCondition}) {
            if (item != null) {
                if (where == null) {
                    where = item;
                } else {
                    where = qb.and(where, item);
                }
            }
        }
        return where;
    }

    /**
     * Any one item may appear in the column, as a substring match. SQL LIKE treats % and _ inside
     * an item as wildcards. An empty array returns null, so the group adds no condition.
     */
    private WhereCondition buildOrWhereCondition(String[] list, Property property, QueryBuilder<Station> queryBuilder) {
        WhereCondition where = null;
        if (list.length > 0) {
            for (String item : list) {
                if (where == null) {
                    where = property.like("%" + item + "%");
                } else {
                    where = queryBuilder.or(where, property.like("%" + item + "%"));
                }
            }
        }
        return where;
    }

    /**
     * Same substring match as the OR variant, but every item must appear in the column. An empty
     * array returns null.
     */
    private WhereCondition buildAndWhereCondition(String[] list, Property property,
                                                  QueryBuilder<Station> queryBuilder) {
        WhereCondition where = null;
        if (list.length > 0) {
            for (String item : list) {
                if (where == null) {
                    where = property.like("%" + item + "%");
                } else {
                    where = queryBuilder.and(where, property.like("%" + item + "%"));
                }
            }
        }
        return where;

    }

    /**
     * computeDistanceBetween gives meters along the earth's surface. With rad 5000, a station 4999
     * m away is kept and one exactly 5000 m away is dropped.
     */
    private ArrayList<Station> filterRadius(List<Station> stations, LatLng center, int rad) {
        ArrayList<Station> temp = new ArrayList<>();
        for (Station station : stations) {
            double distance = SphericalUtil.computeDistanceBetween(center,
                    new LatLng(station.getLatitude(), station.getLongitude()));
            if (distance < rad) {
                temp.add(station);
            }
        }
        return temp;
    }

    /**
     * Queues the listener, sends one asynchronous price request and retries the same request up to
     * two more times on failure. The outcome is stored in mPricesForStationInRadius and delivered
     * to every queued listener and every registered new-price listener.
     */
    private void getPricesForFuelStationsInRadius(final Activity context, final String stations,
                                                  final PriceDataReadyCallback priceChangeListener,
                                                  final int tries) {
        StationsWebservice stationsWebService = WebserviceFactory.createService(StationsWebservice.class);

        // The listener is queued before the request, so it is flushed together with any caller
        // that getPricesForCurrentStations queued in the meantime. A null listener is queued too,
        // and the loops below skip it.
        mPriceDataReadyCallbacks.add(priceChangeListener);

        stationsWebService.getPrices(stations, SettingsManager.getInstance().getPriceAge(),
                SettingsManager.getInstance().getCurrency(),
                true, "API_USER_PLACEHOLDER", "API_KEY_PLACEHOLDER", new Callback<ArrayList<FuelStationPrice>>() {
                    @Override
                    public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {
                        // Only the API category is lowercased, so the stored fuel type has to be
                        // lowercase for any price to match.
                        String category = SettingsManager.getInstance().getFuelType();
                        // The shared vector is emptied before the refill, so a listener reading it
                        // during the loop may see a partial list.
                        mPricesForStationInRadius.clear();
                        Date now = new Date();
                        for (FuelStationPrice price : fuelStationPrices) {
                            // checkFuelStationPrice changes the price object itself. Prices older
                            // than the allowed age stay in the list with net and gross set to
                            // zero.
                            FuelStationPrice checkedPrice = checkFuelStationPrice(now, price,
                                    SettingsManager.getInstance().getPriceAge());

                            if (checkedPrice.getCategory().toLowerCase().equals(category)) {
                                // Each price costs one database lookup, with the fuel station
                                // suffix added when the id has none. Prices for stations missing
                                // from the database are dropped.
                                Station station = DataManager.getInstance().getStationById(context,
                                        checkedPrice.getStationId().trim(), StationType.FUEL_STATION);
                                if (station != null) {
                                    // The settings choose whether the gross or the net value is
                                    // shown. The id is trimmed the same way as for the lookup.
                                    mPricesForStationInRadius.add(new StationPrice(
                                            checkedPrice.getStationId().trim(),
                                            SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS ?
                                                    checkedPrice.getPriceGross() :
                                                    checkedPrice.getPriceNet(), 0,
                                            checkedPrice.getUnit(), checkedPrice.getCurrency(), station));
                                }
                            }
                        }
                        // Set before the listeners are notified, so a getPricesForCurrentStations
                        // call made during delivery gets the new prices at once instead of being
                        // queued.
                        mPricesReady = true;
                        // Each queued listener is posted to the UI thread and gets the shared
                        // vector.
                        for (final PriceDataReadyCallback listener : mPriceDataReadyCallbacks) {
                            if (listener != null) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPriceDataReady(mPricesForStationInRadius);
                                    }
                                });
                            }
                        }
                        for (final Iterator<NewPriceReadyCallback> iterator = mNewPriceReadyCallbacks.iterator(); iterator.hasNext(); ) {
                            final NewPriceReadyCallback listener = iterator.next();
                            if (listener != null) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A true return unregisters this listener from the shared
                                        // list.
                                        if (listener.onNewPriceReady(mPricesForStationInRadius)) {
                                            iterator.remove();
                                        }
                                    }
                                });
                            }
                        }
                        // The queue is emptied right after posting. The posted Runnables already
                        // hold their listeners, and each queued listener gets exactly one
                        // delivery.
                        mPriceDataReadyCallbacks.clear();
                        TrackingHelper.trackCategory(context, "Preise abgerufen");
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // Failures with tries 0 and 1 resend the same request. Only the third
                        // failure reaches the listeners. The resend queues the listener again, so
                        // it is taken out first.
                        if (tries < 2) {
                            // Tries 0 and 1 take this branch. The third failure, with tries 2,
                            // goes to the else branch.
                            mPriceDataReadyCallbacks.remove(priceChangeListener);
                            getPricesForFuelStationsInRadius(context, stations, priceChangeListener, tries + 1);
                        } else {
                            LogHelper.e(TAG, "Prices error: ", error);
                            // Only a final failure with status 500 notifies new-price listeners,
                            // with a fresh empty vector. A true return still unregisters them.
                            // Other failures skip them.
                            if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
                                for (final Iterator<NewPriceReadyCallback> iterator = mNewPriceReadyCallbacks.iterator(); iterator.hasNext(); ) {
                                    final NewPriceReadyCallback listener = iterator.next();
                                    if (listener != null) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener.onNewPriceReady(new Vector<StationPrice>())) {
                                                    iterator.remove();
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            // Every queued listener receives the RetrofitError, which is a
                            // RuntimeException, on the UI thread. The queue is then emptied, and
                            // mPricesReady stays false.
                            for (final PriceDataReadyCallback listener : mPriceDataReadyCallbacks) {
                                if (listener != null) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPriceDataError(error);
                                        }
                                    });
                                }
                            }
                            mPriceDataReadyCallbacks.clear();
                        }
                    }
                });
    }

    /**
     * Makes a single request for the stations of the last getStations run. It does not retry, does
     * not use the queue or mPricesReady, and does not notify new-price listeners. It does
     * overwrite the shared price vector.
     */
    public void reloadPricesForFuelStationsInRadius(final Activity context, final PriceDataReadyCallback priceChangeListener) {

        StringBuilder stations = new StringBuilder();
        stations.append(",");
        // The id list is built the same way as in getStations: ids "12_0" and "34" give ",12,34,".
        for (Station station : mStationsInCurrentRadius) {
            stations.append(station.getStationId().matches(PATTERN_ID_TYPE) ? station.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "") : station.getStationId());
            stations.append(",");
        }

        StationsWebservice stationsWebService = WebserviceFactory.createService(StationsWebservice.class);

        stationsWebService.getPrices(stations.toString(), SettingsManager.getInstance().getPriceAge(),
                SettingsManager.getInstance().getCurrency(),
                true, "API_USER_PLACEHOLDER", "API_KEY_PLACEHOLDER", new Callback<ArrayList<FuelStationPrice>>() {
                    @Override
                    public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {
                        String category = SettingsManager.getInstance().getFuelType();
                        // The vector is cleared in place, so listeners that got it from the radius
                        // fetch see these reloaded prices.
                        mPricesForStationInRadius.clear();
                        Date now = new Date();
                        for (FuelStationPrice price : fuelStationPrices) {
                            FuelStationPrice checkedPrice = checkFuelStationPrice(now, price,
                                    SettingsManager.getInstance().getPriceAge());
                            if (checkedPrice.getCategory().toLowerCase().equals(category)) {
                                Station station = DataManager.getInstance().getStationById(context,
                                        checkedPrice.getStationId().trim(), StationType.FUEL_STATION);
                                if (station != null) {
                                    mPricesForStationInRadius.add(new StationPrice(
                                            checkedPrice.getStationId().trim(),
                                            SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS ?
                                                    checkedPrice.getPriceGross() :
                                                    checkedPrice.getPriceNet(), 0,
                                            checkedPrice.getUnit(), checkedPrice.getCurrency(), station));
                                }
                            }
                        }
                        // Only the listener passed in is told, on the UI thread. A null listener
                        // gets neither the result nor the error.
                        if (priceChangeListener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    priceChangeListener.onPriceDataReady(mPricesForStationInRadius);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        if (priceChangeListener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    priceChangeListener.onPriceDataError(error);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches prices for an arbitrary favorites list into a new vector. The radius state and all
     * registered listeners stay untouched, and there is no retry.
     */
    public void loadPricesForStations(final Activity context, List<FavoriteStation> stations,
                                      final PriceDataReadyCallback priceChangeListener) {

        StringBuilder station = new StringBuilder();
        station.append(",");
        for (FavoriteStation item : stations) {
            // The id list has the same leading and trailing commas and the same suffix stripping
            // as the radius requests.
            station.append(item.getStationId().matches(PATTERN_ID_TYPE) ? item.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "") : item.getStationId());
            station.append(",");
        }

        StationsWebservice stationsWebService = WebserviceFactory.createService(StationsWebservice.class);

        stationsWebService.getPrices(station.toString(), SettingsManager.getInstance().getPriceAge(),
                SettingsManager.getInstance().getCurrency(),
                true, "API_USER_PLACEHOLDER", "API_KEY_PLACEHOLDER", new Callback<ArrayList<FuelStationPrice>>() {
                    @Override
                    public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {
                        String category = SettingsManager.getInstance().getFuelType();
                        // A new vector per call keeps these prices apart from
                        // mPricesForStationInRadius.
                        final Vector<StationPrice> priceList = new Vector<>();
                        Date now = new Date();
                        for (FuelStationPrice price : fuelStationPrices) {
                            FuelStationPrice checkedPrice = checkFuelStationPrice(now, price,
                                    SettingsManager.getInstance().getPriceAge());
                            if (checkedPrice.getCategory().toLowerCase().equals(category)) {
                                // The lookup still needs the station in the database. Prices for
                                // favorites whose station has been removed are dropped.
                                Station station = DataManager.getInstance().getStationById(context,
                                        checkedPrice.getStationId().trim(), StationType.FUEL_STATION);
                                if (station != null) {
                                    priceList.add(new StationPrice(
                                            checkedPrice.getStationId().trim(),
                                            SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS ?
                                                    checkedPrice.getPriceGross() :
                                                    checkedPrice.getPriceNet(), 0,
                                            checkedPrice.getUnit(), checkedPrice.getCurrency(), station));
                                }
                            }
                        }
                        if (priceChangeListener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    priceChangeListener.onPriceDataReady(priceList);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        if (priceChangeListener != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    priceChangeListener.onPriceDataError(error);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Runs on a new thread. insertOrReplace keyed by newsId means marking the same news twice
     * leaves a single row. The callback runs on that background thread.
     */
    public void markNewsAsRead(Context context, final long newsId,@Nullable final SimpleCallback callback) {
        new Thread() {
            @Override
            public void run() {
                NewsHistory newsHistory = new NewsHistory();
                newsHistory.setId(newsId);

                ((DKVApplication) context.getApplicationContext()).getDaoSession().getNewsHistoryDao()
                        .insertOrReplace(newsHistory);
                if(callback != null){
                    callback.finished();
                }
            }
        }.start();
    }

    /**
     * True once markNewsAsRead has stored this id.
     */
    public boolean isNewsRead(Context context, long newsId) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getNewsHistoryDao()
                .queryBuilder().where(NewsHistoryDao.Properties.Id.eq(newsId)).count() > 0;
    }

    // prices older than the allowed age in days are reset to zero
    private static FuelStationPrice checkFuelStationPrice(Date date, FuelStationPrice price, int age) {

        // A price without a timestamp is returned unchanged. With age 3, a difference of 4 days
        // zeroes both prices, while exactly 3 days keeps them because the test is strictly
        // greater. The passed object itself is changed and returned.
        if (price.getTimeStamp() != null) {
            Date from = DateHelper.formatApiStringToDate(price.getTimeStamp());
            int days = DateHelper.getDifferenceInDays(from, date);
            if (days > age) {
                price.setPriceNet(0);
                price.setPriceGross(0);
            }
        }
        return price;
    }

    /**
     * Exact name match. Returns null when no filter has this name.
     */
    public Filter getFilter(Context context, String name) {
        return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFilterDao().queryBuilder()
                .where(FilterDao.Properties.Name.eq(name)).unique();
    }
}
