/*
 * Wraps the greenDAO MsgBeanDao for messages linked to a phone number, which is stored in the Name
 * property. It supports insert, delete and load, plus lookups for unread messages or messages with
 * an empty voice path, and marks a number's unread messages as read. The instance is created
 * eagerly when the class loads.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanDao;

import java.util.List;

/**
 * 信息持久层操作
 * @ClassName: MsgDaoImpl
 */
public class MsgDaoImpl {
    private final MsgBeanDao dao;
    private static final MsgDaoImpl instance = new MsgDaoImpl();
    
    private MsgDaoImpl(){
        dao = GalbsApplication.getDaoSession().getMsgBeanDao();
    }
    
    public static final MsgDaoImpl getInstance(){
        return instance;
    }
    
    /** 添加MsgBean信息到数据库中，
     * @param bean
     * @return 返回数据库中Id
     */
    public long addMsg(MsgBean bean){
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
    public void delMsg(MsgBean bean){
        dao.delete(bean);
    }
    
    
    /** 查询所有数据
     * @return List
     */
    public List<MsgBean> fetchAllMsg(){
        return dao.loadAll();
    }
    
    /**
     * 
     * 获得单个实体
     * @param id
     * @return
     */
    public MsgBean fetchMsg(long id){
        return dao.load(id);
    }
    
    /**
     * 
     * 查找该亲情号码对应信息
     * @param phone
     * @return
     */
    public List<MsgBean> findMsgByPhone(String phone) {
        // The phone is compared with the Name property, not with a separate phone column.
        return dao.queryBuilder().where(MsgBeanDao.Properties.Name.eq(phone)).list();
    }
    
    public List<MsgBean> findUnLoadMsgByPhone(String phone) {
        // Matches rows whose VoicePath equals the empty string; in SQL a NULL VoicePath does not
        // satisfy this equality, so those rows are not returned.
        return dao.queryBuilder().where(MsgBeanDao.Properties.Name.eq(phone),MsgBeanDao.Properties.VoicePath.eq("")).list();
    }
    
    /**
     * 
     * 查找该亲情号码对应未读信息
     * @param phone
     * @return
     */
    public List<MsgBean> findUnReadMsgByPhone(String phone) {
        return dao.queryBuilder()
                .where(MsgBeanDao.Properties.Name.eq(phone), MsgBeanDao.Properties.IsRead.eq(false)).list();
    }
    
    /**
     * 
     * 设置该电话号码对应未读信息为已阅读
     * @param phone
     */
    public List<MsgBean> readMsgsByPhone(String phone) {
        // The returned list holds the beans that were unread before this call, now saved with
        // isRead true; it is empty if none were unread.
        List<MsgBean> arrayList = findUnReadMsgByPhone(phone);
        for(MsgBean bean :arrayList){
            bean.setIsRead(true);
        }
        dao.updateInTx(arrayList);
        return arrayList;
    }
    
    /**
     * 
     * 更新MsgBean
     * @param bean
     */
    public void updateMsg(MsgBean bean){
        dao.update(bean);
    }
       
    
}
