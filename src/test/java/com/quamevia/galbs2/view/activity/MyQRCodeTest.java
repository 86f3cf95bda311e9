package com.quamevia.galbs2.view.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.testing.AppDriver;
import com.quamevia.galbs2.utils.SettingsStore;


import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 28: my QR code, made from the current watch's data. */
@RunWith(RobolectricTestRunner.class)
public class MyQRCodeTest {

    private static final String WATCH = "13800000001";
    private static final String GUARDIAN = "13900000001";

    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void logIn() throws Exception {
        forget(SettingsStore.class);
        forget(PupilInfoDaoImpl.class);
        GalbsAllData.setHdConfigNull();
        AppDriver.startStandIns();
        // what Activity_login keeps of the watch's login answer
        SettingsStore.getInstance().setAccount(WATCH).setMyPhone(GUARDIAN).commit2();
        SettingsStore.getInstance().setDeviceActivateState(WATCH, true);
        PupilInfo pupil = new PupilInfo(WATCH, "Lily", "", "", true, true, "123456", false, 0, 2, "", "", "", 0,
                "460000000000001", "86");
        PupilInfoDaoImpl.getInstance().addPupil(pupil);
        PupilInfoDaoImpl.getInstance().setCurrPupil(pupil);
        final boolean[] answered = new boolean[1];
        GalbsAllData.getHardwardConfig(RuntimeEnvironment.getApplication(), new GalbsAllData.GetGalbsAllDataCallBack() {
            @Override
            public void onSuccess(boolean isTrue) {
                answered[0] = true;
            }

            @Override
            public void onFailue(int statusCode, Throwable throwable) {
                answered[0] = true;
            }
        });
        AppDriver.waitFor("the watch's features", () -> answered[0]);
    }

    @After
    public void stopStandIns() {
        AppDriver.stopStandIns();
    }

    static String decode(Drawable drawable) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void myQrCodeHoldsMyNumberTheWatchsAndItsActivation() throws Exception {
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        final ImageView image = (ImageView) screen.findViewById(R.id.my_qrcode_image);
        // the screen shows an empty image until its thread has made the code
        AppDriver.waitFor("the QR code", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(GUARDIAN + "," + WATCH + ",1", decode(image.getDrawable()));
    }
}
