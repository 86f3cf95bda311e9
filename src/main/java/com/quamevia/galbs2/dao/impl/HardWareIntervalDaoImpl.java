/*
 * Singleton wrapper around the greenDAO HardWareIntervalDao for inserting, updating, counting and
 * finding interval records by account. The instance is created lazily under a class lock, with its
 * DAO taken from GalbsApplication's session.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.dao.HardWareInterval;
import com.quamevia.galbs2.dao.HardWareIntervalDao;

import java.util.List;

/**
 * @ClassName: HardWareIntervalDaoImpl
 */
public class HardWareIntervalDaoImpl {
    DaoSession session;
    HardWareIntervalDao dao;

    private HardWareIntervalDaoImpl() {
        session = GalbsApplication.getDaoSession();
        dao = session.getHardWareIntervalDao();
    }

    private static HardWareIntervalDaoImpl instance = null;

    public synchronized static HardWareIntervalDaoImpl getInstance() {
        if (instance == null) {
            instance = new HardWareIntervalDaoImpl();
        }
        return instance;
    }

    public void addHardWareInterval(HardWareInterval hardWareInterval) {
        dao.insert(hardWareInterval);
    }

    public void addHardWarentervals(List<HardWareInterval> hardWareIntervals) {
        // insertInTx inserts the whole list within one transaction.
        dao.insertInTx(hardWareIntervals);
    }

    public HardWareInterval findHardWareByPhoneNum(String account) {
        // Matches on the Account property; it returns the first matching row, or null when there
        // is none.
        List<HardWareInterval> list = dao.queryBuilder()
                .where(HardWareIntervalDao.Properties.Account.eq(account))
                .list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public long getNums() {
        // Counts every row in the table, with no filter.
        return dao.count();
    }

    public void modifyHardWarenterval(HardWareInterval hardWareInterval) {
        dao.update(hardWareInterval);
    }

    public void modifyHardWarentervals(List<HardWareInterval> hardWareIntervals) {
        // updateInTx updates all entries within one transaction.
        dao.updateInTx(hardWareIntervals);
    }

}
