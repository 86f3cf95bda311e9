/*
 * On connectivity-change broadcasts, checks whether mobile or Wi-Fi is connected and posts the
 * result as a Message to Main.weakHandler when that handler is set.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.quamevia.galbs2.view.activity.Main;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {   
        	// getNetworkInfo returns null for a network type the device lacks, hence the null
        	// checks below.
        	NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Message msg = Message.obtain();
            // 1: no connection, 2: mobile or wifi connected
            if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
            	msg.what = 1;
            } else {
            	msg.what = 2;
            }
            // With no handler set, the result is simply dropped and nothing is posted.
            if(Main.weakHandler != null){
            	Main.weakHandler.sendMessage(msg);
            }
        }  
	}

}
