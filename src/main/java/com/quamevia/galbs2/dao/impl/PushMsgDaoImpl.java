/*
 * Lazily created singleton over PushMsgDao that adds and deletes push messages, finds one by its
 * MsgId, and marks a message processed by setting its flag and saving the row.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.PushMsgDao;

import java.util.List;

public class PushMsgDaoImpl {
	PushMsgDao dao;
	private static PushMsgDaoImpl instance = null;

	private PushMsgDaoImpl() {
		dao = GalbsApplication.getDaoSession().getPushMsgDao();
	}

	public static synchronized PushMsgDaoImpl getInstance() {
		if (instance == null) {
			instance = new PushMsgDaoImpl();
		}
		return instance;
	}

	public long add(PushMsg msg) {
		return dao.insert(msg);
	}

	public void delMsg(PushMsg msg) {
		dao.delete(msg);
	}

	/**
	 * If several rows share the MsgId, only the first is returned; null when none match.
	 */
	public PushMsg findMsg(int msgId) {
		List<PushMsg> msgs = dao.queryBuilder()
				.where(PushMsgDao.Properties.MsgId.eq(msgId)).list();
		if (msgs == null || msgs.isEmpty()) {
			return null;
		}
		return msgs.get(0);
	}

	public void processMsg(PushMsg msg) {
		msg.setIsProecssed(true);
		dao.update(msg);
	}
}
