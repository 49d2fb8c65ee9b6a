/*
 * Maps Filter objects to the FILTER table for greenDAO. createTable and dropTable run the DDL on
 * behalf of DaoMaster. On writes, the library prepares a statement and calls bindValues, which
 * copies each field into a 1-based parameter. On reads, it calls readEntity with a cursor offset
 * at which column 0 is the id. The DDL column order, the Properties ordinals, the bind indexes and
 * the cursor offsets must all agree, so adding a field means changing all four together.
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
 * DAO for table "FILTER".
*/
public class FilterDao extends AbstractDao<Filter, Long> {

    public static final String TABLENAME = "FILTER";

    /**
     * Properties of entity Filter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the column positions in createTable and the offsets in readEntity. The id
         * maps to the _id column name that Android's CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SearchRadius = new Property(2, int.class, "searchRadius", false, "SEARCH_RADIUS");
        public final static Property LocationName = new Property(3, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property Latitude = new Property(4, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, double.class, "longitude", false, "LONGITUDE");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property IsFavorite = new Property(7, boolean.class, "isFavorite", false, "IS_FAVORITE");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch: Date.getTime on write and new
         * Date(long) on read.
         */
        public final static Property AddedToFavoritesDate = new Property(8, Date.class, "addedToFavoritesDate", false, "ADDED_TO_FAVORITES_DATE");
        public final static Property ServiceFilterArray = new Property(9, String.class, "serviceFilterArray", false, "SERVICE_FILTER_ARRAY");
        public final static Property FuelFilterArray = new Property(10, String.class, "fuelFilterArray", false, "FUEL_FILTER_ARRAY");
        public final static Property BrandFilterArray = new Property(11, String.class, "brandFilterArray", false, "BRAND_FILTER_ARRAY");
        public final static Property FuelStationTypeFilterArray = new Property(12, String.class, "fuelStationTypeFilterArray", false, "FUEL_STATION_TYPE_FILTER_ARRAY");
    }


    public FilterDao(DaoConfig config) {
        super(config);
    }
    
    public FilterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, as OpenHelper.onCreate passes, SQLite fails if the table already exists.
        // With true, an existing table is left untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. Primitive fields get
        // NOT NULL columns; nullable fields do not.
        db.execSQL("CREATE TABLE " + constraint + "'FILTER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SEARCH_RADIUS' INTEGER NOT NULL ," + // 2: searchRadius
                "'LOCATION_NAME' TEXT," + // 3: locationName
                "'LATITUDE' REAL NOT NULL ," + // 4: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 5: longitude
                "'TYPE' INTEGER NOT NULL ," + // 6: type
                "'IS_FAVORITE' INTEGER NOT NULL ," + // 7: isFavorite
                "'ADDED_TO_FAVORITES_DATE' INTEGER," + // 8: addedToFavoritesDate
                "'SERVICE_FILTER_ARRAY' TEXT," + // 9: serviceFilterArray
                "'FUEL_FILTER_ARRAY' TEXT," + // 10: fuelFilterArray
                "'BRAND_FILTER_ARRAY' TEXT," + // 11: brandFilterArray
                "'FUEL_STATION_TYPE_FILTER_ARRAY' TEXT);"); // 12: fuelStationTypeFilterArray
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILTER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Filter entity) {
        // greenDAO reuses the prepared statement, and a null field below skips its bind. Without
        // this clear, the previous entity's value would stay bound in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getSearchRadius());
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(4, locationName);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
        stmt.bindLong(7, entity.getType());
        // Booleans are written as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(8, entity.getIsFavorite() ? 1L: 0L);
 
        Date addedToFavoritesDate = entity.getAddedToFavoritesDate();
        if (addedToFavoritesDate != null) {
            stmt.bindLong(9, addedToFavoritesDate.getTime());
        }
 
        String serviceFilterArray = entity.getServiceFilterArray();
        if (serviceFilterArray != null) {
            stmt.bindString(10, serviceFilterArray);
        }
 
        String fuelFilterArray = entity.getFuelFilterArray();
        if (fuelFilterArray != null) {
            stmt.bindString(11, fuelFilterArray);
        }
 
        String brandFilterArray = entity.getBrandFilterArray();
        if (brandFilterArray != null) {
            stmt.bindString(12, brandFilterArray);
        }
 
        String fuelStationTypeFilterArray = entity.getFuelStationTypeFilterArray();
        if (fuelStationTypeFilterArray != null) {
            stmt.bindString(13, fuelStationTypeFilterArray);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. The offset lets the same code read a row
        // in which the Filter columns do not start at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Filter readEntity(Cursor cursor, int offset) {
        Filter entity = new Filter();
        // Delegates to the three-argument form, so filling a new object and refreshing an existing
        // one share a single column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Filter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Primitive fields are read without a null check because their columns are NOT NULL. A
        // NULL read here would come back as 0.
        entity.setSearchRadius(cursor.getInt(offset + 2));
        entity.setLocationName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.getDouble(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        // getShort(...) != 0 turns the stored 1 into true and 0 into false.
        entity.setIsFavorite(cursor.getShort(offset + 7) != 0);
        entity.setAddedToFavoritesDate(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setServiceFilterArray(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFuelFilterArray(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBrandFilterArray(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFuelStationTypeFilterArray(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Filter entity, long rowId) {
        // After an insert, greenDAO passes SQLite's row id, which equals _id for this INTEGER
        // PRIMARY KEY column. Setting it keeps the object and the row in step, so later update and
        // delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Filter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update() rewrite an existing row by its key.
        return true;
    }
    
}
