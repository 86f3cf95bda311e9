/*
 * Lazily created singleton over PhotoBeanDao that adds, lists, updates and deletes photo rows, and
 * finds the photos for one pupil number scoped to the phone number stored in SettingsStore.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.PhotoBeanDao;
import com.quamevia.galbs2.utils.SettingsStore;

import java.util.List;

public class PhotoDaoImpl {
	private SettingsStore appSettings = SettingsStore.getInstance();
	PhotoBeanDao dao;
	private static PhotoDaoImpl instance = null;

	private PhotoDaoImpl() {
		this.dao = GalbsApplication.getDaoSession().getPhotoBeanDao();
	}

	/**
	 * Synchronized so two threads cannot both see null and build separate instances.
	 */
	public static synchronized PhotoDaoImpl getInstance() {
		if (instance == null) {
			instance = new PhotoDaoImpl();
		}
		return instance;
	}

	public long add(PhotoBean photo) {
		return dao.insert(photo);
	}

	public List<PhotoBean> findAll() {
		return dao.loadAll();
	}

	public List<PhotoBean> findByPupilNumber(String pupilNumber) {
		String myPhone = appSettings.getMyPhone();
		// Returns null, not an empty list, when either number is missing, so callers must check
		// for it.
		if (pupilNumber == null || myPhone == null) {
			return null;
		}
		return dao
				.queryBuilder()
				.where(PhotoBeanDao.Properties.ToPhone.eq(pupilNumber),
						PhotoBeanDao.Properties.MyPhone.eq(myPhone)).list();
	}

	public void delRecording(PhotoBean photo) {
		dao.delete(photo);
	}

	public void update(PhotoBean photo) {
		dao.update(photo);
	}
}
