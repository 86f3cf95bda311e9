package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quamevia.galbs2.request.ProtocolConstants.Command;

/**
 * DAO for table "PUSH_MSG".
*/
public class PushMsgDao extends AbstractDao<PushMsg, Long> {

    public static final String TABLENAME = "PUSH_MSG";

    public PushMsgDao(DaoConfig config) {
        super(config);
    }
    
    public PushMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUSH_MSG' (" +
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'MSG_ID' INTEGER NOT NULL," + // 1: msgId
                "'OPERATION' TEXT," + // 2: operation
                "'REQ_ID' INTEGER," + // 3: reqId
                "'IS_PROECSSED' INTEGER NOT NULL );"); // 4: isProecssed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_MSG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgId());
 
        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(3, operation);
        }
 
        // The command is stored as its code and read back through Command.fromCode.
        Command reqId = entity.getReqId();
        if (reqId != null) {
            stmt.bindLong(4, reqId.getCode());
        }
        stmt.bindLong(5, entity.getIsProecssed() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PushMsg readEntity(Cursor cursor, int offset) {
        PushMsg entity = new PushMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // msgId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // operation
            cursor.isNull(offset + 3) ? null : Command.fromCode(cursor.getInt(offset + 3)), // reqId
            cursor.getShort(offset + 4) != 0 // isProecssed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.getInt(offset + 1));
        entity.setOperation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReqId(cursor.isNull(offset + 3) ? null : Command.fromCode(cursor.getInt(offset + 3)));
        entity.setIsProecssed(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(PushMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PushMsg entity) {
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
    
    /** Properties of entity PushMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, int.class, "msgId", false, "MSG_ID");
        public final static Property Operation = new Property(2, String.class, "operation", false, "OPERATION");
        public final static Property ReqId = new Property(3, Integer.class, "reqId", false, "REQ_ID");
        public final static Property IsProecssed = new Property(4, boolean.class, "isProecssed", false, "IS_PROECSSED");
    }

}
