/*
 * Shows a splash image with an animation, runs the application's setup, then replaces itself with
 * the next screen after a short delay. onCreate posts one delayed message to navHandler. When the
 * message arrives, the handler opens the guide screen if SettingsStore reports the guide as not
 * done, and the login screen otherwise. It then finishes this activity, so back cannot return to
 * the splash.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.SettingsStore;

public class ActivityStartUp extends Activity {
	ImageView startUpImage;
	/**
	 * Final with a literal value, so it is a compile-time constant and can label the case in
	 * handleMessage.
	 */
	final public int msgNavigate = 1;

	final public int splashDelay = 500;

	Handler navHandler = new Handler() {

		@Override
		public void handleMessage(Message msgHandler) {
			switch (msgHandler.what) {
			case msgNavigate:
				Intent navIntent = null;
				if (SettingsStore.getInstance().isGuide() == false) {
					navIntent = new Intent(ActivityStartUp.this,
							GuideActivity.class);
				} else {
					navIntent = new Intent(ActivityStartUp.this,
							Activity_login.class);
				}
				ActivityStartUp.this.startActivity(navIntent);
				ActivityStartUp.this.finish();
				break;
			}
		}
	};
	
	

	private void applyWindowStyle() {
		GalbsApplication app = (GalbsApplication) this.getApplication();
		app.applyTheme(AppEnums.TitleMode.NoTitle, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyWindowStyle();
		setContentView(R.layout.activity_start_up_layout);
        startUpImage =  (ImageView)this.findViewById(R.id.start_up);
        Animation animation=AnimationUtils.loadAnimation(this, R.anim.start_up_anim);
        startUpImage.startAnimation(animation);
        GalbsApplication app = (GalbsApplication) this.getApplication();
		// onSetup runs synchronously before the delayed message is queued, so it has finished
		// before navigation can run on the main thread.
		app.onSetup();
		navHandler.sendEmptyMessageDelayed(msgNavigate, splashDelay);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key press so the splash cannot be left before navigation. Other keys
		// return false without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}else {
			return false;
		}
	}

	
}
