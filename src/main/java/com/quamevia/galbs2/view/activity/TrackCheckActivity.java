/*
 * Password gate in front of TrackActivity: the button compares the typed text with the password
 * read from SettingsStore when this activity was created. A match opens the track screen, records
 * that the check passed, marks the current pupil as tracked and closes this screen. A mismatch
 * clears the field and shows an error toast, leaving the user here to retry.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.SettingsStore;

public class TrackCheckActivity extends BaseSwipeBackActivity implements View.OnClickListener {

	@Bind(R.id.track_chekc_fbt)	Button startTrack;
	@Bind(R.id.track_check_fet) EditText pwdFet;//输入跟踪密码
	SettingsStore settings = SettingsStore.getInstance();
	/**
	 * Read once at construction, so a password changed later is not seen until the activity is
	 * created again.
	 */
	String password = settings.getPassword();
	
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	private void applyExistTitle() {
		startTrack.setOnClickListener(this);
	}
	
	/**
	 * Writes through the DAO only when the current pupil is not already marked as tracked.
	 */
	private void markPupilTracking(){
		PupilInfo currPupil = pupilDao.getCurrPupil();
		if(!currPupil.getIsTrack()){//原来未标记
			currPupil.setIsTrack(true);//保存跟踪状态对应学生
			pupilDao.modifyPupil(currPupil);
		}
	}

	@Override
	public void onClick(View v) {
		String currPwd = pwdFet.getText().toString();
		if(password.equals(currPwd)){
			startActivity(new Intent(TrackCheckActivity.this, TrackActivity.class));
			settings.setTrackChecked(true).commit();//密码通过
			markPupilTracking();
			finish();
		}else {
			pwdFet.setText("");
			// 密码错误
            Toast.makeText(this, getString(R.string.state_minus2020205), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.track_check_activity);
        applyExistTitle();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
