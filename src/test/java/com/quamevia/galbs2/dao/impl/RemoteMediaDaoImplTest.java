package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** Photos and recordings are listed per watch, for the parent's phone that asked for them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMediaDaoImplTest {

    private static final String MY_PHONE = "13900000000";
    private static final String WATCH = "13800000001";

    @Before
    public void setUp() throws Exception {
        Singletons.forget(PhotoDaoImpl.class, RecordingDaoImpl.class, SettingsStore.class);
    }

    @Test
    public void aNewPhotoIsNamedByItsIdAndListedForItsWatch() {
        PhotoDaoImpl photos = PhotoDaoImpl.getInstance();
        assertNull(photos.findByPupilNumber(WATCH));
        SettingsStore.getInstance().setMyPhone(MY_PHONE).commit();

        // As ActivityPhoto and RecordingPhotoSaver store a photo the watch has taken.
        PhotoBean photo = new PhotoBean("New photo", MY_PHONE, WATCH, "http://photo/1.jpg", "",
                new Date(9000L));
        long id = photos.add(photo);
        photo.setName("New photo" + id);
        photos.update(photo);
        photos.add(new PhotoBean("Other watch", MY_PHONE, "13800000002", "http://photo/2.jpg", "",
                new Date(9500L)));
        photos.add(new PhotoBean("Other parent", "13900000001", WATCH, "http://photo/3.jpg", "",
                new Date(9600L)));
        GalbsApplication.getDaoSession().clear();

        List<PhotoBean> listed = photos.findByPupilNumber(WATCH);
        assertEquals(1, listed.size());
        assertEquals("New photo" + id, listed.get(0).getName());
        assertEquals("http://photo/1.jpg", listed.get(0).getDownUrl());
        assertEquals(new Date(9000L), listed.get(0).getTime());
    }

    @Test
    public void aRenamedRecordingIsListedForItsWatch() {
        RecordingDaoImpl recordings = RecordingDaoImpl.getInstance();
        SettingsStore.getInstance().setMyPhone(MY_PHONE).commit();
        Recording recording = new Recording(null, "Recording", MY_PHONE, WATCH, "file:///r1.amr",
                new Date(9000L));
        recordings.add(recording);
        recordings.add(new Recording(null, "Other watch", MY_PHONE, "13800000002", "file:///r2.amr",
                new Date(9100L)));
        // As RecordingPlayActivity renames it.
        recording.setName("Class");
        recordings.update(recording);
        GalbsApplication.getDaoSession().clear();

        List<Recording> listed = recordings.findByPupilNumber(WATCH);
        assertEquals(1, listed.size());
        assertEquals("Class", listed.get(0).getName());
        assertEquals("file:///r1.amr", listed.get(0).getFileUri());
    }
}
