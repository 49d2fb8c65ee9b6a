/*
 * Wires the six entity DAOs to one SQLite schema at version 1. The static helpers create or drop
 * every table by calling each DAO's own DDL, and OpenHelper runs them when Android opens the
 * database file. The constructor registers each DAO class so that newSession can pass the
 * collected configurations to a DaoSession. Tables exist before any session queries them, because
 * getWritableDatabase runs onCreate on a new file first.
 */
package com.syvilia.mobileappkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates the sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster. Raising it makes Android call
     * onUpgrade on devices that hold version 1, which wipes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        StationDao.createTable(db, ifNotExists);
        FilterDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        FavHistoryDao.createTable(db, ifNotExists);
        FavoriteStationDao.createTable(db, ifNotExists);
        NewsHistoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        StationDao.dropTable(db, ifExists);
        FilterDao.dropTable(db, ifExists);
        SearchDao.dropTable(db, ifExists);
        FavHistoryDao.dropTable(db, ifExists);
        FavoriteStationDao.dropTable(db, ifExists);
        NewsHistoryDao.dropTable(db, ifExists);
    }

    /** Creates the tables on first use; an upgrade drops and recreates them. */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No data is migrated: every table is dropped and then rebuilt empty. IF EXISTS lets a
            // partly created schema be dropped without an error.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each DAO must be registered here, or DaoSession's lookup of its configuration finds nothing.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StationDao.class);
        registerDaoClass(FilterDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(FavHistoryDao.class);
        registerDaoClass(FavoriteStationDao.class);
        registerDaoClass(NewsHistoryDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
