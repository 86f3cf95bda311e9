package com.quamevia.galbs2.receive;

import static com.quamevia.galbs2.testing.AppDriver.WATCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * With the watch offline, a command goes out by SMS (Robolectric's SmsManager plays the
 * radio); the watch's SMS replies become alarms; the SIM receiver reacts to a new SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsModeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
		settings.setProperty("watch." + WATCH + ".online", "0");
		AppDriver.push = PushServerStandIn.start(18081);
		AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.stopStandIns();
		PushDriver.cleanUp();
	}

	/** a GSM SMS-DELIVER PDU from number, its body in UCS-2 */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // the SMS centre's address: none
		out.write(0x04); // SMS-DELIVER
		boolean international = from.startsWith("+");
		from = international ? from.substring(1) : from;
		out.write(from.length());
		out.write(international ? 0x91 : 0x81);
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x08); // UCS-2
		byte[] time = { 0x52, 0x10, 0x21, 0x31, 0x00, 0x00, 0x00 };
		out.write(time, 0, time.length);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	/** the phone receives an SMS, as the radio hands it to the app */
	private void receiveSms(String from, String body) {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu(from, body) }));
		AppDriver.frame();
	}

	private static List<AlarmMsg> alarms(Command type) {
		return AlarmMsgDaoImpl.getInstance().fetchAllMsgBySenderAndType(WATCH, type.getCode());
	}

	private static Dialog dialogTitled(final String title) {
		AppDriver.waitFor("a dialog " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.niftydialogbuilder_title);
				return d != null && d.isShowing() && t != null && title.equals(t.getText().toString());
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCommandToTheOfflineWatchGoesBySmsAndTheWatchsSmsAlarmIsStored() throws Exception {
		Main main = (Main) AppDriver.loginToMain();
		main.findViewById(R.id.more_function).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_find_device).performClick();
		dialogTitled(main.getString(R.string.find_device)).findViewById(R.id.dialog_button_sure).performClick();
		dialogTitled(main.getString(R.string.send_sms)).findViewById(R.id.dialog_button_sure).performClick();

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(WATCH, sms.getDestinationAddress());
		assertEquals(CommandBuilder.buildStatusCommand(), sms.getText());
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		AppDriver.frame();
		assertEquals(app.getString(R.string.sms_send_ok), ShadowToast.getTextOfLatestToast());
		sms.getDeliveryIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		AppDriver.frame();
		assertEquals(app.getString(R.string.sms_delivered_fail), ShadowToast.getTextOfLatestToast());

		receiveSms("+86" + WATCH, "SOS! Lily needs help");
		List<AlarmMsg> stored = alarms(Command.CARE_SOS);
		assertEquals(1, stored.size());
		assertEquals("SOS! Lily needs help", stored.get(0).getRespMsg());
		assertEquals("1", ((TextView) main.findViewById(R.id.alarm_count_text)).getText().toString());
	}

	@Test
	public void smsFromOtherNumbersAreIgnoredAndTheLastKeywordDecidesTheAlarm() {
		AppDriver.loginToMain();
		receiveSms("13800000002", "SOS");
		receiveSms(WATCH, "Hello");
		assertEquals(0, AlarmMsgDaoImpl.getInstance().fetchAllMsg().size());
		receiveSms(WATCH, "SOS: temperature 39.1");
		assertEquals(0, alarms(Command.CARE_SOS).size());
		assertEquals(1, alarms(Command.HEALTH_THERMOMETER_ALARM).size());
	}

	@Test
	public void aNewSimLogsOutAndMainSendsTheUserToTheLogin() {
		Main main = (Main) AppDriver.loginToMain();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		AppDriver.frame();
		assertEquals(-1, SettingsStore.getInstance().getSimState());

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSubscriberId("460009999999999");
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		AppDriver.frame();
		assertFalse(SettingsStore.getInstance().isLogin());
		AppDriver.waitFor("the SIM notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(main.getString(R.string.sim_change_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
