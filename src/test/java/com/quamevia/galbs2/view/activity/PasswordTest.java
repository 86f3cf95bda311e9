package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password at the first login, retrieving it by SMS, resetting the watch. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        // Tom's app is activated; his password is still the watch's first one
        Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
        settings.setProperty("watch.13800000002.appActivated", "1");
        AppDriver.push = PushServerStandIn.start(18081);
        AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
        java.lang.reflect.Field accountsSettings = Accounts.class.getDeclaredField("settings");
        accountsSettings.setAccessible(true);
        accountsSettings.set(null, SettingsStore.getInstance());
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Tom's first login asks for a new password */
    private static activity_mod_pwd firstLogin() {
        Activity login = AppDriver.toLogin();
        AppDriver.submitLogin(login, "13800000002", "654321");
        return (activity_mod_pwd) AppDriver.next(login);
    }

    /** Main's drawer header opens the accounts screen, whose row opens the next screen */
    private static Activity fromAccounts(int row) {
        Main main = (Main) AppDriver.loginToMain();
        main.findViewById(R.id.drawer_header_pupil_head_img).performClick();
        Activity accounts = AppDriver.next(main);
        accounts.findViewById(row).performClick();
        return AppDriver.next(accounts);
    }

    @Test
    public void theFirstLoginAsksForANewPasswordThatTheServerTakes() throws Exception {
        final activity_mod_pwd screen = firstLogin();
        type(screen, R.id.ET_modPwd_pwd, "246810");
        type(screen, R.id.ET_modPwd_repeat_pwd, "246810");
        screen.findViewById(R.id.ET_modPwd_confirm).performClick();
        assertTrue(AppDriver.next(screen) instanceof Main);

        assertTrue(screen.isFinishing());
        assertEquals("246810", SettingsStore.getInstance().getPassword());
        assertEquals("246810", PupilInfoDaoImpl.getInstance().getCurrPupil().getPassword());
    }

    @Test
    public void theNewPasswordMustBeGivenTwiceAlikeAndDifferFromTheCurrentOne() throws Exception {
        activity_mod_pwd screen = firstLogin();
        screen.findViewById(R.id.ET_modPwd_confirm).performClick();
        assertEquals(screen.getString(R.string.input_password_not_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ET_modPwd_pwd, "246810");
        type(screen, R.id.ET_modPwd_repeat_pwd, "246811");
        screen.findViewById(R.id.ET_modPwd_confirm).performClick();
        assertEquals(screen.getString(R.string.input_confirm_password_differ), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ET_modPwd_pwd, "654321");
        type(screen, R.id.ET_modPwd_repeat_pwd, "654321");
        screen.findViewById(R.id.ET_modPwd_confirm).performClick();
        assertEquals(screen.getString(R.string.input_new_password_not_first_pasword), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("654321", SettingsStore.getInstance().getPassword());
    }

    @Test
    public void retrievingThePasswordTextsTheCommandToTheWatch() throws Exception {
        Activity screen = fromAccounts(R.id.activity_reset_password_layout);
        assertEquals(AppDriver.WATCH, ((EditText) screen.findViewById(R.id.device_number_edittext)).getText().toString());
        screen.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + AppDriver.WATCH, sms.getDataString());
        assertEquals(CommandBuilder.buildPasswordCommand(), sms.getStringExtra("sms_body"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyOrNonDigitNumberIsRefused() throws Exception {
        Activity screen = fromAccounts(R.id.activity_reset_password_layout);
        type(screen, R.id.device_number_edittext, "");
        screen.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        assertEquals(screen.getString(R.string.input_account_name_not_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.device_number_edittext, "138-0000");
        screen.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        assertEquals(screen.getString(R.string.input_account_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theWatchIsResetOnlyWithTheRightPassword() throws Exception {
        final Activity screen = fromAccounts(R.id.activity_reset);
        type(screen, R.id.reset_check_fet, "654321");
        screen.findViewById(R.id.reset_chekc_fbt).performClick();
        assertEquals(screen.getString(R.string.state_minus2020205), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.reset_check_fet)).getText().toString());

        type(screen, R.id.reset_check_fet, AppDriver.PASSWORD);
        screen.findViewById(R.id.reset_chekc_fbt).performClick();
        Activity login = AppDriver.next(screen);
        assertTrue(login instanceof Activity_login);
        assertEquals(screen.getString(R.string.reset_device_success), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsStore.getInstance().isLogin());
    }
}
