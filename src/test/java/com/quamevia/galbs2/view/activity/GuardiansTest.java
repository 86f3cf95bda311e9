package com.quamevia.galbs2.view.activity;

import static com.quamevia.galbs2.view.activity.ContactScreens.click;
import static com.quamevia.galbs2.view.activity.ContactScreens.next;
import static com.quamevia.galbs2.view.activity.ContactScreens.reload;
import static com.quamevia.galbs2.view.activity.ContactScreens.toast;
import static com.quamevia.galbs2.view.activity.ContactScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The watch's guardians, from the main menu's guardian item, against the server stand-in
 * (which starts with the main guardian 13900000001, the logged-in user).
 */
@RunWith(RobolectricTestRunner.class)
public class GuardiansTest {

    private ActivityController<GuardianListActivity> listController;
    private GuardianListActivity list;
    private ListView rows;

    @Before
    public void openList() throws Exception {
        AppDriver.reset();
        AppDriver.startStandIns();
        listController = ContactScreens.fromMoreMenu(ContactScreens.main(), R.id.ll_guardian, GuardianListActivity.class);
        list = listController.get();
        rows = (ListView) list.findViewById(R.id.activity_guardian_list);
        waitForRows(1);
    }

    @After
    public void stop() {
        AppDriver.stopStandIns();
    }

    /** back on the list, which asks the server again */
    private void waitForRows(int count) throws Exception {
        reload(listController);
        assertEquals(count, rows.getAdapter().getCount());
    }

    private GuardianEntity row(int position) {
        return (GuardianEntity) rows.getAdapter().getItem(position);
    }

    private String hint() {
        return ((TextView) list.findViewById(R.id.could_add_guardian_count)).getText().toString();
    }

    private SetGuardianActivity openAdd() {
        list.findViewById(R.id.headBar_operation).performClick();
        return next(list, SetGuardianActivity.class).get();
    }

    private static void fill(Activity a, String phone, String nickname, String cornet) {
        ((EditText) a.findViewById(R.id.activity_set_guardian_edit)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_set_nickname_edit)).setText(nickname);
        ((EditText) a.findViewById(R.id.activity_set_cornet_edit)).setText(cornet);
    }

    private GuardianDetailActivity openDetail(int position) {
        rows.performItemClick(null, position, position);
        return next(list, GuardianDetailActivity.class).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void deleteConfirmed(Activity detail) {
        detail.findViewById(R.id.BT_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
    }

    private static void deleted(final Activity detail) throws Exception {
        deleteConfirmed(detail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return detail.isFinishing(); }
        });
    }

    @Test
    public void addRenameAndDeleteAGuardian() throws Exception {
        assertEquals("11 more guardians can be added", hint());

        SetGuardianActivity add = openAdd();
        fill(add, "13900000002", "Dad", "");
        click(add, R.id.headBar_operation, true);
        waitForRows(2);
        assertEquals("Mum", row(0).getNickName());
        assertEquals("13900000002", row(1).getPhone());
        assertEquals("10 more guardians can be added", hint());

        final GuardianDetailActivity detail = openDetail(1);
        assertEquals("Dad", text(detail, R.id.nickname_hint));
        detail.findViewById(R.id.RL_nickname).performClick();
        SetGuardianNicknameActivity rename = next(detail, SetGuardianNicknameActivity.class).get();
        ((EditText) rename.findViewById(R.id.activity_set_nickname_edit)).setText("Papa");
        click(rename, R.id.headBar_operation, true);
        assertEquals("Papa", text(detail, R.id.nickname_hint));

        deleted(detail);
        waitForRows(1);
        assertEquals("13900000001", row(0).getPhone());
    }

    @Test
    public void theAddFormChecksEachFieldAndThatTheWatchIsOnline() throws Exception {
        SetGuardianActivity add = openAdd();
        View ok = add.findViewById(R.id.headBar_operation);
        fill(add, "", "Dad", "");
        ok.performClick();
        toast(R.string.input_phone_number_not_empty);
        fill(add, "13900000001", "Dad", "");
        ok.performClick();
        toast(R.string.input_phone_number_exist);
        fill(add, "13900000002", "Dad", "66a");
        ok.performClick();
        toast(R.string.input_cornet_must_num);
        fill(add, "13900000002", "", "661");
        ok.performClick();
        toast(R.string.input_nickname_not_empty);

        Properties settings = ServerStandIn.loadSettings(ServerStandIn.SETTINGS_FILE);
        settings.setProperty("watch." + AppDriver.WATCH + ".online", "0");
        AppDriver.server.stop();
        AppDriver.server = ServerStandIn.start(18080, settings, AppDriver.push);
        fill(add, "13900000002", "Dad", "");
        ok.performClick();
        final String offline = add.getString(R.string.user_offline_please_try_later);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return offline.equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertFalse(add.isFinishing());
        waitForRows(1);
    }

    @Test
    public void theMainGuardianGoesLastAndTheNextFirstGuardianIsTheUser() throws Exception {
        SetGuardianActivity add = openAdd();
        fill(add, "13900000002", "Dad", "");
        click(add, R.id.headBar_operation, true);
        waitForRows(2);
        deleteConfirmed(openDetail(0));
        toast(R.string.please_delete_deputy_guardian);
        waitForRows(2);

        deleted(openDetail(1));
        waitForRows(1);
        deleted(openDetail(0));
        waitForRows(0);
        assertEquals("12 more guardians can be added", hint());

        add = openAdd();
        fill(add, "13900000002", "Dad", "");
        add.findViewById(R.id.headBar_operation).performClick();
        toast(R.string.input_my_phone_number);
        fill(add, "13900000001", "Mum", "");
        click(add, R.id.headBar_operation, true);
        waitForRows(1);
        assertEquals(1, row(0).getIsMain());
    }

    @Test
    public void theShortNumberMustBeDigitsAndNew() throws Exception {
        GuardianDetailActivity detail = openDetail(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.RL_short_number).getVisibility());
        detail.findViewById(R.id.RL_short_number).performClick();
        SetGuardianCornetActivity cornet = next(detail, SetGuardianCornetActivity.class).get();
        ((EditText) cornet.findViewById(R.id.activity_set_cornet_edit)).setText("66a");
        cornet.findViewById(R.id.headBar_operation).performClick();
        toast(R.string.input_cornet_must_num);
        ((EditText) cornet.findViewById(R.id.activity_set_cornet_edit)).setText("661");
        click(cornet, R.id.headBar_operation, true);
        assertEquals("661", text(detail, R.id.short_number_hint));

        detail.findViewById(R.id.RL_short_number).performClick();
        cornet = next(detail, SetGuardianCornetActivity.class).get();
        assertEquals("661", text(cornet, R.id.activity_set_cornet_edit));
        cornet.findViewById(R.id.headBar_operation).performClick();
        toast(R.string.input_cornet_exist);
        waitForRows(1);
        assertEquals("661", row(0).getCornet());
    }

    @Test
    public void aNewPhotoGoesUpAndComesBackWithTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GuardianDetailActivity detail = openDetail(0);
        detail.findViewById(R.id.RL_head_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_source_camera).performClick();
        AppDriver.frame();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(detail).getNextStartedActivity();
        Uri photo = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(new File(photo.getPath()));
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String url = GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900000001") == null ? null
                        : GuardianDaoImpl.getInstance().findGuardianByPhoneNum("13900000001").getHeadUrl();
                return url != null && url.endsWith(".jpg");
            }
        });
        waitForRows(1);
        assertTrue(row(0).getHeadUrl().startsWith("http://127.0.0.1:18080/files/guardian"));
    }
}
