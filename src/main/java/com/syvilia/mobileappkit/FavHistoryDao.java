/*
 * Maps FavHistory entities to the FAV_HISTORY table for greenDAO. Properties names each column
 * with its index, createTable and dropTable manage the schema, bindValues writes an entity into an
 * insert or update statement, and the readEntity methods rebuild entities from a cursor. The key
 * is an auto-incremented Long that is copied back into the entity after insert. Column order must
 * agree in all of these places, since bind positions are index plus one and cursor reads use
 * offset plus index.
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
 * DAO for table "FAV_HISTORY".
*/
public class FavHistoryDao extends AbstractDao<FavHistory, Long> {

    public static final String TABLENAME = "FAV_HISTORY";

    /**
     * Properties of entity FavHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Indexes are column positions matching the cursor offsets below; DataLoadingService
         * queries RelatedId and Type when it deletes stations.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Time = new Property(2, Date.class, "time", false, "TIME");
        public final static Property RelatedId = new Property(3, String.class, "relatedId", false, "RELATED_ID");
    }


    public FavHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public FavHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAV_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'TIME' INTEGER," + // 2: time
                "'RELATED_ID' TEXT);"); // 3: relatedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAV_HISTORY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavHistory entity) {
        // The statement is reused between entities, so clearing first makes each null field, which
        // is left unbound, go in as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Date time = entity.getTime();
        if (time != null) {
            // Dates are stored as epoch milliseconds and read back with new Date(long).
            stmt.bindLong(3, time.getTime());
        }
 
        String relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindString(4, relatedId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavHistory readEntity(Cursor cursor, int offset) {
        FavHistory entity = new FavHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // relatedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setRelatedId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavHistory entity, long rowId) {
        // Copies SQLite's row id into the entity, so later updates and deletes of that object find
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavHistory entity) {
        if(entity != null) {
            return entity.getId();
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
