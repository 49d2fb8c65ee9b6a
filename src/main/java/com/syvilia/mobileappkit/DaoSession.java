/*
 * Builds one DAO instance per entity over a shared database for a single session. The constructor
 * gives every DAO its own copy of the master's configuration and sets that copy's identity scope
 * to the requested type. It then registers the DAO against its entity class so the base session
 * can route generic entity calls. The getters return those same DAO objects for the whole life of
 * the session.
 */
package com.syvilia.mobileappkit;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity over one database, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final StationDao stationDao;
    private final FilterDao filterDao;
    private final SearchDao searchDao;
    private final FavHistoryDao favHistoryDao;
    private final FavoriteStationDao favoriteStationDao;
    private final NewsHistoryDao newsHistoryDao;

    /**
     * Called from DaoMaster.newSession. With IdentityScopeType.Session, each DAO keeps a cache of
     * loaded entities by key, so repeated loads within this session return the same object.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        stationDao = new StationDao(config(daoConfigMap, StationDao.class, type), this);
        filterDao = new FilterDao(config(daoConfigMap, FilterDao.class, type), this);
        searchDao = new SearchDao(config(daoConfigMap, SearchDao.class, type), this);
        favHistoryDao = new FavHistoryDao(config(daoConfigMap, FavHistoryDao.class, type), this);
        favoriteStationDao = new FavoriteStationDao(config(daoConfigMap, FavoriteStationDao.class, type), this);
        newsHistoryDao = new NewsHistoryDao(config(daoConfigMap, NewsHistoryDao.class, type), this);

        registerDao(Station.class, stationDao);
        registerDao(Filter.class, filterDao);
        registerDao(Search.class, searchDao);
        registerDao(FavHistory.class, favHistoryDao);
        registerDao(FavoriteStation.class, favoriteStationDao);
        registerDao(NewsHistory.class, newsHistoryDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The clone keeps identity caches separate between sessions that share one DaoMaster. A
        // DAO class missing from the map makes get return null, and the clone call then throws
        // NullPointerException.
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public FavHistoryDao getFavHistoryDao() {
        return favHistoryDao;
    }

    public FavoriteStationDao getFavoriteStationDao() {
        return favoriteStationDao;
    }

    public NewsHistoryDao getNewsHistoryDao() {
        return newsHistoryDao;
    }
}
