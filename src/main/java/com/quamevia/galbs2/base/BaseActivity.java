/*
 * Base for the app's fragment activities. onCreate applies the no-title theme through the
 * application, caches the screen metrics and simple class name, and registers the instance in the
 * ActivityStack singleton; finish and onDestroy remove it again. Permission results are passed
 * through EasyPermissions, and a denial turns the request code into a rationale string for the
 * never-ask-again prompt.
 */
package com.quamevia.galbs2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import butterknife.ButterKnife;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppEnums;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
	private static final String TAG = BaseActivity.class.getSimpleName();
	protected Boolean pendingFlag = false;
	protected int screenWidth;
	protected int screenHeight;
	protected float screenDensity;
	protected String className;
	protected ActivityStack activityStack = ActivityStack.getInstance();
	protected Context context;
	private static String baseDialogTag = "basedialog";
	private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalbsApplication.initCloud(getApplicationContext());
		applyNoTitle();
		context = this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// These are in pixels; divide by screenDensity for dp, e.g. 1080 px at density 3.0 is 360
		// dp.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;
		className=this.getClass().getSimpleName();

		// Registered last, after setup, so ActivityStack.finishAll and finishAllExcept can reach
		// this activity from here on.
		activityStack.pushActivity(this);

	}

	private void applyNoTitle() {
		((GalbsApplication)getApplication()).applyTheme(AppEnums.TitleMode.NoTitle, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers destruction that does not pass through finish, such as recreation after a
		// configuration change, where the new instance pushes itself again in onCreate.
		ActivityStack.getInstance().popActivity(this);
	}


	@Override
	public void finish() {
		super.finish();
		// Leaves the stack as soon as finish is requested; the later pop in onDestroy then finds
		// nothing, since List.remove leaves the list unchanged for an absent element.
		activityStack.popActivity(this);
	}


	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this int overload binds, so annotated view fields are set only when a subclass
		// inflates its layout by resource id.
		ButterKnife.bind(this);
	}



	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + deniedPermissions.size());
		String permissionString;
		// Several codes share a rationale: 122, 124 and 129 get the call text, 128 and 130 the
		// storage text, and any unlisted code the generic ask-again text.
		switch (requestCode) {
			case 122:
			case 124:
			case 129:
				permissionString = getString(R.string.rationale_call);
				break;
			case 123:
				permissionString = getString(R.string.rationale_battery);
				break;
			case 125:
				permissionString = getString(R.string.rationale_camera);
				break;
			case 126:
				permissionString = getString(R.string.rationale_record_audio);
				break;
			case 127:
				permissionString = getString(R.string.rationale_sms);
				break;
			case 128:
			case 130:
				permissionString = getString(R.string.rationale_storage);
				break;
			case 131:
				permissionString = getString(R.string.app_need_get_location_permission);
				break;
			default:
				permissionString = getString(R.string.rationale_ask_again);
		}
		Log.d("test_permission","BaseActivity permissionString = "+permissionString+" code ="+requestCode);
		// The settings prompt is shown only while EasyPermissions.dialogShowing is false.
		if (!EasyPermissions.dialogShowing)
			EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,permissionString,R.string.setting,R.string.cancel,deniedPermissions);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the system result to EasyPermissions, which calls back onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);



	}

}
