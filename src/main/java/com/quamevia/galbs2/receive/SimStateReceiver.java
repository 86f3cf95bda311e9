/*
 * Maps the SIM state after each SIM_STATE_CHANGED broadcast to a stored code: -1 absent, 0 ready,
 * 1 ready with refreshChannelId returning true, -2 any other state. Code 1 also clears the login
 * flag and, when Main's handler is set, sends it message 3.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.Main;

public class SimStateReceiver extends BroadcastReceiver {

	/**
	 * Each branch of the switch assigns it before it is stored, so a value left over from an
	 * earlier broadcast is never saved.
	 */
	private int simState = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (manager.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				simState = -1;
				break;
			case TelephonyManager.SIM_STATE_READY:
				simState = 0;
				if (AppUtils.getInstance().refreshChannelId(context))
					simState = 1;
				break;
			default:
				simState = -2;
			}
			SettingsStore.getInstance().setSimState(simState).commit();
			if (simState == 1) {
				SettingsStore.getInstance().setLogin(false).commit();
				if (Main.weakHandler != null) {
					Message message = Message.obtain();
					message.what = 3;
					Main.weakHandler.sendMessage(message);
				}
			}
		}
	}
}
