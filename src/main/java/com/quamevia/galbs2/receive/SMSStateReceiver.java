/*
 * Shows a long toast reporting whether an outgoing SMS was sent or delivered, judged by the result
 * code the platform sets on broadcasts with the actions SMS_SEND_ACTION and SMS_DELIVERED_ACTION.
 */
package com.quamevia.galbs2.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.quamevia.galbs2.R;

public class SMSStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only RESULT_OK counts as success; the generic-failure case and every other code show the
		// same failure text.
		if(action.equals("SMS_SEND_ACTION")) {
			switch(getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, context.getString(R.string.sms_send_ok), Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, context.getString(R.string.sms_send_fail), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(context, context.getString(R.string.sms_send_fail), Toast.LENGTH_LONG).show();
					break;
			}
		}
		// The two checks are separate ifs, but an intent carries one action, so at most one toast
		// appears per broadcast.
		if(action.equals("SMS_DELIVERED_ACTION")) {
			switch(getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, context.getString(R.string.sms_delivered_ok), Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, context.getString(R.string.sms_delivered_fail), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(context, context.getString(R.string.sms_delivered_fail), Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

}
