package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Master of DAO (schema version 1): creates and drops the tables of every DAO that DaoSession
 * registers, and opens sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MsgBeanDao.createTable(db, ifNotExists);
        MsgBeanGroupDao.createTable(db, ifNotExists);
        PupilInfoDao.createTable(db, ifNotExists);
        GuardianDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        EleFenceDao.createTable(db, ifNotExists);
        TrackDao.createTable(db, ifNotExists);
        ScheduleDao.createTable(db, ifNotExists);
        PushMsgDao.createTable(db, ifNotExists);
        RecordingDao.createTable(db, ifNotExists);
        AlarmMsgDao.createTable(db, ifNotExists);
        HardWareIntervalDao.createTable(db, ifNotExists);
        PhotoBeanDao.createTable(db, ifNotExists);
        BatteryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MsgBeanDao.dropTable(db, ifExists);
        MsgBeanGroupDao.dropTable(db, ifExists);
        PupilInfoDao.dropTable(db, ifExists);
        GuardianDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        EleFenceDao.dropTable(db, ifExists);
        TrackDao.dropTable(db, ifExists);
        ScheduleDao.dropTable(db, ifExists);
        PushMsgDao.dropTable(db, ifExists);
        RecordingDao.dropTable(db, ifExists);
        AlarmMsgDao.dropTable(db, ifExists);
        HardWareIntervalDao.dropTable(db, ifExists);
        PhotoBeanDao.dropTable(db, ifExists);
        BatteryDao.dropTable(db, ifExists);
    }

    /**
     * Opens the database and creates every table on first use; a database of another schema
     * version is dropped and created anew, so its rows are lost.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MsgBeanDao.class);
        registerDaoClass(MsgBeanGroupDao.class);
        registerDaoClass(PupilInfoDao.class);
        registerDaoClass(GuardianDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(EleFenceDao.class);
        registerDaoClass(TrackDao.class);
        registerDaoClass(ScheduleDao.class);
        registerDaoClass(PushMsgDao.class);
        registerDaoClass(RecordingDao.class);
        registerDaoClass(AlarmMsgDao.class);
        registerDaoClass(HardWareIntervalDao.class);
        registerDaoClass(PhotoBeanDao.class);
        registerDaoClass(BatteryDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
