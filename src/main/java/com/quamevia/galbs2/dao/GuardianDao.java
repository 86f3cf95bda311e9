/*
 * Maps Guardian objects to the GUARDIAN SQLite table through greenDAO's AbstractDao, with _id as
 * the Long key. Properties, createTable, bindValues and readEntity share one column order:
 * parameters bind at ordinal plus one, and cursor reads use offset plus ordinal. Only isMain is
 * required; the four text columns accept NULL both ways. An insert's row id is copied back into
 * the entity.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "GUARDIAN".
*/
public class GuardianDao extends AbstractDao<Guardian, Long> {

    public static final String TABLENAME = "GUARDIAN";

    /**
     * Properties of entity Guardian.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column names here must match the createTable text exactly; NickName maps to NICKNAME,
         * with no underscore, unlike HEAD_URL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICKNAME");
        public final static Property IsMain = new Property(3, boolean.class, "isMain", false, "IS_MAIN");
        public final static Property HeadUrl = new Property(4, String.class, "headUrl", false, "HEAD_URL");
        public final static Property Cornet = new Property(5, String.class, "cornet", false, "CORNET");
    }


    public GuardianDao(DaoConfig config) {
        super(config);
    }
    
    public GuardianDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes the statement fail if GUARDIAN already exists; IF NOT EXISTS
        // turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GUARDIAN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PHONE' TEXT," + // 1: phone
                "'NICKNAME' TEXT," + // 2: nickName
                "'IS_MAIN' INTEGER NOT NULL," + // 3: isMain
                "'HEAD_URL' TEXT ," + // 4: headUrl
                "'CORNET' TEXT );"); // 5: cornet
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUARDIAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Guardian entity) {
        // Clearing first matters because any null string field is skipped rather than bound;
        // without the reset, a reused statement would carry the previous guardian's value into
        // that column.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        // isMain is written as 1 or 0 at index 4, one above its ordinal 3, and readEntity reads
        // any nonzero value back as true.
        stmt.bindLong(4, entity.getIsMain()? 1l: 0l);
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(5, headUrl);
        }
 
        String cornet = entity.getCornet();
        if (cornet != null) {
            stmt.bindString(6, cornet);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Guardian entity) {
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
    public Guardian readEntity(Cursor cursor, int offset) {
        // Arguments follow the six-parameter Guardian constructor order; with offset 0, cursor
        // columns 0 to 5 feed id, phone, nickName, isMain, headUrl and cornet.
        Guardian entity = new Guardian( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.getShort(offset + 3) != 0, // isMain
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // cornet
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Guardian entity, int offset) {
        // Overwrites every field of the given instance, so a NULL column clears a value the object
        // held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsMain(cursor.getShort(offset + 3) != 0);
        entity.setHeadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCornet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Guardian entity, long rowId) {
        // Sets the generated row id on the entity, so the same object can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
}
