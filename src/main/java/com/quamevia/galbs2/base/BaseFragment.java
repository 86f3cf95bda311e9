/*
 * Base fragment that keeps its host activity and handles runtime permission results through
 * EasyPermissions, mapping each denied request code to the same rationale strings as BaseActivity
 * before asking for the never-ask-again prompt.
 */
package com.quamevia.galbs2.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.quamevia.galbs2.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment  implements EasyPermissions.PermissionCallbacks {
	private static final String TAG = BaseFragment.class.getSimpleName();
	protected Activity activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assigned once the host activity's onCreate has finished; before this callback the field
		// is null.
		activity = getActivity();
	}


	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + deniedPermissions.size());
		String permissionString;
		// Codes 122, 124 and 129 share the call rationale, 128 and 130 the storage one; any other
		// code gets the generic ask-again text.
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
		Log.d("test_permission","permissionString = "+permissionString);
		// Unlike BaseActivity, there is no dialogShowing check, so the settings prompt is requested on
		// every denial.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,permissionString,R.string.setting,R.string.cancel,deniedPermissions);


	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> permissionList) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + permissionList.size());

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions is given this fragment as the callback, so the handlers in this class
		// receive the outcome.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
	}


}
