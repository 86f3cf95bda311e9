package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "ALARM_MSG".
*/
public class AlarmMsgDao extends AbstractDao<AlarmMsg, Long> {

    public static final String TABLENAME = "ALARM_MSG";

    public AlarmMsgDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ALARM_MSG' (" +
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'DATE' INTEGER," + // 1: date
                "'MSG_ID' INTEGER NOT NULL," + // 2: msgId
                "'SENDER' TEXT," + // 3: sender
                "'RESP_MSG' TEXT," + // 4: respMsg
                "'RESP_TYPE' INTEGER NOT NULL," + // 5: respType
                "'NOTIFY_TYPE' INTEGER NOT NULL," + // 6: notifyType
                "'IS_READ' INTEGER NOT NULL );"); // 7: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALARM_MSG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AlarmMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
        stmt.bindLong(3, entity.getMsgId());
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(4, sender);
        }
 
        String respMsg = entity.getRespMsg();
        if (respMsg != null) {
            stmt.bindString(5, respMsg);
        }
        stmt.bindLong(6, entity.getRespType());
        stmt.bindLong(7, entity.getNotifyType());
        stmt.bindLong(8, entity.getIsRead() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AlarmMsg readEntity(Cursor cursor, int offset) {
        AlarmMsg entity = new AlarmMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.getInt(offset + 2), // msgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // respMsg
            cursor.getInt(offset + 5), // respType
            cursor.getInt(offset + 6), // notifyType
            cursor.getShort(offset + 7) != 0 // isRead
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlarmMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setMsgId(cursor.getInt(offset + 2));
        entity.setSender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRespMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRespType(cursor.getInt(offset + 5));
        entity.setNotifyType(cursor.getInt(offset + 6));
        entity.setIsRead(cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(AlarmMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlarmMsg entity) {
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
    
    /** Properties of entity AlarmMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property MsgId = new Property(2, int.class, "msgId", false, "MSG_ID");
        public final static Property Sender = new Property(3, String.class, "sender", false, "SENDER");
        public final static Property RespMsg = new Property(4, String.class, "respMsg", false, "RESP_MSG");
        public final static Property RespType = new Property(5, int.class, "respType", false, "RESP_TYPE");
        public final static Property NotifyType = new Property(6, int.class, "notifyType", false, "NOTIFY_TYPE");
        public final static Property IsRead = new Property(7, boolean.class, "isRead", false, "IS_READ");
    }

}
