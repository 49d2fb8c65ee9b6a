/*
 * Maps NewsHistory to a one-column table whose only content is the integer key, so the presence of
 * a row is the whole record. Writes bind just that key and reads set just that key, through the
 * same greenDAO hooks as the other DAOs.
 */
package com.syvilia.mobileappkit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NEWS_HISTORY".
 * The id is the news headline's hash, so it is set by the caller, not generated.
*/
public class NewsHistoryDao extends AbstractDao<NewsHistory, Long> {

    public static final String TABLENAME = "NEWS_HISTORY";

    /**
     * Properties of entity NewsHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public NewsHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public NewsHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike FILTER and SEARCH, this key column has no AUTOINCREMENT. A plain insert of an id
        // that already exists fails on the primary key, while insertOrReplace overwrites the row.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_HISTORY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewsHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // If the id is null, parameter 1 stays NULL and SQLite picks a row id itself. This is
            // the only case in which updateKeyAfterInsert changes the object's value.
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsHistory readEntity(Cursor cursor, int offset) {
        NewsHistory entity = new NewsHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsHistory entity, long rowId) {
        // For a supplied id the row id equals it: id 42 gives rowId 42. This set therefore only
        // has an effect when the id was null.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // An update rewrites the row with the same single value, so it changes nothing but is
        // allowed.
        return true;
    }
    
}
