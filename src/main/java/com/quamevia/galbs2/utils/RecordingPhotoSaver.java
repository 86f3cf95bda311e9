/*
 * Turns server notices about a newly downloaded photo or recording into database rows. Each save
 * closes the dialog held by DialogHelper and inserts a row named with the localized prefix. It
 * then renames the row to that prefix plus the id the DAO returned and updates it, so each saved
 * name ends in its row id. A notice without a file name is ignored.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.dao.impl.PhotoDaoImpl;
import com.quamevia.galbs2.dao.impl.RecordingDaoImpl;
import com.quamevia.galbs2.entity.RecordingMonitorResp;
import com.quamevia.galbs2.view.DialogHelper;

import java.util.Date;

public class RecordingPhotoSaver {
    private static RecordingPhotoSaver instance = null;

    String tag = RecordingPhotoSaver.class.toString();
    PhotoDaoImpl photoDao = PhotoDaoImpl.getInstance();    // 相片DAO
    SettingsStore deviceInfo = SettingsStore.getInstance();
    RecordingDaoImpl recordingDao = RecordingDaoImpl.getInstance();

    /**
     * Private, so instances come only from getInstance.
     */
    private RecordingPhotoSaver() {}

/**
     * 获取该类实例对象
     */
    public static RecordingPhotoSaver getInstance() {
        // The object is created on the first call, and later calls return that same object.
        if(instance == null) {
            synchronized (RecordingPhotoSaver.class) {
                if (instance == null) {
                    instance = new RecordingPhotoSaver();
                }
            }
        }

        return instance;
    }

    // 当有新相片时保存到数据库中
    public void saveNewPhoto(Context context, RecordingMonitorResp resp) {
        if(photoDao != null) {
            // 获取照片文件名称
            String photoName = resp.getDownFile();
            if(!TextUtils.isEmpty(photoName)) {
                DialogHelper.dismiss();
                // 初始化相片实体
                PhotoBean photo = new PhotoBean(context.getString(R.string.new_photo), deviceInfo.getMyPhone(),
                        deviceInfo.getAccount(), photoName, "", resp.getServerTime());

                // 保存照片, 并以返回的id重新命名
                long id = photoDao.add(photo);
                // For example, id 12 gives the new-photo string followed by 12.
                photo.setName(context.getString(R.string.new_photo) + id);
                photoDao.update(photo);
            }
        }
    }

    // 当有新录音时保存到数据库中, whether RecordingMonitorActivity is open or not
    public void saveNewRecording(Context context, RecordingMonitorResp resp) {
        String fileName = resp.getDownFile();
        if(!TextUtils.isEmpty(fileName)) {
            DialogHelper.dismiss();
            // A missing sender falls back to the account, and a missing server time falls back to
            // the current time.
            String recorder = resp.getSender() != null ? resp.getSender() : deviceInfo.getAccount();
            Date time = resp.getServerTime() != null ? resp.getServerTime() : new Date();
            Recording recording = new Recording(null, context.getString(R.string.recording_monitor_new),
                    deviceInfo.getMyPhone(), recorder, fileName, time);
            long id = recordingDao.add(recording);
            // Same insert-then-rename step as for photos, so the recording's name carries its row
            // id.
            recording.setName(context.getString(R.string.recording_monitor_new) + id);
            recordingDao.update(recording);
        }
    }
}
