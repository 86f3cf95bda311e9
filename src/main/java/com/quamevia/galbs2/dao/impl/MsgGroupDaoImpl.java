/*
 * Wraps the generated MsgBeanGroupDao in an eagerly created singleton that inserts, updates,
 * deletes and filters group message rows. Every query filters by talk type and group ID,
 * optionally also by Name, and can narrow further to rows with an empty VoicePath or with IsRead
 * false. The readMsgs pair builds on the unread queries: they flip each matching row's flag in
 * memory, then write the batch back in one transaction.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroupDao;

import java.util.List;

public class MsgGroupDaoImpl {
	/**
	 * Created when the class is initialised, so GalbsApplication's DaoSession must already exist
	 * by the first getInstance call.
	 */
	private static final MsgGroupDaoImpl instance = new MsgGroupDaoImpl();

	private final MsgBeanGroupDao dao;

	private MsgGroupDaoImpl() {
		dao = GalbsApplication.getDaoSession().getMsgBeanGroupDao();
	}

	public final static MsgGroupDaoImpl getInstance() {
		return instance;
	}

	/**
	 * Returns the row ID that the DAO assigns on insert.
	 */
	public long addMsg(MsgBeanGroup msg) {
		return dao.insert(msg);

	}

	public void clearMsgs() {
		dao.deleteAll();
	}

	public void delMsg(MsgBeanGroup msg) {
		dao.delete(msg);
	}

	/**
	 * All conditions passed to where must match together, so this returns rows of the given type
	 * in the given group, or an empty list if none match.
	 */
	public List<MsgBeanGroup> findMsg(int type, String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();

	}

	public List<MsgBeanGroup> findMsg(String phone, int type, String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.Name.eq(phone),
						MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();
	}

	/**
	 * Same filter as findMsg plus VoicePath equal to the empty string; in SQL a null VoicePath
	 * does not satisfy an equality test, so such rows are left out.
	 */
	public List<MsgBeanGroup> findUnLoadMsg(int type, String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.VoicePath.eq(""),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();
	}

	public List<MsgBeanGroup> findUnLoadMsg(String phone, int type,
			String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.Name.eq(phone),
						MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.VoicePath.eq(""),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();
	}

	public List<MsgBeanGroup> findUnReadMsg(int type, String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.IsRead.eq(false),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();
	}

	public List<MsgBeanGroup> findUnReadMsg(String phone, int type,
			String groupNumber) {
		return dao
				.queryBuilder()
				.where(MsgBeanGroupDao.Properties.Name.eq(phone),
						MsgBeanGroupDao.Properties.TalkType.eq(type),
						MsgBeanGroupDao.Properties.IsRead.eq(false),
						MsgBeanGroupDao.Properties.GroupID.eq(groupNumber))
				.list();
	}

	/**
	 * Marks every unread message of the type and group as read and returns those same objects, now
	 * with IsRead true; no match gives an empty update and an empty list.
	 */
	public List<MsgBeanGroup> readMsgs(int type, String groupNumber) {
		List<MsgBeanGroup> unreadMsgs = findUnReadMsg(type, groupNumber);
		for (MsgBeanGroup msg : unreadMsgs) {
			msg.setIsRead(true);
		}
		// Runs as one transaction, so either every flag change is stored or none is.
		dao.updateInTx(unreadMsgs);
		return unreadMsgs;
	}

	public List<MsgBeanGroup> readMsgs(String phone, int type,
			String groupNumber) {
		List<MsgBeanGroup> unreadMsgs = findUnReadMsg(phone, type, groupNumber);
		for (MsgBeanGroup msg : unreadMsgs) {
			msg.setIsRead(true);
		}
		dao.updateInTx(unreadMsgs);
		return unreadMsgs;
	}

	public void updateMsg(MsgBeanGroup msg) {
		dao.update(msg);
	}

}
