package com.quamevia.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state at the time of each call, from ConnectivityManager.
 */
public class NetworkStatus {

	private final ConnectivityManager manager;

	public NetworkStatus(Context context) {
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Whether the active network is Wi-Fi and connected. */
	public boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	/** Whether the active network is mobile data and connected. */
	public boolean isMobileConnected() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	/** Whether any network is connected. */
	public boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** Whether any network is connected or connecting. */
	public boolean isAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnectedOrConnecting();
	}

	private boolean isConnected(int type) {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == type && info.isConnected();
	}

	private NetworkInfo activeNetwork() {
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
