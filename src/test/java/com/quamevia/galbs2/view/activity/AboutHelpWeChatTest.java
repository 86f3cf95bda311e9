package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevia.galbs2.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about, help and WeChat account pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpWeChatTest {

    private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static File savedCode() {
        return new File(Environment.getExternalStorageDirectory(), "publicNumber/qrCode.jpg");
    }

    /** Taps the account's QR code and, in the popup it opens, the button with this id. */
    private static void tapCodeThen(WeChatPublicNumberActivity screen, int button) {
        screen.findViewById(R.id.our_wechat_public_number_qr_code).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatCodeIsSavedToThePicturesOnceStorageIsAllowed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = savedCode().getParentFile();
        File older = new File(folder, "older.jpg");
        File kept = new File(folder, "kept");
        assertTrue(kept.mkdirs());
        assertTrue(older.createNewFile());
        WeChatPublicNumberActivity screen = Robolectric.buildActivity(WeChatPublicNumberActivity.class).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.our_wechat_public_number_qr_code)).getDrawable());

        tapCodeThen(screen, R.id.save_qr_code_picture);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(130, asked.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        assertFalse(savedCode().exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(130, STORAGE,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        tapCodeThen(screen, R.id.save_qr_code_picture);

        assertTrue(savedCode().length() > 0);
        assertFalse(older.exists());
        assertTrue(kept.isDirectory());
        assertEquals(screen.getString(R.string.file_save_successfully_to_ditination), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(savedCode()), scan.getData());
    }

    @Test
    public void weChatCodeIsNotSavedWhenCancelledDeniedOrWithoutStorage() {
        WeChatPublicNumberActivity screen = Robolectric.buildActivity(WeChatPublicNumberActivity.class).setup().get();
        tapCodeThen(screen, R.id.cancel_save_qr_code_picture);
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());

        // the user refuses storage for good: the page points to the app's settings
        tapCodeThen(screen, R.id.save_qr_code_picture);
        screen.onRequestPermissionsResult(130, STORAGE,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.rationale_storage), shadowOf(prompt).getMessage().toString());
        prompt.dismiss();

        // allowed, but no storage is mounted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tapCodeThen(screen, R.id.save_qr_code_picture);
        assertEquals(screen.getString(R.string.file_save_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(savedCode().exists());
    }
}
