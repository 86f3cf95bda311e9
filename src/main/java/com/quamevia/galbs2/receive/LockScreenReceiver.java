/*
 * On each broadcast, starts a background thread that waits five seconds, then opens
 * LockScreenNotification.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevia.galbs2.view.activity.LockScreenNotification;

public class LockScreenReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		Thread thread=new Thread(){
			public void run() {
				try {
					Thread.sleep( 5*1000 );
	            	Intent i= new Intent(context, LockScreenNotification.class);
	            	// Starting an activity from a non-Activity context, such as a receiver's,
	            	// requires FLAG_ACTIVITY_NEW_TASK.
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	context.startActivity(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		
		thread.start();
	}

}
