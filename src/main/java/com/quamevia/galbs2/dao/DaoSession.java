package com.quamevia.galbs2.dao;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.*/
public class DaoSession extends c_2 {

    /**
     * Each config comes from the map passed to the constructor and is assigned once here, so every
     * DAO below gets its own config object.
     */
    private final a_2 msgBeanDaoConfig;
    private final a_2 msgBeanGroupDaoConfig;
    private final a_2 pupilInfoDaoConfig;
    private final a_2 guardianDaoConfig;
    private final a_2 contactDaoConfig;
    private final a_2 eleFenceDaoConfig;
    private final a_2 trackDaoConfig;
    private final a_2 scheduleDaoConfig;
    private final a_2 pushMsgDaoConfig;
    private final a_2 recordingDaoConfig;
    private final a_2 alarmMsgDaoConfig;
    private final a_2 hardWareIntervalDaoConfig;
    private final a_2 photoBeanDaoConfig;
    private final a_2 batteryDaoConfig;

    private final MsgBeanDao msgBeanDao;
    private final MsgBeanGroupDao msgBeanGroupDao;
    private final PupilInfoDao pupilInfoDao;
    private final GuardianDao guardianDao;
    private final ContactDao contactDao;
    private final EleFenceDao eleFenceDao;
    private final TrackDao trackDao;
    private final ScheduleDao scheduleDao;
    private final PushMsgDao pushMsgDao;
    private final RecordingDao recordingDao;
    private final AlarmMsgDao alarmMsgDao;
    private final HardWareIntervalDao hardWareIntervalDao;
    private final PhotoBeanDao photoBeanDao;
    private final BatteryDao batteryDao;

    /**
     * The map must hold an entry for each of the fourteen DAO classes below; a missing entry makes
     * that get return null and the constructor throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d identityScopeType, Map<Class<? extends a.a.a.a_2<?, ?>>,
            a_2> daoConfigMap) {
        super(db);

        // The result of a() on the map entry is what gets stored and configured, so the same
        // identityScopeType is applied to each of the fourteen configs.
        msgBeanDaoConfig = daoConfigMap.get(MsgBeanDao.class).a();
        msgBeanDaoConfig.a(identityScopeType);

        msgBeanGroupDaoConfig = daoConfigMap.get(MsgBeanGroupDao.class).a();
        msgBeanGroupDaoConfig.a(identityScopeType);

        pupilInfoDaoConfig = daoConfigMap.get(PupilInfoDao.class).a();
        pupilInfoDaoConfig.a(identityScopeType);

        guardianDaoConfig = daoConfigMap.get(GuardianDao.class).a();
        guardianDaoConfig.a(identityScopeType);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).a();
        contactDaoConfig.a(identityScopeType);

        eleFenceDaoConfig = daoConfigMap.get(EleFenceDao.class).a();
        eleFenceDaoConfig.a(identityScopeType);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).a();
        trackDaoConfig.a(identityScopeType);

        scheduleDaoConfig = daoConfigMap.get(ScheduleDao.class).a();
        scheduleDaoConfig.a(identityScopeType);

        pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).a();
        pushMsgDaoConfig.a(identityScopeType);

        recordingDaoConfig = daoConfigMap.get(RecordingDao.class).a();
        recordingDaoConfig.a(identityScopeType);

        alarmMsgDaoConfig = daoConfigMap.get(AlarmMsgDao.class).a();
        alarmMsgDaoConfig.a(identityScopeType);

        hardWareIntervalDaoConfig = daoConfigMap.get(HardWareIntervalDao.class).a();
        hardWareIntervalDaoConfig.a(identityScopeType);

        photoBeanDaoConfig = daoConfigMap.get(PhotoBeanDao.class).a();
        photoBeanDaoConfig.a(identityScopeType);

        batteryDaoConfig = daoConfigMap.get(BatteryDao.class).a();
        batteryDaoConfig.a(identityScopeType);

        // The configs are all set up before any DAO is built, so each DAO is created with a config
        // that already carries identityScopeType.
        msgBeanDao = new MsgBeanDao(msgBeanDaoConfig, this);
        msgBeanGroupDao = new MsgBeanGroupDao(msgBeanGroupDaoConfig, this);
        pupilInfoDao = new PupilInfoDao(pupilInfoDaoConfig, this);
        guardianDao = new GuardianDao(guardianDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        eleFenceDao = new EleFenceDao(eleFenceDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);
        scheduleDao = new ScheduleDao(scheduleDaoConfig, this);
        pushMsgDao = new PushMsgDao(pushMsgDaoConfig, this);
        recordingDao = new RecordingDao(recordingDaoConfig, this);
        alarmMsgDao = new AlarmMsgDao(alarmMsgDaoConfig, this);
        hardWareIntervalDao = new HardWareIntervalDao(hardWareIntervalDaoConfig, this);
        photoBeanDao = new PhotoBeanDao(photoBeanDaoConfig, this);
        batteryDao = new BatteryDao(batteryDaoConfig, this);

        // Each entity class is mapped to its DAO; all fourteen follow the same pattern, and a new
        // entity needs a config entry, a DAO and a registration here.
        registerDao(MsgBean.class, msgBeanDao);
        registerDao(MsgBeanGroup.class, msgBeanGroupDao);
        registerDao(PupilInfo.class, pupilInfoDao);
        registerDao(Guardian.class, guardianDao);
        registerDao(Contact.class, contactDao);
        registerDao(EleFence.class, eleFenceDao);
        registerDao(Track.class, trackDao);
        registerDao(Schedule.class, scheduleDao);
        registerDao(PushMsg.class, pushMsgDao);
        registerDao(Recording.class, recordingDao);
        registerDao(AlarmMsg.class, alarmMsgDao);
        registerDao(HardWareInterval.class, hardWareIntervalDao);
        registerDao(PhotoBean.class, photoBeanDao);
        registerDao(Battery.class, batteryDao);
    }
    
    /**
     * Calls b().a() on each of the fourteen configs; the same chain must be added here for any new
     * DAO.
     */
    public void clear() {
        msgBeanDaoConfig.b().a();
        msgBeanGroupDaoConfig.b().a();
        pupilInfoDaoConfig.b().a();
        guardianDaoConfig.b().a();
        contactDaoConfig.b().a();
        eleFenceDaoConfig.b().a();
        trackDaoConfig.b().a();
        scheduleDaoConfig.b().a();
        pushMsgDaoConfig.b().a();
        recordingDaoConfig.b().a();
        alarmMsgDaoConfig.b().a();
        hardWareIntervalDaoConfig.b().a();
        photoBeanDaoConfig.b().a();
        batteryDaoConfig.b().a();
    }

    public MsgBeanDao getMsgBeanDao() {
        return msgBeanDao;
    }

    public MsgBeanGroupDao getMsgBeanGroupDao() {
        return msgBeanGroupDao;
    }

    public PupilInfoDao getPupilInfoDao() {
        return pupilInfoDao;
    }

    public GuardianDao getGuardianDao() {
        return guardianDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public EleFenceDao getEleFenceDao() {
        return eleFenceDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    public ScheduleDao getScheduleDao() {
        return scheduleDao;
    }

    public PushMsgDao getPushMsgDao() {
        return pushMsgDao;
    }

    public RecordingDao getRecordingDao() {
        return recordingDao;
    }

    public AlarmMsgDao getAlarmMsgDao() {
        return alarmMsgDao;
    }

    public HardWareIntervalDao getHardWareIntervalDao() {
        return hardWareIntervalDao;
    }

    public PhotoBeanDao getPhotoBeanDao() {
        return photoBeanDao;
    }

    public BatteryDao getBatteryDao() {
        return batteryDao;
    }

}
