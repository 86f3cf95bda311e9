package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bound watches, switching between them, the nickname and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
        // the screen keeps the settings in a static field, made once per test process
        java.lang.reflect.Field settings = Accounts.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, SettingsStore.getInstance());
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    /** Main's drawer header (the watch's picture) opens the accounts screen */
    private Accounts openAccounts() throws Exception {
        Main main = (Main) AppDriver.loginToMain();
        main.findViewById(R.id.drawer_header_pupil_head_img).performClick();
        final Accounts accounts = (Accounts) AppDriver.next(main);
        AppDriver.waitFor("the product", () -> text(accounts, R.id.product_name_textview).length() > 0);
        return accounts;
    }

    /** the action bar's operation text ("Save") */
    private static void save(Activity screen) {
        screen.getActionBar().getCustomView().findViewById(R.id.headBar_operation).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewNicknameIsSentToTheServerAndShownForTheWatch() throws Exception {
        final Accounts accounts = openAccounts();
        assertEquals("Lily", text(accounts, R.id.nickname_txt));
        assertEquals("13800000001", text(accounts, R.id.phone_txt));
        assertEquals("Kids GPS Watch", text(accounts, R.id.product_name_textview));

        accounts.findViewById(R.id.activity_set_nickname).performClick();
        SetNicknameActivity nickname = Robolectric.buildActivity(SetNicknameActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        EditText edit = (EditText) nickname.findViewById(R.id.activity_set_nickname_edit);
        assertEquals("Lily", edit.getText().toString());
        edit.setText("Lily Rose");
        save(nickname);
        AppDriver.waitFor("the nickname screen to close", () -> nickname.isFinishing());

        AppDriver.waitFor("the new nickname", () -> "Lily Rose".equals(text(accounts, R.id.nickname_txt)));
        assertEquals("Lily Rose", PupilInfoDaoImpl.getInstance().getCurrPupil().getNickName());
    }

    @Test
    public void anUnchangedNicknameIsNotSent() throws Exception {
        final Accounts accounts = openAccounts();
        accounts.findViewById(R.id.activity_set_nickname).performClick();
        SetNicknameActivity nickname = Robolectric.buildActivity(SetNicknameActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        save(nickname);
        assertEquals(nickname.getString(R.string.input_nickname_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(!nickname.isFinishing());
    }

    private static int positionOf(Gallery gallery, String phone) {
        for (int i = 0; i < gallery.getCount() - 1; i++) {
            if (phone.equals(((com.quamevia.galbs2.dao.PupilInfo) gallery.getItemAtPosition(i)).getPhone())) {
                return i;
            }
        }
        throw new AssertionError(phone + " is not in the gallery");
    }

    /**
     * Binds a second watch the app's way: the gallery's last item opens the login screen, whose
     * login opens Main again; back on the accounts screen both watches are listed, Tom current.
     */
    private Accounts bindTomToo() throws Exception {
        Accounts accounts = openAccounts();
        Gallery gallery = (Gallery) accounts.findViewById(R.id.GY_headimg_list);
        gallery.performItemClick(null, gallery.getCount() - 1, gallery.getCount() - 1);
        Activity login = AppDriver.next(accounts);
        AppDriver.submitLogin(login, "13800000002", "654321");
        Main main = (Main) AppDriver.next(login);
        main.findViewById(R.id.drawer_header_pupil_head_img).performClick();
        final Accounts again = (Accounts) AppDriver.next(main);
        AppDriver.waitFor("Tom", () -> "Tom".equals(text(again, R.id.nickname_txt)));
        return again;
    }

    /** Tom's app is activated and his password was changed already, so his login opens Main */
    private static void startStandInsWithTomReady() {
        Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
        settings.setProperty("watch.13800000002.appActivated", "1");
        settings.setProperty("watch.13800000002.passwordChanged", "1");
        AppDriver.push = PushServerStandIn.start(18081);
        AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
    }

    @Test
    public void tappingAnotherBoundWatchLogsInToItAndMakesItCurrent() throws Exception {
        AppDriver.stopStandIns();
        startStandInsWithTomReady();
        final Accounts accounts = bindTomToo();
        Gallery gallery = (Gallery) accounts.findViewById(R.id.GY_headimg_list);
        assertEquals(3, gallery.getCount());

        int lily = positionOf(gallery, "13800000001");
        gallery.performItemClick(null, lily, lily);
        AppDriver.waitFor("Lily", () -> "Lily".equals(text(accounts, R.id.nickname_txt)));

        assertEquals("13800000001", text(accounts, R.id.phone_txt));
        assertEquals("13800000001", SettingsStore.getInstance().getAccount());
        assertEquals("123456", SettingsStore.getInstance().getPassword());
        assertEquals("13800000001", PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone());
        AppDriver.waitFor("Lily's product", () -> "Kids GPS Watch".equals(text(accounts, R.id.product_name_textview)));
    }

    @Test
    public void aCroppedPhotoBecomesTheWatchsAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user let the app use the camera and the storage earlier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Accounts accounts = openAccounts();
        Gallery gallery = (Gallery) accounts.findViewById(R.id.GY_headimg_list);
        int lily = positionOf(gallery, "13800000001");
        gallery.performItemClick(null, lily, lily);
        // Main opened this screen for a result: that start is not the camera's
        while (shadowOf(accounts).getNextStartedActivityForResult() != null) {
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.image_source_camera).performClick();
        AppDriver.frame();

        Intent camera = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(accounts).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // the crop screen writes the square it cut
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] picture = Files.readAllBytes(cropped.toPath());
        shadowOf(accounts).receiveResult(crop, Activity.RESULT_OK, null);

        AppDriver.waitFor("the avatar's address", () -> PupilInfoDaoImpl.getInstance().getCurrPupil().getHdUrl()
                .startsWith("http://127.0.0.1:18080/files/"));
        String url = PupilInfoDaoImpl.getInstance().getCurrPupil().getHdUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, readAll(in));
        }
        // three seconds on, the app keeps its own copy of the new avatar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.waitFor("the local copy", () -> AvatarDownloader.getAvatar(accounts) != null);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aWatchWhosePasswordNoLongerMatchesIsDroppedAndLoginOpens() throws Exception {
        AppDriver.stopStandIns();
        startStandInsWithTomReady();
        final Accounts accounts = bindTomToo();
        // the password this phone keeps for Lily is out of date
        com.quamevia.galbs2.dao.PupilInfo lily = PupilInfoDaoImpl.getInstance().findPupilByPhoneNum("13800000001");
        lily.setPassword("111111");
        PupilInfoDaoImpl.getInstance().modifyPupil(lily);
        Gallery gallery = (Gallery) accounts.findViewById(R.id.GY_headimg_list);
        int position = positionOf(gallery, "13800000001");
        gallery.performItemClick(null, position, position);

        AppDriver.waitFor("the login screen", () -> shadowOf(accounts).peekNextStartedActivity() != null);
        Intent login = shadowOf(accounts).getNextStartedActivity();
        assertEquals(Activity_login.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("from_flag", 0));
        assertEquals(accounts.getString(R.string.state_minus1010103), ShadowToast.getTextOfLatestToast());
        assertNull(PupilInfoDaoImpl.getInstance().findPupilByPhoneNum("13800000001"));
        assertEquals("13800000002", SettingsStore.getInstance().getAccount());
    }
}
