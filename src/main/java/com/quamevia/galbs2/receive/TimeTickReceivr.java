/*
 * On each ACTION_TIME_TICK broadcast, sent once a minute, checks whether KernelService is among
 * the running services and starts it if not.
 */
package com.quamevia.galbs2.receive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevia.galbs2.service.KernelService;

public class TimeTickReceivr extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)){
				boolean isServiceRunning = false;
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			    // Integer.MAX_VALUE requests the whole running-service list so no size limit hides
			    // the service; the class name must match KernelService's fully qualified name
			    // exactly.
			    for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
			        if ("com.quamevia.galbs2.service.KernelService".equals(service.service.getClassName())) {
			        	isServiceRunning = true;
			        }
			    }  
			    if(!isServiceRunning){
			    	 context.startService(new Intent(context, KernelService.class));
			    }
		}
	}

}
