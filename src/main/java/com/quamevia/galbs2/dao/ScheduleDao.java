/*
 * Maps Schedule entities to and from the SQLite table SCHEDULE through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity into a prepared
 * statement for insert or update. The two readEntity methods either build a new entity from a
 * cursor row or refill an existing one. Column order must stay the same in Properties, the CREATE
 * statement, bindValues and readEntity, with each bind index equal to the property ordinal plus
 * one. Nullable wrapper fields are stored as SQL NULL by leaving their parameter unbound, and
 * IS_PUSH is the only NOT NULL column.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "SCHEDULE".
*/
public class ScheduleDao extends AbstractDao<Schedule, Long> {

    public static final String TABLENAME = "SCHEDULE";

    /**
     * Properties of entity Schedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset; true marks this as
         * the primary key, and the field is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OperationType = new Property(1, Integer.class, "operationType", false, "OPERATION_TYPE");
        public final static Property TitleOld = new Property(2, String.class, "titleOld", false, "TITLE_OLD");
        public final static Property TitleNew = new Property(3, String.class, "titleNew", false, "TITLE_NEW");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        /**
         * A Date is stored in the INTEGER column TIME as epoch milliseconds.
         */
        public final static Property Time = new Property(5, java.util.Date.class, "time", false, "TIME");
        public final static Property Cycle = new Property(6, Integer.class, "cycle", false, "CYCLE");
        public final static Property IsPush = new Property(7, boolean.class, "isPush", false, "IS_PUSH");
    }


    public ScheduleDao(DaoConfig config) {
        super(config);
    }
    
    public ScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true the statement does nothing on a database that already has
        // the table, so it can run on every open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SCHEDULE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OPERATION_TYPE' INTEGER," + // 1: operationType
                "'TITLE_OLD' TEXT," + // 2: titleOld
                "'TITLE_NEW' TEXT," + // 3: titleNew
                "'TYPE' INTEGER," + // 4: type
                "'TIME' INTEGER," + // 5: time
                "'CYCLE' INTEGER," + // 6: cycle
                "'IS_PUSH' INTEGER NOT NULL );"); // 7: isPush
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHEDULE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Schedule entity) {
        // The statement is reused across entities, so old bindings must be cleared; otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, and SQLite then assigns a new rowid to the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(2, operationType);
        }
 
        String titleOld = entity.getTitleOld();
        if (titleOld != null) {
            stmt.bindString(3, titleOld);
        }
 
        String titleNew = entity.getTitleNew();
        if (titleNew != null) {
            stmt.bindString(4, titleNew);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            // Only the millisecond value is stored, so a time one second after the epoch is
            // written as 1000.
            stmt.bindLong(6, time.getTime());
        }
 
        Integer cycle = entity.getCycle();
        if (cycle != null) {
            stmt.bindLong(7, cycle);
        }
        // isPush is a primitive boolean, so it is always bound as 1 for true and 0 for false,
        // which satisfies the NOT NULL constraint.
        stmt.bindLong(8, entity.getIsPush() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Schedule entity) {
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
    public Schedule readEntity(Cursor cursor, int offset) {
        // offset is the column index where this entity's columns begin in the row. Each nullable
        // column is checked with isNull first so that SQL NULL becomes Java null rather than a
        // numeric default.
        Schedule entity = new Schedule(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // operationType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // titleOld
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // titleNew
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // time
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // cycle
            cursor.getShort(offset + 7) != 0 // isPush
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Schedule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOperationType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitleOld(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitleNew(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setCycle(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIsPush(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Schedule entity, long rowId) {
        // Writes the generated rowid back into the entity, so later update or delete calls by key
        // reach the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
