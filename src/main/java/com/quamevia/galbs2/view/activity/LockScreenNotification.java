/*
 * Full-screen notice that appears over the lock screen and wakes the display; a quick double tap
 * anywhere on its layout closes it.
 */
package com.quamevia.galbs2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quamevia.galbs2.R;

public class LockScreenNotification extends Activity implements View.OnTouchListener {

	private View lockView;
	private long firstTapTime;
	private long secondTapTime;
	private int tapCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the activity show on top of the keyguard and turn the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.lock_screen_msg);
		lockView = findViewById(R.id.lock_screen_layout);
		lockView.setOnTouchListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// Only ACTION_DOWN counts as a tap. Downs at 0 ms and 600 ms finish the activity, while
		// downs at 0 ms and 1500 ms make 1500 the new first tap.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			tapCount++;
			// Two downs within 1000 ms close the screen; otherwise the later tap becomes the new
			// first tap.
			if (tapCount == 1) {
				firstTapTime = System.currentTimeMillis();
			}else if(tapCount == 2){
				secondTapTime = System.currentTimeMillis();
				if(secondTapTime - firstTapTime < 1000){
					this.finish();
					this.tapCount = 0;
					this.firstTapTime = 0;
				}else{
					this.tapCount = 1;
					this.firstTapTime = secondTapTime;
				}
				this.secondTapTime = 0;
			}
		}
		// Every touch is consumed, so nothing under the layout reacts to it.
		return true;
	}
}
