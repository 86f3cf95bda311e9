package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "MSG_BEAN_GROUP".
*/
public class MsgBeanGroupDao extends AbstractDao<MsgBeanGroup, Long> {

    public static final String TABLENAME = "MSG_BEAN_GROUP";

    public MsgBeanGroupDao(DaoConfig config) {
        super(config);
    }
    
    public MsgBeanGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MSG_BEAN_GROUP' (" +
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'DATE' INTEGER," + // 1: date
                "'NICK_NAME' TEXT," + // 2: nickName
                "'NAME' TEXT," + // 3: name
                "'TEXT' TEXT," + // 4: text
                "'VOICE_TIME' INTEGER NOT NULL," + // 5: voiceTime
                "'VOICE_URL' TEXT," + // 6: voiceUrl
                "'VOICE_PATH' TEXT," + // 7: voicePath
                "'TALK_TYPE' INTEGER NOT NULL," + // 8: talkType
                "'MSG_TYPE' INTEGER NOT NULL," + // 9: msgType
                "'MSG_STATE' INTEGER NOT NULL," + // 10: msgState
                "'IS_READ' INTEGER NOT NULL," + // 11: isRead
                "'GROUP_ID' TEXT );"); // 12: groupID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MSG_BEAN_GROUP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MsgBeanGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
        stmt.bindLong(6, entity.getVoiceTime());
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(7, voiceUrl);
        }
 
        String voicePath = entity.getVoicePath();
        if (voicePath != null) {
            stmt.bindString(8, voicePath);
        }
        stmt.bindLong(9, entity.getTalkType());
        stmt.bindLong(10, entity.getMsgType());
        stmt.bindLong(11, entity.getMsgState());
        stmt.bindLong(12, entity.getIsRead() ? 1L: 0L);
 
        String groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindString(13, groupID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MsgBeanGroup readEntity(Cursor cursor, int offset) {
        MsgBeanGroup entity = new MsgBeanGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.getInt(offset + 5), // voiceTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voiceUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // voicePath
            cursor.getInt(offset + 8), // talkType
            cursor.getInt(offset + 9), // msgType
            cursor.getInt(offset + 10), // msgState
            cursor.getShort(offset + 11) != 0, // isRead
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // groupID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MsgBeanGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoiceTime(cursor.getInt(offset + 5));
        entity.setVoiceUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoicePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTalkType(cursor.getInt(offset + 8));
        entity.setMsgType(cursor.getInt(offset + 9));
        entity.setMsgState(cursor.getInt(offset + 10));
        entity.setIsRead(cursor.getShort(offset + 11) != 0);
        entity.setGroupID(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MsgBeanGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MsgBeanGroup entity) {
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
    
    /** Properties of entity MsgBeanGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property VoiceTime = new Property(5, int.class, "voiceTime", false, "VOICE_TIME");
        public final static Property VoiceUrl = new Property(6, String.class, "voiceUrl", false, "VOICE_URL");
        public final static Property VoicePath = new Property(7, String.class, "voicePath", false, "VOICE_PATH");
        public final static Property TalkType = new Property(8, int.class, "talkType", false, "TALK_TYPE");
        public final static Property MsgType = new Property(9, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgState = new Property(10, int.class, "msgState", false, "MSG_STATE");
        public final static Property IsRead = new Property(11, boolean.class, "isRead", false, "IS_READ");
        public final static Property GroupID = new Property(12, String.class, "groupID", false, "GROUP_ID");
    }

}
