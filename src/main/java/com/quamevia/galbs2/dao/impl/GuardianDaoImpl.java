/*
 * Manages guardian records keyed by phone number on top of the greenDAO GuardianDao, using a
 * lazily created synchronized singleton. Incoming GuardianEntity objects are converted to
 * Guardian, mapping the integer isMain to a boolean, and stored through saveOrUpdate. saveOrUpdate
 * replaces rather than updates: it deletes the stored guardian with the same phone and then
 * inserts the new one. findDefaultToPhone picks the first stored guardian phone that differs from
 * the device's own number.
 */
package com.quamevia.galbs2.dao.impl;

import android.text.TextUtils;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.dao.Guardian;
import com.quamevia.galbs2.dao.GuardianDao;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.utils.SettingsStore;

import java.util.List;

/**
 * @ClassName: GuardianDaoImpl
 */
public class GuardianDaoImpl {
    DaoSession session;
    GuardianDao dao;

    private GuardianDaoImpl() {
        session = GalbsApplication.getDaoSession();
        dao = session.getGuardianDao();
    }

    private static GuardianDaoImpl instance = null;

    public synchronized static GuardianDaoImpl getInstance() {
        if (instance == null) {
            instance = new GuardianDaoImpl();
        }
        return instance;
    }

    public void addGuardian(Guardian guardian) {
        dao.insert(guardian);
    }

    public void deleteGuardian(Guardian guardian) {
        if (guardian != null) {
            // Deletes by primary key, read from the guardian through the DAO.
            long id = dao.getKey(guardian);
            dao.deleteByKey(id);
        }
    }

    public List<Guardian> findAll() {
        return dao.loadAll();
    }

    public Guardian findGuardianByPhoneNum(String phone) {
        List<Guardian> list = dao.queryBuilder()
                .where(GuardianDao.Properties.Phone.eq(phone)).list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public void modifyGuardian(GuardianEntity guardianEntity) {
        // Only 1 maps to true; every other value means not main.
        boolean isMain = guardianEntity.getIsMain() == 1 ? true : false;
        Guardian guardian = new Guardian(guardianEntity.getPhone(),
                guardianEntity.getNickName(), isMain,
                guardianEntity.getHeadUrl(),
                guardianEntity.getCornet());
        saveOrUpdate(guardian);
    }

    public void saveOrUpdate(List<GuardianEntity> list) {
        GuardianEntity entity;
        Guardian guardian;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                entity = list.get(i);
                // Same isMain mapping as modifyGuardian: 1 is true, anything else is false.
                boolean isMain = entity.getIsMain() == 1 ? true : false;
                guardian = new Guardian(entity.getPhone(),
                        entity.getNickName(), isMain, entity.getHeadUrl(),
                        entity.getCornet());
                saveOrUpdate(guardian);
            }
        }
    }

    public boolean saveOrUpdate(Guardian guardian) {
        if (guardian != null && !TextUtils.isEmpty(guardian.getPhone())) {
            // The stored row is deleted and a new one inserted, so the guardian gets a new id.
            // Only the first row with this phone is removed. A null guardian or empty phone
            // returns false and writes nothing.
            Guardian dupMc = findGuardianByPhoneNum(guardian.getPhone());
            if (dupMc != null) {
                deleteGuardian(dupMc);
            }
            addGuardian(guardian);
            return true;
        }
        return false;
    }

    /**
     * @return 如果不存在默认给出的phone，就返回空字符串
     */
    public String findDefaultToPhone() {
        List<Guardian> guardList = dao.loadAll();
        String defaultGuardiantphone = "";
        if (guardList != null && guardList.size() > 0) {
            // Guardians whose phone equals the device's own number are skipped. The first other
            // non-empty phone, in loadAll order, is returned; for example, with stored phones own,
            // "", and X, the result is X.
            String myPhone = SettingsStore.getInstance().getMyPhone();
            for (Guardian guardian : guardList) {
                String s = guardian.getPhone();
                if (!TextUtils.isEmpty(s) && !myPhone.equals(s)) {
                    defaultGuardiantphone = s;
                    break;
                }
            }
        }
        return defaultGuardiantphone;
    }

}
