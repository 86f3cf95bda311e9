/*
 * Lazily created singleton over RecordingDao that adds, lists, updates and deletes recordings, and
 * finds those whose RecorderPhone is the pupil number and whose MyPhone is the phone number held
 * in SettingsStore.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.dao.RecordingDao;
import com.quamevia.galbs2.utils.SettingsStore;

import java.util.List;

public class RecordingDaoImpl {
	private SettingsStore appSettings = SettingsStore.getInstance();
	RecordingDao dao;
	private static RecordingDaoImpl instance = null;

	private RecordingDaoImpl() {
		dao = GalbsApplication.getDaoSession().getRecordingDao();
	}

	public static synchronized RecordingDaoImpl getInstance() {
		if (instance == null) {
			instance = new RecordingDaoImpl();
		}
		return instance;
	}

	public long add(Recording recording) {
		return dao.insert(recording);
	}

	public List<Recording> findAll() {
		return dao.loadAll();
	}

	public List<Recording> findByPupilNumber(String pupilNumber) {
		// The stored phone number is read on every call, so a change in SettingsStore applies to
		// the next query; null on either side gives null rather than an empty list.
		String myPhone = appSettings.getMyPhone();
		if (pupilNumber == null || myPhone == null) {
			return null;
		}
		return dao
				.queryBuilder()
				.where(RecordingDao.Properties.RecorderPhone.eq(pupilNumber),
						RecordingDao.Properties.MyPhone.eq(myPhone)).list();
	}

	public void delRecording(Recording recording) {
		dao.delete(recording);
	}

	public void update(Recording recording) {
		dao.update(recording);
	}
}
