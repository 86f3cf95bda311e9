/*
 * Maps EleFence objects to rows of the ELE_FENCE SQLite table for greenDAO's AbstractDao, keyed by
 * the _id column. Properties fixes each field's ordinal, and createTable lays the columns out in
 * that same order. bindValues fills insert parameters at ordinal plus one, and both readEntity
 * forms read cursor columns at offset plus ordinal, so the four must change together. The boolean
 * isPush travels as 1 or 0. After an insert, the new row id is written back into the entity.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "ELE_FENCE".
*/
public class EleFenceDao extends AbstractDao<EleFence, Long> {

    public static final String TABLENAME = "ELE_FENCE";

    /**
     * Properties of entity EleFence.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the last is the exact column name used in
         * createTable; only Id is marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Lat = new Property(2, double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(3, double.class, "lon", false, "LON");
        public final static Property Radius = new Property(4, int.class, "radius", false, "RADIUS");
        public final static Property AlertTime = new Property(5, int.class, "alertTime", false, "ALERT_TIME");
        public final static Property AlertType = new Property(6, int.class, "alertType", false, "ALERT_TYPE");
        public final static Property FenceType = new Property(7, int.class, "fenceType", false, "FENCE_TYPE");
        public final static Property IsPush = new Property(8, boolean.class, "isPush", false, "IS_PUSH");
    }


    public EleFenceDao(DaoConfig config) {
        super(config);
    }
    
    public EleFenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ELE_FENCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'LAT' REAL NOT NULL ," + // 2: lat
                "'LON' REAL NOT NULL ," + // 3: lon
                "'RADIUS' INTEGER NOT NULL ," + // 4: radius
                "'ALERT_TIME' INTEGER NOT NULL ," + // 5: alertTime
                "'ALERT_TYPE' INTEGER NOT NULL ," + // 6: alertType
                "'FENCE_TYPE' INTEGER NOT NULL ," + // 7: fenceType
                "'IS_PUSH' INTEGER NOT NULL );"); // 8: isPush
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ELE_FENCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EleFence entity) {
        // Bindings are cleared first because the statement may be reused. A null id or title then
        // stays unbound and is stored as NULL, and a NULL for the INTEGER PRIMARY KEY lets SQLite
        // pick the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindDouble(3, entity.getLat());
        stmt.bindDouble(4, entity.getLon());
        // Parameter indexes are 1-based, one above the property ordinal: Radius has ordinal 4 and
        // binds at 5.
        stmt.bindLong(5, entity.getRadius());
        stmt.bindLong(6, entity.getAlertTime());
        stmt.bindLong(7, entity.getAlertType());
        stmt.bindLong(8, entity.getFenceType());
        // Stored as 1 or 0 because SQLite has no boolean type; readEntity treats any nonzero value
        // as true.
        stmt.bindLong(9, entity.getIsPush() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EleFence entity) {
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
    public EleFence readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so with offset 3
        // the title is read from column 4. The nullable id and title are checked with isNull,
        // while NOT NULL columns are read directly.
        EleFence entity = new EleFence( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.getDouble(offset + 2), // lat
            cursor.getDouble(offset + 3), // lon
            cursor.getInt(offset + 4), // radius
            cursor.getInt(offset + 5), // alertTime
            cursor.getInt(offset + 6), // alertType
            cursor.getInt(offset + 7), // fenceType
            cursor.getShort(offset + 8) != 0 // isPush
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EleFence entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // form above; every field is overwritten, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.getDouble(offset + 2));
        entity.setLon(cursor.getDouble(offset + 3));
        entity.setRadius(cursor.getInt(offset + 4));
        entity.setAlertTime(cursor.getInt(offset + 5));
        entity.setAlertType(cursor.getInt(offset + 6));
        entity.setFenceType(cursor.getInt(offset + 7));
        entity.setIsPush(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EleFence entity, long rowId) {
        // Copies SQLite's row id into the entity so a later update or delete of the same object
        // targets the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
}
