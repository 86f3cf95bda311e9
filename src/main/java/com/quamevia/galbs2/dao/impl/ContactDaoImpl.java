/*
 * Keeps the Contact table keyed by phone number on top of the greenDAO ContactDao. The singleton
 * is created lazily under a class lock. saveOrUpdate inserts a contact whose phone is not stored
 * yet, or overwrites the stored row when the data differs, and returns a status code. The list
 * overload converts ContactEntity objects and runs each through that single-contact path.
 */
package com.quamevia.galbs2.dao.impl;

import android.text.TextUtils;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.Contact;
import com.quamevia.galbs2.dao.ContactDao;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.entity.ContactEntity;

import java.util.List;

/**
 * @ClassName: ContactDaoImpl
 */
public class ContactDaoImpl {
    DaoSession session;
    ContactDao dao;

    private ContactDaoImpl() {
        session = GalbsApplication.getDaoSession();
        dao = session.getContactDao();
    }

    private static ContactDaoImpl instance = null;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public synchronized static ContactDaoImpl getInstance() {
        if (instance == null) {
            instance = new ContactDaoImpl();
        }
        return instance;
    }

    public void add(Contact contact) {
        dao.insert(contact);
    }

    public void delete(Contact contact) {
        dao.delete(contact);
    }

    public void deleteByPhone(String phone) {
        // Only the first contact with this phone is deleted if several exist.
        Contact contact = findContactByPhoneNum(phone);
        if (contact != null) {
            dao.delete(contact);
        }
    }

    public List<Contact> findAll() {
        return dao.loadAll();
    }

    public Contact findContactByPhoneNum(String phone) {
        List<Contact> list = dao.queryBuilder()
                .where(ContactDao.Properties.Phone.eq(phone)).list();
        if (list != null && !list.isEmpty()) {
            // When more than one row has the phone, the first returned is used.
            return list.get(0);
        }
        return null;
    }

    /**
     * -1:为参数错误 0:未修改 1：添加成功 2修改成功
     *
     * @param contact
     */
    public int saveOrUpdate(Contact contact) {
        int result = 0;
        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            Contact oldContact = findContactByPhoneNum(contact.getPhone());
            if (oldContact == null) {
                add(contact);
                result = 1;
            } else {
                // Contact.equals decides whether anything changed; if the contacts are equal,
                // nothing is written and the method returns 0.
                if (!oldContact.equals(contact)) {
                    // Copies the stored id into the incoming contact so the update targets the
                    // existing row.
                    contact.setId(oldContact.getId());
                    dao.update(contact);
                    result = 2;
                }
            }
        } else {
            result = -1;
        }
        return result;
    }

    public void saveOrUpdate(List<ContactEntity> list) {
        Contact contact;
        ContactEntity entity;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                entity = list.get(i);
                if (entity != null) {
                    // Null entries are skipped, and the result code of each save is discarded.
                    contact = new Contact(entity.getPhone(),
                            entity.getNickName(), entity.getCornet(),
                            entity.getImsi(), entity.getType());
                    saveOrUpdate(contact);
                }
            }
        }
    }

}
