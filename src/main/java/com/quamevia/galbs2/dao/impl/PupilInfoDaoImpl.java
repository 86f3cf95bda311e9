/*
 * Lazily created singleton over PupilInfoDao that stores pupil records, looks them up by phone, ID
 * or current flag, and marks which stored pupil is current. Lookups by phone and by the current
 * flag take the first matching row and give null when nothing matches; setCurrPupil rewrites the
 * flag on every row, and getCurrPupil then reads that flag.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.PupilInfoDao;

import java.util.List;

public class PupilInfoDaoImpl {
	DaoSession session;
	PupilInfoDao dao;
	private static PupilInfoDaoImpl instance = null;

	private PupilInfoDaoImpl() {
		this.session = GalbsApplication.getDaoSession();
		this.dao = session.getPupilInfoDao();
	}

	public static synchronized PupilInfoDaoImpl getInstance() {
		if (instance == null) {
			instance = new PupilInfoDaoImpl();
		}
		return instance;
	}

	/**
	 * Deletes only the first row with this phone, by its primary key; any further rows with the
	 * same phone stay. Returns false when nothing matched.
	 */
	public boolean deleteByPhoneNum(String phoneNum) {
		List<PupilInfo> pupilInfos = dao.queryBuilder()
				.where(PupilInfoDao.Properties.Phone.eq(phoneNum)).list();
		if (pupilInfos == null || pupilInfos.isEmpty()) {
			return false;
		}
		PupilInfo pupil = pupilInfos.get(0);
		if (pupil != null) {
            Long id = pupil.getId();
            dao.deleteByKey(id);
            return true;
		}
        return false;

	}

	/**
	 * @return 获取所有账号
	 */
	public List<PupilInfo> getAllPupils() {
		return dao.loadAll();
	}

	/**
	 * @return 根据手机号码获取PupilInfo
	 */
	public PupilInfo findPupilByPhoneNum(String phone) {
		List<PupilInfo> pupilInfos = dao.queryBuilder()
				.where(PupilInfoDao.Properties.Phone.eq(phone)).list();
		if (pupilInfos == null || pupilInfos.isEmpty()) {
			return null;
		}
		return pupilInfos.get(0);
	}

	/**
	 * @return 通过id获取Pupil
	 */
	public PupilInfo findPupilById(long id) {
		return dao.load(id);
	}

	/**
	 * 往数据库添加一个Pupil
	 */
	public void addPupil(PupilInfo pupil) {
		dao.insert(pupil);
	}

	/**
	 * 删除一个Pupil
	 */
	public void deletePupil(PupilInfo pupil) {
		dao.delete(pupil);
	}

	/**
	 * 修改一个Pupil信息
	 */
	public void modifyPupil(PupilInfo pupil) {
		dao.update(pupil);
	}

	/**
	 * 添加多个PupilInfo
	 */
	public void addPupils(List<PupilInfo> pupils) {
		dao.insertInTx(pupils);
	}

	/**
	 * 删除多个PupilInfo
	 */
	public void deletePupils(List<PupilInfo> pupils) {
		dao.deleteInTx(pupils);
	}

	/**
	 * 删除所有PupilInfo
	 */
	public void deleteAllPupils() {
		dao.deleteAll();
	}

	/**
	 * 修改多个PupilInfo
	 */
	public void modifyPupils(List<PupilInfo> pupils) {
		dao.updateInTx(pupils);
	}


	/**
	 * @param pupil
	 *            设置当前账号
	 */
	public void setCurrPupil(PupilInfo pupil) {
		// Loads every row so the flags of all other pupils are cleared in the same pass; pupil
		// must not be null because equals is called on it.
		List<PupilInfo> pupils = dao.loadAll();
		for (PupilInfo p : pupils) {
			if (pupil.equals(p)) {
				p.setIsCurrent(true);
			} else {
				p.setIsCurrent(false);
			}
		}
		// Writes the whole list back in one transaction, including rows whose flag did not change.
		dao.updateInTx(pupils);
	}

	/**
	 * @return 所有账号的数目
	 */
	public long getPupilNums() {
		return dao.count();
	}

	/**
	 * @return 获取当前操作的孩子
	 */
	public PupilInfo getCurrPupil() {
		// The boolean IsCurrent column is compared with 1, the value stored for true.
		List<PupilInfo> pupilsInfos = dao.queryBuilder()
				.where(PupilInfoDao.Properties.IsCurrent.eq(1)).list();
		if (pupilsInfos == null || pupilsInfos.isEmpty()) {
			return null;
		}
		return pupilsInfos.get(0);
	}

}
