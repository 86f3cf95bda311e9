package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "RECORDING".
*/
public class RecordingDao extends AbstractDao<Recording, Long> {

    public static final String TABLENAME = "RECORDING";

    public RecordingDao(DaoConfig config) {
        super(config);
    }
    
    public RecordingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RECORDING' (" +
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'MY_PHONE' TEXT," + // 2: myPhone
                "'RECORDER_PHONE' TEXT," + // 3: recorderPhone
                "'FILE_URI' TEXT," + // 4: fileUri
                "'TIME' INTEGER );"); // 5: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORDING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Recording entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String myPhone = entity.getMyPhone();
        if (myPhone != null) {
            stmt.bindString(3, myPhone);
        }
 
        String recorderPhone = entity.getRecorderPhone();
        if (recorderPhone != null) {
            stmt.bindString(4, recorderPhone);
        }
 
        String fileUri = entity.getFileUri();
        if (fileUri != null) {
            stmt.bindString(5, fileUri);
        }
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            stmt.bindLong(6, time.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Recording readEntity(Cursor cursor, int offset) {
        Recording entity = new Recording(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // myPhone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recorderPhone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUri
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Recording entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMyPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecorderPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUri(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Recording entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Recording entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity Recording.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property MyPhone = new Property(2, String.class, "myPhone", false, "MY_PHONE");
        public final static Property RecorderPhone = new Property(3, String.class, "recorderPhone", false, "RECORDER_PHONE");
        public final static Property FileUri = new Property(4, String.class, "fileUri", false, "FILE_URI");
        public final static Property Time = new Property(5, java.util.Date.class, "time", false, "TIME");
    }

}
