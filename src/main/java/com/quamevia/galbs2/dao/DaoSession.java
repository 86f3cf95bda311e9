/*
 * Builds and owns one DAO for each of the fourteen entity tables over a single SQLiteDatabase. The
 * constructor works in three fixed steps. It clones each DaoConfig from the caller's map and gives
 * the clone an identity scope. It then creates each DAO from its config and this session. Finally
 * it registers each DAO with the greenDAO base session under its entity class. Each config and its
 * DAO share that identity scope, which caches loaded entities until clear() empties them, and the
 * getters hand out the same DAO instances every time.
 */
package com.quamevia.galbs2.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned configs; each holds the table metadata plus the identity scope its DAO works
     * through, so clear() reaches a DAO's cache by way of its config.
     */
    private final DaoConfig msgBeanDaoConfig;
    private final DaoConfig msgBeanGroupDaoConfig;
    private final DaoConfig pupilInfoDaoConfig;
    private final DaoConfig guardianDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig eleFenceDaoConfig;
    private final DaoConfig trackDaoConfig;
    private final DaoConfig scheduleDaoConfig;
    private final DaoConfig pushMsgDaoConfig;
    private final DaoConfig recordingDaoConfig;
    private final DaoConfig alarmMsgDaoConfig;
    private final DaoConfig hardWareIntervalDaoConfig;
    private final DaoConfig photoBeanDaoConfig;
    private final DaoConfig batteryDaoConfig;

    /**
     * Created once in the constructor and never replaced; each is built from the matching config
     * field above, so that config must be assigned before its DAO is constructed.
     */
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
     * The map must hold an entry for every one of the fourteen DAO classes: a missing key makes
     * get return null, the clone call then throws NullPointerException and construction stops. The
     * single identityScopeType sets how entities are cached for all tables alike.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The result of clone() on the map entry is what gets stored and configured, so the same
        // identityScopeType is applied to each of the fourteen configs.
        msgBeanDaoConfig = daoConfigMap.get(MsgBeanDao.class).clone();
        // Because only the clone gets initIdentityScope, the caller's map entries are not changed
        // here, and each session built from the same map sets up scopes of its own.
        msgBeanDaoConfig.initIdentityScope(identityScopeType);

        msgBeanGroupDaoConfig = daoConfigMap.get(MsgBeanGroupDao.class).clone();
        msgBeanGroupDaoConfig.initIdentityScope(identityScopeType);

        pupilInfoDaoConfig = daoConfigMap.get(PupilInfoDao.class).clone();
        pupilInfoDaoConfig.initIdentityScope(identityScopeType);

        guardianDaoConfig = daoConfigMap.get(GuardianDao.class).clone();
        guardianDaoConfig.initIdentityScope(identityScopeType);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(identityScopeType);

        eleFenceDaoConfig = daoConfigMap.get(EleFenceDao.class).clone();
        eleFenceDaoConfig.initIdentityScope(identityScopeType);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(identityScopeType);

        scheduleDaoConfig = daoConfigMap.get(ScheduleDao.class).clone();
        scheduleDaoConfig.initIdentityScope(identityScopeType);

        pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).clone();
        pushMsgDaoConfig.initIdentityScope(identityScopeType);

        recordingDaoConfig = daoConfigMap.get(RecordingDao.class).clone();
        recordingDaoConfig.initIdentityScope(identityScopeType);

        alarmMsgDaoConfig = daoConfigMap.get(AlarmMsgDao.class).clone();
        alarmMsgDaoConfig.initIdentityScope(identityScopeType);

        hardWareIntervalDaoConfig = daoConfigMap.get(HardWareIntervalDao.class).clone();
        hardWareIntervalDaoConfig.initIdentityScope(identityScopeType);

        photoBeanDaoConfig = daoConfigMap.get(PhotoBeanDao.class).clone();
        photoBeanDaoConfig.initIdentityScope(identityScopeType);

        batteryDaoConfig = daoConfigMap.get(BatteryDao.class).clone();
        batteryDaoConfig.initIdentityScope(identityScopeType);

        // DAOs are built only after every config has its identity scope, since each DAO takes its
        // config, and with it the scope, when it is constructed; passing this links each DAO back
        // to the session.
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

        // registerDao maps each entity class to its DAO so the base session's generic methods,
        // such as insert or load given an entity or its class, can find the right DAO; an entity
        // class left unregistered cannot go through those methods.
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
     * Calls getIdentityScope().clear() on each of the fourteen configs; the same chain must be
     * added here for any new DAO.
     */
    public void clear() {
        // Clearing a scope drops only cached entity instances, not database rows, so later loads
        // build fresh objects from the tables; DAOs already held by callers stay usable.
        msgBeanDaoConfig.getIdentityScope().clear();
        msgBeanGroupDaoConfig.getIdentityScope().clear();
        pupilInfoDaoConfig.getIdentityScope().clear();
        guardianDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        eleFenceDaoConfig.getIdentityScope().clear();
        trackDaoConfig.getIdentityScope().clear();
        scheduleDaoConfig.getIdentityScope().clear();
        pushMsgDaoConfig.getIdentityScope().clear();
        recordingDaoConfig.getIdentityScope().clear();
        alarmMsgDaoConfig.getIdentityScope().clear();
        hardWareIntervalDaoConfig.getIdentityScope().clear();
        photoBeanDaoConfig.getIdentityScope().clear();
        batteryDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance made in the constructor, so all callers of one session
     * share its DAO and that DAO's entity cache.
     */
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
