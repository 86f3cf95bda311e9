/*
 * Starts KernelService whenever this receiver fires and the service is not found running, and
 * after boot clears the login flag and sets SIM state 1 when refreshChannelId returns true.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.SettingsStore;

public class ServiceLaunchReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The service is found by its fully qualified class name, so moving or renaming
		// KernelService needs this string changed too.
		if (!AppUtils.isServiceRunning(context, "com.quamevia.galbs2.service.KernelService")) {
			new Thread() {
				@Override
				public void run() {
					Intent serviceIntent = new Intent(context,
							KernelService.class);
					context.startService(serviceIntent);
				}
			}.start();
		}

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// SimStateReceiver makes the same two writes when the SIM becomes ready and
			// refreshChannelId returns true.
			if (AppUtils.getInstance().refreshChannelId(context)) {
				SettingsStore.getInstance().setLogin(false).commit();
				SettingsStore.getInstance().setSimState(1).commit();
			}
		}
	}
}
