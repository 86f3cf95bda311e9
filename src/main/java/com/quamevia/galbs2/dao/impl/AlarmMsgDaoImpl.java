/*
 * Wraps the greenDAO AlarmMsgDao with alarm message operations: insert, delete, lookups by sender,
 * response type and read flag, and bulk marking as read. The shared instance is created eagerly
 * when the class loads and takes its DAO from GalbsApplication's session, so that session must
 * already be available on first use. Conditions passed together to where are combined with AND.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.AlarmMsgDao;

import java.util.List;

public class AlarmMsgDaoImpl {
    private final AlarmMsgDao dao;
    /**
     * Created at class load. The constructor is public, so callers may also create further
     * instances.
     */
    private static final AlarmMsgDaoImpl instance = new AlarmMsgDaoImpl();
    
    public AlarmMsgDaoImpl(){
        dao = GalbsApplication.getDaoSession().getAlarmMsgDao();
    }
    
    public static final AlarmMsgDaoImpl getInstance(){
        return instance;
    }
    
    /** 添加AlarmMsg信息到数据库中，
     * @param bean
     * @return 返回数据库中Id
     */
    public long addMsg(AlarmMsg bean){
        // insert returns the rowid of the new row.
        return dao.insert(bean);
    }
    
    /**
     * 
     * 删除所有数据
     */
    public void clearMsgs() {
        dao.deleteAll();
    }
    
    /**
     * 
     * 删除bean
     * @param bean
     */
    public void delMsg(AlarmMsg bean){
        dao.delete(bean);
    }
    
    /** 
     * 
     * 根据发送方号码以及类型删除
     * @param sender
     * @param respType
     */
    public void delMsgBySenderAndType(String sender, int respType) {
        // Both conditions must hold, so only rows with this sender and this respType are removed.
        List<AlarmMsg> arrayList = dao.queryBuilder()
                .where(AlarmMsgDao.Properties.Sender.eq(sender), AlarmMsgDao.Properties.RespType.eq(respType)).list();
        // Each matching row is deleted with its own call, not inside one transaction.
        if (arrayList != null && arrayList.size() >= 1) {
            for (AlarmMsg bean : arrayList) {
                dao.delete(bean);
            }
        }
    }
    
    
    /** 查询所有数据
     * @return List
     */
    public List<AlarmMsg> fetchAllMsg(){
        return dao.loadAll();
    }
    
    
    /** 查询该发送方的所有数据
     * @return List
     */
    public List<AlarmMsg> fetchAllMsgBySender(String sender) {
        return dao.queryBuilder().where(AlarmMsgDao.Properties.Sender.eq(sender)).list();
    }
    
    /** 
     * 
     * 查询该发送方某个类型的所有数据
     * @param sender
     * @param respType
     * @return
     */
    public List<AlarmMsg> fetchAllMsgBySenderAndType(String sender, int respType) {
        return dao.queryBuilder().where(AlarmMsgDao.Properties.Sender.eq(sender), 
                AlarmMsgDao.Properties.RespType.eq(respType)).list();
    }
    
    
    /** 
     * 
     * 查询某个类型的所有数据
     * @param respType
     * @return
     */
    public List<AlarmMsg> fetchAllMsgByType(int respType) {
        return dao.queryBuilder().where(AlarmMsgDao.Properties.RespType.eq(respType)).list();
    }
    
    /**
     * 
     * 获得单个实体
     * @param id
     * @return
     */
    public AlarmMsg fetchMsg(long id){
        // greenDAO's load returns null when no row has this id.
        return dao.load(id);
    }
    
    /**
     * 
     * 查找该发送方对应未读信息
     * @param sender
     * @return
     */
    public List<AlarmMsg> findUnReadMsgBySender(String sender) {
        // IsRead is compared with false, so only unread rows for the sender are returned.
        return dao.queryBuilder()
                .where(AlarmMsgDao.Properties.Sender.eq(sender), AlarmMsgDao.Properties.IsRead.eq(false)).list();
    }
    
    /**
     * 
     * 查询当前发送方对应的某个类型的未读信息
     * @param sender
     * @param respType
     * @return
     */
    public List<AlarmMsg> findUnReadMsgBySenderAndType(String sender, int respType) {
        return dao.queryBuilder()
                .where(AlarmMsgDao.Properties.Sender.eq(sender), 
                        AlarmMsgDao.Properties.IsRead.eq(false), 
                        AlarmMsgDao.Properties.RespType.eq(respType)).list();
    }
    
    /**
     * 
     * 设置该发送方对应未读信息为已阅读
     * @param sender
     */
    public void setAllUnreadToReaded(String sender) {
        List<AlarmMsg> arrayList = dao.queryBuilder()
                .where(AlarmMsgDao.Properties.Sender.eq(sender), AlarmMsgDao.Properties.IsRead.eq(false)).list();
        // Flags are set in memory first and then saved together; if there are no unread rows, the
        // update gets an empty list.
        for(AlarmMsg bean :arrayList){
            bean.setIsRead(true);
        }
        updateAllMsg(arrayList);
    }
    
    /**  批量更新
     * @param beans
     */
    public void updateAllMsg(List<AlarmMsg> beans){
        // updateInTx writes all beans within a single transaction.
        dao.updateInTx(beans);
    }
    
    /**
     * 
     * 更新AlarmMsg
     * @param bean
     */
    public void updateMsg(AlarmMsg bean){
        dao.update(bean);
    }
    
}
