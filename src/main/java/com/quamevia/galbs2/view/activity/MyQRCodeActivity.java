/*
 * Shows a QR code encoding the user's stored phone, the current pupil's phone and a config value,
 * joined by commas. onCreate finds the image view, builds the text, clears the image, then renders
 * the bitmap on a worker thread and posts it back to the UI thread.
 */
package com.quamevia.galbs2.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.QrCodeUtils;
import com.quamevia.galbs2.utils.SettingsStore;

public class MyQRCodeActivity extends BaseSwipeBackActivity {
    private ImageView qrCodeImage = null;
    private String qrContent = null;
    private Bitmap qrBitmap = null;

    private void applyExistTitle() {
        qrCodeImage = (ImageView) findViewById(R.id.my_qrcode_image);
    }

    /**
     * Content has the form "myPhone,pupilPhone,jhy". The cached bitmap is reset so no earlier
     * image is shown.
     */
    private void buildQrContent() {
        qrContent = new StringBuffer().
                append(SettingsStore.getInstance().getMyPhone()).
                append(",").
                append(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone()).
                append(",").
                append(GalbsAllData.getHdConfig().jhy).
                toString();
        qrBitmap = null;
    }

    /**
     * Runs before generation, so the view first gets a null bitmap and stays blank until the
     * worker finishes.
     */
    private void showQrCode() {
        qrCodeImage.setImageBitmap(qrBitmap);
    }

    /**
     * 生成二维码
     */
    private void generateQrCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rendering at 400x400 pixels runs off the UI thread. The text is trimmed first.
                qrBitmap = QrCodeUtils.createQrCodeBitmap(qrContent.trim(), 400, 400);
                // On a null result the image simply stays blank.
                if (qrBitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImage.setImageBitmap(qrBitmap);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        // The view lookup must come before showQrCode, and the content must be built before
        // generateQrCode reads it.
        applyExistTitle();
        buildQrContent();
        showQrCode();
        generateQrCode();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
