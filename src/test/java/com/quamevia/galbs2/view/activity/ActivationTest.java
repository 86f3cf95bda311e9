package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A watch's QR code scanned at login, and activating the app for the watch by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final String TOM = "13800000002";

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        // Tom's app is not activated; his password is the code's key, the number's last six digits
        Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
        settings.setProperty("watch." + TOM + ".password", "000002");
        AppDriver.push = PushServerStandIn.start(18081);
        AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    /** taps the login screen's scan icon; the scanner stand-in reads text */
    private static void scan(Activity login, String text) {
        login.findViewById(R.id.ET_scan_number).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(cn.hugo.android.scanner.CaptureActivity.class,
                new Intent(request).putExtra("scan_text", text)).setup().get();
        shadowOf(login).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static NiftyDialogBuilder dialog(final int message) {
        AppDriver.waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof NiftyDialogBuilder && d.isShowing() && d.getContext().getString(message)
                    .equals(((TextView) d.findViewById(R.id.niftydialogbuilder_message)).getText().toString());
        });
        return (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
    }

    /** the next SMS the screen hands to the messaging app, if any */
    private static Intent sms(Activity screen) {
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null;) {
            if (Intent.ACTION_SENDTO.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedWatchIsActivatedBySmsAndItsLoginOpensMain() {
        Activity login = AppDriver.toLogin();
        scan(login, "{\"IPhone\":\"" + TOM + "\"}");
        assertEquals(TOM, text(login, R.id.ET_lg_number));
        assertEquals("000002", text(login, R.id.ET_lg_pwd));
        dialog(R.string.go_to_activate_device_remind_string).findViewById(R.id.dialog_button_sure).performClick();

        Activity activate = AppDriver.next(login);
        assertTrue(activate instanceof ActivateDeviceOrApp);
        ((EditText) activate.findViewById(R.id.input_device_number)).setText(TOM);
        activate.findViewById(R.id.activate_app_or_device_bt).performClick();
        dialog(R.string.send_activate_sms_remind).findViewById(R.id.dialog_button_sure).performClick();
        assertEquals("smsto:" + com.quamevia.commons.util.DeviceInfo.pickPhoneNumber(-1, null), sms(activate).getDataString());
        // back from the SMS app: the app waits for the activation, then logs in again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activate);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activate);

        assertTrue(AppDriver.next(activate) instanceof Main);
        assertTrue(SettingsStore.getInstance().isLogin());
        assertEquals(TOM, SettingsStore.getInstance().getAccount());
        assertEquals("000002", SettingsStore.getInstance().getPassword());
    }

    @Test
    public void theAppActivatedBySmsFromTheLoginReachesMainAndStays() {
        Activity login = AppDriver.toLogin();
        AppDriver.submitLogin(login, TOM, "000002");
        dialog(R.string.go_to_activate_device_remind_string).findViewById(R.id.dialog_button_sure).performClick();
        Activity activate = AppDriver.next(login);
        ((EditText) activate.findViewById(R.id.input_device_number)).setText(TOM);
        activate.findViewById(R.id.activate_app_or_device_bt).performClick();
        dialog(R.string.send_activate_sms_remind).findViewById(R.id.dialog_button_sure).performClick();
        Intent sms = sms(activate);
        assertEquals("smsto:10690000001", sms.getDataString());
        // the phone network hands the SMS to the server
        assertTrue(AppDriver.server.receiveSms(sms.getData().getSchemeSpecificPart(), sms.getStringExtra("sms_body")));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activate);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activate);

        // activated, Tom's first login asks for a new password, then Main opens
        Activity modPwd = AppDriver.next(activate);
        assertTrue(SettingsStore.getInstance().isAppActivated(TOM));
        ((TextView) modPwd.findViewById(R.id.ET_modPwd_pwd)).setText("246810");
        ((TextView) modPwd.findViewById(R.id.ET_modPwd_repeat_pwd)).setText("246810");
        modPwd.findViewById(R.id.ET_modPwd_confirm).performClick();
        assertTrue(AppDriver.next(modPwd) instanceof Main);
        // so Main does not log in again to find out
        assertTrue(SettingsStore.getInstance().isAppActivated(TOM));
    }

    @Test
    public void aCodeThatIsNotTheWatchsIsRefused() {
        Activity login = AppDriver.toLogin();
        scan(login, "http://example.com/not-a-watch");
        assertEquals(login.getString(R.string.scan_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.ET_lg_number));
        assertFalse(SettingsStore.getInstance().isLogin());
        // a number shorter than six digits is its own password
        scan(login, "{\"IPhone\":\"12345\"}");
        assertEquals("12345", text(login, R.id.ET_lg_pwd));
    }

    @Test
    public void theActivationNeedsAKnownAreaCodeAndANumberAndTextsTheWatch() {
        Activity login = AppDriver.toLogin();
        login.findViewById(R.id.activate_device_or_app).performClick();
        Activity activate = AppDriver.next(login);
        assertEquals("86", text(activate, R.id.input_device_area_code));
        activate.findViewById(R.id.activate_app_or_device_bt).performClick();
        assertEquals(activate.getString(R.string.remind_user_input_phone_number), ShadowToast.getTextOfLatestToast());
        ((EditText) activate.findViewById(R.id.input_device_area_code)).setText("9999");
        ((EditText) activate.findViewById(R.id.input_device_number)).setText(TOM);
        activate.findViewById(R.id.activate_app_or_device_bt).performClick();
        assertEquals(activate.getString(R.string.country_area_code_is_invalide), ShadowToast.getTextOfLatestToast());
        assertNull(sms(activate));

        ((EditText) activate.findViewById(R.id.input_device_area_code)).setText("86");
        activate.findViewById(R.id.activate_app_or_device_bt).performClick();
        dialog(R.string.send_activate_sms_remind).findViewById(R.id.dialog_button_sure).performClick();
        Intent sms = sms(activate);
        assertEquals("smsto:+86" + TOM, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("FSXL"));
    }
}
