/*
 * Maps FavoriteStation entities to the FAVORITE_STATION table for greenDAO, whose key is the
 * station id string rather than a generated number. Properties lists the columns with their
 * indexes, and createTable and dropTable manage the schema. bindValues fills insert and update
 * statements, and the readEntity methods rebuild entities from a cursor in the same column order.
 * DataLoadingService matches StationId against its id_type station keys when it deletes stations,
 * so a favorite goes away with its station.
 */
package com.syvilia.mobileappkit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "FAVORITE_STATION".
*/
public class FavoriteStationDao extends AbstractDao<FavoriteStation, String> {

    public static final String TABLENAME = "FAVORITE_STATION";

    /**
     * Properties of entity FavoriteStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * As the primary key, StationId allows each station at most one favorite row; a plain
         * insert of an id that already exists violates the key constraint.
         */
        public final static Property StationId = new Property(0, String.class, "stationId", true, "STATION_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property Time = new Property(3, Date.class, "time", false, "TIME");
    }


    public FavoriteStationDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATION_ID is NOT NULL, so an entity with a null id, which bindValues leaves unbound,
        // cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_STATION' (" + //
                "'STATION_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: stationId
                "'TYPE' INTEGER," + // 1: type
                "'LABEL' TEXT," + // 2: label
                "'TIME' INTEGER);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_STATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteStation entity) {
        // Clearing the reused statement keeps values from the previous entity out of the columns
        // that are left unbound here.
        stmt.clearBindings();
 
        String stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindString(1, stationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        Date time = entity.getTime();
        if (time != null) {
            // Time is stored as epoch milliseconds.
            stmt.bindLong(4, time.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteStation readEntity(Cursor cursor, int offset) {
        FavoriteStation entity = new FavoriteStation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // stationId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteStation entity, int offset) {
        entity.setStationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FavoriteStation entity, long rowId) {
        // The SQLite row id is ignored because the key is the station id supplied on the entity,
        // not one assigned on insert.
        return entity.getStationId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FavoriteStation entity) {
        if(entity != null) {
            return entity.getStationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
