/*
 * Lets the user pick one of three themes, marked by a check icon, and restarts the launch screen
 * after a change. onResume reads the stored theme mode and marks its row. A tap on another row or
 * its icon marks and stores the new mode in SettingsStore, then shows a non-cancelable progress
 * dialog. Two seconds later the handler dismisses it, shows a toast and starts the launch activity
 * with CLEAR_TOP before finishing this screen.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.ActivityStack;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.CircularProgressDialog;

public class SwitchAppThemeActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {
	// 主题选择界面
	private RelativeLayout theme1Layout, theme2Layout, theme3Layout;
	private ImageView theme1Icon, theme2Icon, theme3Icon;
	private CircularProgressDialog progressDialog;
	private final int switchDoneWhat = 1;

	private SettingsStore settings = null;
	private int currentTheme;
	private int selectedRes, unselectedRes;// 主题被选中时的图标
 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case switchDoneWhat:
				// Acts only while the dialog is still showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ToastUtils.showToast(SwitchAppThemeActivity.this,
							R.string.app_switch_theme_successfully);
					// Mode 1 reopens the launch screen without ending the process.
					relaunchAfterSwitch(1);
				}
				break;
			default:
				break;
			}
		}
	};

	// 选择主题
	private void selectTheme(int theme) {
		// Every call also saves the mode. Values 1 to 3 mark their own row, while any other value
		// marks the first row but is still stored as given; for example, 0 shows theme 1 checked
		// and saves 0.
		currentTheme = theme;
		switch (theme) {
		case 1:
			theme1Icon.setImageResource(selectedRes);
			theme2Icon.setImageResource(unselectedRes);
			theme3Icon.setImageResource(unselectedRes);
			break;
		case 2:
			theme1Icon.setImageResource(unselectedRes);
			theme2Icon.setImageResource(selectedRes);
			theme3Icon.setImageResource(unselectedRes);
			break;
		case 3:
			theme1Icon.setImageResource(unselectedRes);
			theme2Icon.setImageResource(unselectedRes);
			theme3Icon.setImageResource(selectedRes);
			break;

		default:
			theme1Icon.setImageResource(selectedRes);
			theme2Icon.setImageResource(unselectedRes);
			theme3Icon.setImageResource(unselectedRes);
			break;
		}
		settings.setThemeMode(currentTheme);
	}

	/** 切换后的处理方式：1 重新打开启动界面，2 关闭其他界面后回到启动界面 */
	private void relaunchAfterSwitch(int which) {
		switch (which) {
		case 1:
			// CLEAR_TOP removes activities above an existing launch activity in the task, and this
			// screen then finishes.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			i .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(i);
			finish();
			break;
		case 2:
			// Mode 2 finishes every other activity tracked by ActivityStack before starting the
			// launch activity.
			ActivityStack.getInstance().finishAllExcept(this.getClass());

			Intent launchIntent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());

			startActivity(launchIntent);
			finish();
			break;
		default:
			break;
		}
	}

	

	/** 应用已有布局 **/
	private void applyExistTitle() {
		/** 获取资源文件中的attr */
		TypedArray a = obtainStyledAttributes(new int[] {
				R.attr.common_selected_icon, R.attr.common_unselected_icon });

		// Check icons come from theme attributes, with the drawables as fallbacks.
		selectedRes = a.getResourceId(0, R.drawable.selected);
		unselectedRes = a.getResourceId(1, R.drawable.unselected);
		a.recycle();

		theme1Layout = (RelativeLayout) findViewById(R.id.RL_selecte1);
		theme2Layout = (RelativeLayout) findViewById(R.id.RL_selecte2);
		theme3Layout = (RelativeLayout) findViewById(R.id.RL_selecte3);

		theme1Icon = (ImageView) findViewById(R.id.selected1);
		theme2Icon = (ImageView) findViewById(R.id.selected2);
		theme3Icon = (ImageView) findViewById(R.id.selected3);

		progressDialog = new CircularProgressDialog(SwitchAppThemeActivity.this);
		progressDialog.setMessage(getResources().getString(
				R.string.app_switch_remind));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		// Both the icon and its row get the listener, so onClick accepts either id for each theme.
		theme1Icon.setOnClickListener(this);
		theme2Icon.setOnClickListener(this);
		theme3Icon.setOnClickListener(this);
		theme1Layout.setOnClickListener(this);
		theme2Layout.setOnClickListener(this);
		theme3Layout.setOnClickListener(this);
	}

	private void syncTheme() {
		// settings is first assigned here, so selectTheme and onClick rely on onResume having run.
		settings = SettingsStore.getInstance();
		currentTheme = settings.getThemeMode();
		selectTheme(currentTheme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_theme_setting);
		applyExistTitle();
	}

	@Override
	public void onResume() {
		super.onResume();
		syncTheme();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Tapping the current theme does nothing, so the dialog and relaunch follow only a real
		// change.
		switch (v.getId()) {
		case R.id.RL_selecte1:
		case R.id.selected1:
			if (1 != currentTheme) {
				selectTheme(1);
				showProgress();
			}
			break;
		case R.id.RL_selecte2:
		case R.id.selected2:
			if (2 != currentTheme) {
				selectTheme(2);
				showProgress();
			}
			break;
		case R.id.RL_selecte3:
		case R.id.selected3:
			if (3 != currentTheme) {
				selectTheme(3);
				showProgress();
			}
			break;
		default:
			break;
		}
	}

	private void showProgress() {
		// The guard keeps a second tap during the two seconds from queueing another switch
		// message.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			handler.sendEmptyMessageDelayed(switchDoneWhat, 2000);
		}
	}
}
