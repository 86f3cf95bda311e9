/*
 * Singleton wrapper around the greenDAO BatteryDao for adding, deleting, updating and finding
 * battery records by phone. The instance is built eagerly at class load from GalbsApplication's
 * session.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.Battery;
import com.quamevia.galbs2.dao.BatteryDao;

import java.util.List;

public class BatteryDaoImpl {
    private final BatteryDao dao;
    private static final BatteryDaoImpl instance = new BatteryDaoImpl();
    
    private BatteryDaoImpl(){
        dao = GalbsApplication.getDaoSession().getBatteryDao();
    }
    
    public static final BatteryDaoImpl getInstance(){
        return instance;
    }
    
    /**
     * * 添加Battery信息到数据库中，
     * @param bean bean
     * @return 返回数据库中Id
     */
    public long addBattery(Battery bean){
        // Returns the rowid assigned by the database.
        return dao.insert(bean);
    }
    
    /** 删除所有Battery
     */
    public void clearBattery() {
        dao.deleteAll();
    }
    
    /** 
     * 删除Battery
     * @param bean
     */
    public void delBattery(Battery bean){
        dao.delete(bean);
    }
    
    /**
     * 
     * 查找对应电话的Battery
     * @param phone
     * @return
     */
    public List<Battery> findBatteryByPhone(String phone){
        // Returns every row with this phone; the list is empty when none match.
        return dao.queryBuilder().where(BatteryDao.Properties.Phone.eq(phone)).list();
    }
    
    /** 更新Battery
     * @param bean 
     */
    public void updateBattery(Battery bean){
        dao.update(bean);
    }
}
