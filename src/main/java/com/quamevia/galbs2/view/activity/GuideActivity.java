/*
 * Shows a five-page swipe-through introduction and then hands over to the login screen. onCreate
 * applies a no-title theme, marks the guide as seen, builds the pager from inflated page layouts
 * and installs the page listener. It then asks to be exempted from battery optimisations. Dragging
 * on the last page or pressing back both start login and finish this activity. Permission results
 * go from onRequestPermissionsResult into EasyPermissions, which calls the granted or denied
 * callbacks.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.adapter.ViewPagerAdapter;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements EasyPermissions.PermissionCallbacks {
	private static final String TAG = GuideActivity.class.getSimpleName();
	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<>();
	private LayoutInflater inflater;
	private int currentPage = 0;

	/**
	 * One-based start page; setupPagerAdapter subtracts one, so 1 selects index 0, the first page.
	 */
	private final int initialPage = 1;

	private void initPageViews() {
		// The guide is flagged as seen as soon as the pages are built, before the user reaches the
		// end.
		SettingsStore.getInstance().setGuide(true).commit();

		inflater = LayoutInflater.from(this);
		pageViews.add(inflater.inflate(R.layout.pager01, null));
		pageViews.add(inflater.inflate(R.layout.pager02, null));
		pageViews.add(inflater.inflate(R.layout.pager03, null));
		pageViews.add(inflater.inflate(R.layout.pager04, null));
		pageViews.add(inflater.inflate(R.layout.pager05, null));
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	private void setupPagerAdapter() {
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initialPage - 1);
		viewPager.setVisibility(View.VISIBLE);
	}

	private void applyNoTitle() {
		GalbsApplication application = (GalbsApplication) getApplication();
		application.applyTheme(AppEnums.TitleMode.NoTitle, this);
	}
	
	private void setPageListener(){
		// 设置OnPageChangeListener监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int status) {				
				// Any drag that starts while the last page (index 4 of 5) is selected goes to
				// login, whichever way the user swipes.
				if (status == ViewPager.SCROLL_STATE_DRAGGING) {// 滚动条开始滑动
					if (currentPage == pageViews.size() - 1) {
						goToLogin();
					}
				}
			}
		});
	}
	
	private void goToLogin(){
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, Activity_login.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Request code 123 ties this method to EasyPermissions, which calls it again after the
	 * permission is granted. The code here and the one passed to requestPermissions must match.
	 */
	@pub.devrel.easypermissions.AfterPermissionGranted(123)
	public void requestBatteryPermission(){
		if (EasyPermissions.hasPermissions(this, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")){
			Log.d(TAG,"batteryRequest:REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
		}else {
			EasyPermissions.requestPermissions(this,getString(R.string.rationale_battery), 123,
					new String[]{"android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the no-title window setting takes effect.
		applyNoTitle();
		setContentView(R.layout.activity_guide);

		initPageViews();

		initViewPager();

		setupPagerAdapter();

		setPageListener();

		requestBatteryPermission();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reVal = false;
		// Back opens login instead of simply finishing, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			goToLogin();
			reVal = true;
		}
		return reVal;
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		Log.d(TAG,"onPermissionsDenied:"+requestCode+":"+list.size());
		// If the user chose never to ask again, EasyPermissions offers a dialog with settings and
		// cancel buttons.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,getString(R.string.rationale_ask_again), R.string.setting, R.string.cancel, list);
	}

	@Override
	public void onPermissionsGranted(int i, List<String> list) {
		Log.d(TAG,"onPermissionsGranted:"+i+":"+list.size());
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
