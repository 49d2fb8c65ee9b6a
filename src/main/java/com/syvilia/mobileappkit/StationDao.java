/*
 * Maps Station objects to the STATION table for greenDAO. Unlike the Filter, Search and
 * NewsHistory DAOs, the key is a caller-supplied String, so an insert never produces the key.
 * bindValues writes it as parameter 1, and updateKeyAfterInsert simply returns it. All seventeen
 * columns line up by position across createTable, Properties, bindValues and readEntity. Dates are
 * stored as epoch milliseconds.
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
 * DAO for table "STATION".
 * The key is the station number plus "_" and the station type.
*/
public class StationDao extends AbstractDao<Station, String> {

    public static final String TABLENAME = "STATION";

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only this property is marked as the primary key (fourth argument true). It maps to
         * STATION_ID rather than _id, so this table has no _id column.
         */
        public final static Property StationId = new Property(0, String.class, "stationId", true, "STATION_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        /**
         * Date properties map to INTEGER columns; bindValues and readEntity do the conversion.
         */
        public final static Property ValidFrom = new Property(5, Date.class, "validFrom", false, "VALID_FROM");
        public final static Property ValidTill = new Property(6, Date.class, "validTill", false, "VALID_TILL");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        public final static Property Country = new Property(8, String.class, "country", false, "COUNTRY");
        public final static Property Fax = new Property(9, String.class, "fax", false, "FAX");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Street = new Property(11, String.class, "street", false, "STREET");
        public final static Property ZipCode = new Property(12, String.class, "zipCode", false, "ZIP_CODE");
        public final static Property Fuels = new Property(13, String.class, "fuels", false, "FUELS");
        public final static Property Brands = new Property(14, String.class, "brands", false, "BRANDS");
        public final static Property Services = new Property(15, String.class, "services", false, "SERVICES");
        /**
         * The last column: ordinal 16, cursor offset+16 and bind parameter 17.
         */
        public final static Property FuelStationType = new Property(16, String.class, "fuelStationType", false, "FUEL_STATION_TYPE");
    }


    public StationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The form DaoSession calls, passing itself so that the DAO belongs to that session.
     */
    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // OpenHelper passes false on a new database. True allows the statement to run again over
        // an existing table without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STATION_ID is a TEXT primary key with NOT NULL, so every row must carry a key. The table
        // still has SQLite's hidden rowid, which is unrelated to the station key.
        db.execSQL("CREATE TABLE " + constraint + "'STATION' (" + //
                "'STATION_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: stationId
                "'NAME' TEXT," + // 1: name
                "'LATITUDE' REAL," + // 2: latitude
                "'LONGITUDE' REAL," + // 3: longitude
                "'TYPE' INTEGER," + // 4: type
                "'VALID_FROM' INTEGER," + // 5: validFrom
                "'VALID_TILL' INTEGER," + // 6: validTill
                "'CITY' TEXT," + // 7: city
                "'COUNTRY' TEXT," + // 8: country
                "'FAX' TEXT," + // 9: fax
                "'PHONE' TEXT," + // 10: phone
                "'STREET' TEXT," + // 11: street
                "'ZIP_CODE' TEXT," + // 12: zipCode
                "'FUELS' TEXT," + // 13: fuels
                "'BRANDS' TEXT," + // 14: brands
                "'SERVICES' TEXT," + // 15: services
                "'FUEL_STATION_TYPE' TEXT);"); // 16: fuelStationType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Station entity) {
        // The statement is reused and all seventeen parameters have null checks. Clearing makes an
        // unset field fall back to NULL instead of the previous station's value.
        stmt.clearBindings();
 
        String stationId = entity.getStationId();
        // A null key leaves parameter 1 as NULL, which the NOT NULL constraint on STATION_ID
        // rejects, so the insert fails.
        if (stationId != null) {
            stmt.bindString(1, stationId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // Dates become milliseconds since the epoch; for example, new Date(60000) is stored as
            // 60000. readEntity rebuilds them with new Date(long).
            stmt.bindLong(6, validFrom.getTime());
        }
 
        Date validTill = entity.getValidTill();
        if (validTill != null) {
            stmt.bindLong(7, validTill.getTime());
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(9, country);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(10, fax);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(12, street);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(13, zipCode);
        }
 
        String fuels = entity.getFuels();
        if (fuels != null) {
            stmt.bindString(14, fuels);
        }
 
        String brands = entity.getBrands();
        if (brands != null) {
            stmt.bindString(15, brands);
        }
 
        String services = entity.getServices();
        if (services != null) {
            stmt.bindString(16, services);
        }
 
        String fuelStationType = entity.getFuelStationType();
        if (fuelStationType != null) {
            stmt.bindString(17, fuelStationType);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key as text from the first column of this entity's part of the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station readEntity(Cursor cursor, int offset) {
        Station entity = new Station();
        // Creates a new instance and fills it with the three-argument form. greenDAO also calls
        // that form directly to refresh an existing object.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        entity.setStationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        // Each column is checked for NULL before reading. Otherwise getInt or getDouble would turn
        // NULL into 0, and getLong would give a date of 0 ms.
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // A stored 0 becomes new Date(0), the epoch, while NULL stays null.
        entity.setValidFrom(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setValidTill(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCountry(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFax(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStreet(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setZipCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFuels(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBrands(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setServices(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFuelStationType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Station entity, long rowId) {
        // rowId here is SQLite's hidden rowid, not the key, so it is ignored. The key the caller
        // set is already correct, and it is what the identity scope uses.
        return entity.getStationId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Station entity) {
        // A null entity yields null. Otherwise this returns the station key, which may itself be
        // null on an unsaved object.
        if(entity != null) {
            return entity.getStationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // update() finds the row by STATION_ID. Changing stationId on a loaded object and then
        // updating targets the row with the new key, if one exists, rather than renaming this one.
        return true;
    }
    
}
