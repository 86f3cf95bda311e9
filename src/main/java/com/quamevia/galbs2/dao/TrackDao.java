/*
 * Persists Track location points in the SQLite table TRACK through greenDAO's AbstractDao,
 * following the same schema, bind and read pattern. The Properties ordinals, CREATE column order,
 * bind indexes (ordinal plus one) and cursor offsets must stay aligned. lat and lon are primitive
 * doubles, so they are always written and declared NOT NULL, while location and createTime are
 * nullable and stored as NULL when absent.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "TRACK".
*/
public class TrackDao extends AbstractDao<Track, Long> {

    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive double properties map to NOT NULL REAL columns.
         */
        public final static Property Lat = new Property(1, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(2, double.class, "lon", false, "LON");
        public final static Property Location = new Property(3, String.class, "location", false, "LOCATION");
        /**
         * createTime is kept in an INTEGER column as epoch milliseconds.
         */
        public final static Property CreateTime = new Property(4, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }


    public TrackDao(DaoConfig config) {
        super(config);
    }
    
    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TRACK' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LAT' REAL NOT NULL ," + // 1: lat
                "'LON' REAL NOT NULL ," + // 2: lon
                "'LOCATION' TEXT," + // 3: location
                "'CREATE_TIME' INTEGER);"); // 4: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Track entity) {
        // Clears earlier bindings so that a null location or createTime is stored as NULL and not
        // as the value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Coordinates are bound without a null check because the getters return primitives.
        stmt.bindDouble(2, entity.getLat());
        stmt.bindDouble(3, entity.getLon());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(4, location);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stores createTime.getTime(), the millisecond value, which readEntity turns back into
            // a Date.
            stmt.bindLong(5, createTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Track entity) {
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
    
    /** @inheritdoc */
    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // lat and lon are read without an isNull check because their columns are NOT NULL.
        Track entity = new Track(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // lat
            cursor.getDouble(offset + 2), // lon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // location
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLat(cursor.getDouble(offset + 1));
        entity.setLon(cursor.getDouble(offset + 2));
        entity.setLocation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Track entity, long rowId) {
        // Copies the new rowid into the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset is read to get the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
