package com.quamevia.galbs2.testing;

import android.content.Context;

import com.quamevia.galbs2.GalbsApplication;

/**
 * The application that the tests run (robolectric.properties). Android creates a manifest receiver
 * only when a broadcast comes, after Application.onCreate; Robolectric creates them all before it,
 * and PushReceiver's fields reach the settings and the database that GalbsApplication.onCreate opens.
 * So GalbsApplication.onCreate runs here as soon as the base context is attached, and only once;
 * until Robolectric records the application, this application is its own application context, as
 * on Android.
 */
public class TestGalbsApplication extends GalbsApplication {

	private boolean created;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// the receivers made next keep the singletons they find: this application's, not a previous test's
		try {
			AppDriver.forgetSurvivors();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		onCreate();
	}

	@Override
	public Context getApplicationContext() {
		Context context = super.getApplicationContext();
		return context != null ? context : this;
	}

	@Override
	public void onCreate() {
		if (!created) {
			created = true;
			super.onCreate();
		}
	}
}
