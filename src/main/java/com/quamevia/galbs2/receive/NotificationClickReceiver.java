/*
 * Handles a notification click by opening IMManagerActivity when AppUtils reports the qlsz flag,
 * otherwise TalkActivity, copying over whichever extra the stored chat type selects and setting
 * the static notificationClicked flag.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.IMManagerActivity;
import com.quamevia.galbs2.view.activity.TalkActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
	
	public static final String SIMPLE_NAME=NotificationClickReceiver.class.getSimpleName();
	
	/**
	 * This class only ever sets it to true; nothing here clears it.
	 */
	public static boolean notificationClicked=false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i;
		boolean qlsz = AppUtils.getInstance().hasQlszFlag();
		if(qlsz){
			i = new Intent(context, IMManagerActivity.class);
		}else{
			i = new Intent(context, TalkActivity.class);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The stored setting at click time, not the incoming intent, decides which extra is
		// copied.
		int numKey=SettingsStore.getInstance().getNoticeChatType();
		notificationClicked=true;
		// Type 1 forwards the whole "bundle" extra; any other value forwards only the
		// SPF_KEY_SEND_SMS string.
		if(numKey==1){
			Bundle b=intent.getBundleExtra("bundle");
			i.putExtra("bundle", b);
		}else{
			String tel=intent.getStringExtra(SettingsStore.SPF_KEY_SEND_SMS);
			i.putExtra(SettingsStore.SPF_KEY_SEND_SMS, tel);
		}
		if(i!=null){
			context.startActivity(i);
		}
	}

}
