package com.quamevia.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quamevia.cloud.entity.NotificationEntity;
import com.quamevia.commons.util.PhoneStatePrefs;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.SystemConfig;

public class NotificationShowActivity extends Activity {
	
	private NotificationEntity notification = null;
	private WebView webView = null;
	private String userId = null;
	private String imsi = null;
	private String imei = null;
	private String deviceId = null;
	private boolean loaded = true;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_show);
		webView = (WebView) findViewById(R.id.noti_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		userId = PhoneStatePrefs.getInstance(getApplication()).getImsi();
		deviceId = SimInfo.getLine1Number2(this);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "0" ;
		}
		SystemConfig systemConfig = SystemConfig.getInstance(this);
		
		imsi = systemConfig.getProjectId();
		imei = systemConfig.getProductId();
		Intent intent = getIntent();
		if(intent != null){
			try {
				notification = (NotificationEntity) intent.getSerializableExtra("detail");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loaded = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reseult = true;
		// 返回键优先在网页内后退,否则退出本页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				reseult = false;
				webView.goBack();
			} else {
				finish();
			}
		}else {
			finish();
		}
		return reseult;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		 
		if(!loaded){
			finish();
			return;
		}
		
		if (notification != null) {
			try {
				StringBuffer stringBuffer = new StringBuffer(50);

				stringBuffer.append(notification.getHtmlUrl()).append(imei+"/")
						.append(imsi+"/").append(userId+"/")
						.append(deviceId+"/");
				webView.loadUrl(stringBuffer.toString());
				loaded = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
