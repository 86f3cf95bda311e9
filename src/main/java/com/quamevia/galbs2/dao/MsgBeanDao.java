/*
 * Maps MsgBean objects to rows of the MSG_BEAN SQLite table for the greenDAO AbstractDao base
 * class, keyed by the Long column _id. createTable and dropTable manage the table, and bindValues
 * writes an entity into a statement. readKey and the two readEntity methods rebuild an entity from
 * a cursor row, starting at a given offset. The column order in the CREATE TABLE text, the bind
 * indexes, the cursor offsets and the Properties ordinals all match, so adding or moving a column
 * means changing each of them. MsgBean's isPlaying field has no column here, so it is never
 * stored.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class MsgBeanDao extends AbstractDao<MsgBean, Long> {

    public static final String TABLENAME = "MSG_BEAN";

    public MsgBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATE is a nullable INTEGER of milliseconds, and the text columns accept NULL. The four
        // int and boolean columns are NOT NULL because their Java fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "'MSG_BEAN' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATE' INTEGER," + // 1: date
                "'NAME' TEXT," + // 2: name
                "'TEXT' TEXT," + // 3: text
                "'VOICE_TIME' INTEGER NOT NULL ," + // 4: voiceTime
                "'VOICE_URL' TEXT," + // 5: voiceUrl
                "'VOICE_PATH' TEXT," + // 6: voicePath
                "'MSG_TYPE' INTEGER NOT NULL ," + // 7: msgType
                "'MSG_STATE' INTEGER NOT NULL ," + // 8: msgState
                "'IS_READ' INTEGER NOT NULL );"); // 9: isRead
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MSG_BEAN'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MsgBean entity) {
        // Clearing the reused statement first makes every parameter skipped below a NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // The date is stored as milliseconds from getTime, and readEntity turns it back into a
            // Date, so the value round-trips to the millisecond.
            stmt.bindLong(2, date.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getVoiceTime());
 
        String voiceUrl = entity.getVoiceUrl();
        if (voiceUrl != null) {
            stmt.bindString(6, voiceUrl);
        }
 
        String voicePath = entity.getVoicePath();
        if (voicePath != null) {
            stmt.bindString(7, voicePath);
        }
        stmt.bindLong(8, entity.getMsgType());
        stmt.bindLong(9, entity.getMsgState());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(10, entity.getIsRead() ? 1l: 0l);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public MsgBean readEntity(Cursor cursor, int offset) {
        // Uses the ten-argument MsgBean constructor, which keeps the stored date and the raw type
        // and state ints as they are; the enum-based constructor would replace the date for most
        // types.
        MsgBean entity = new MsgBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.getInt(offset + 4), // voiceTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // voiceUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voicePath
            cursor.getInt(offset + 7), // msgType
            cursor.getInt(offset + 8), // msgState
            cursor.getShort(offset + 9) != 0 // isRead
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MsgBean entity, int offset) {
        // Overwrites every persisted field of an existing instance in place, and leaves isPlaying
        // as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVoiceTime(cursor.getInt(offset + 4));
        entity.setVoiceUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVoicePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgType(cursor.getInt(offset + 7));
        entity.setMsgState(cursor.getInt(offset + 8));
        entity.setIsRead(cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(MsgBean entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity now refers to its own row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MsgBean entity) {
        // Returns null for a null entity, and also for an entity whose id has not been set by an
        // insert.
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
    
    /** Properties of entity MsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property lists the ordinal, Java type, property name, primary-key flag and column
         * name; Id alone is marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, Date.class, "date", false, "DATE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property VoiceTime = new Property(4, int.class, "voiceTime", false, "VOICE_TIME");
        public final static Property VoiceUrl = new Property(5, String.class, "voiceUrl", false, "VOICE_URL");
        public final static Property VoicePath = new Property(6, String.class, "voicePath", false, "VOICE_PATH");
        public final static Property MsgType = new Property(7, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgState = new Property(8, int.class, "msgState", false, "MSG_STATE");
        public final static Property IsRead = new Property(9, boolean.class, "isRead", false, "IS_READ");
    };

}
