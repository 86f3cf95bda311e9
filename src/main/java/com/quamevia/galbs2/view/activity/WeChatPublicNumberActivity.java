/*
 * Shows a bundled QR code image and lets the user save it as a JPEG on external storage. Tapping
 * or long-pressing the image, or the title bar's operation button, opens a bottom popup with save
 * and cancel buttons, and both buttons dismiss the popup. Save checks the storage permissions,
 * empties the target folder of files, writes the image, and asks the media scanner to index it.
 * Every outcome is reported with a toast.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.ImageSourcePopup;

import runtime.permissions.support.PermissionHelper;
import runtime.permissions.support.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信公众号
 */
public class WeChatPublicNumberActivity extends BaseSwipeBackActivity {
	private View dialogView;
	private Button savePictureButton, cancelSaveButton;
	private ImageView qrCodeView;
	private ImageSourcePopup saveDialog;

	/**
	 * One listener serves the title button and both popup buttons, choosing the action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.save_qr_code_picture:
					if (saveDialog != null && saveDialog.isShowing())
						saveDialog.dismiss();
					onSaveClick();
					break;
				case R.id.cancel_save_qr_code_picture:
					if (saveDialog != null && saveDialog.isShowing())
						saveDialog.dismiss();
					break;
				case R.id.headBar_operation:
					showSaveDialog();
					break;
			}
		}
	};

	/**
	 * 初始化标题栏按钮、保存对话框和二维码的点击事件
	 */
	private void applyExistTitle() {
		// operationText and context are inherited from the base activity; this call must come
		// after setContentView in onCreate.
		operationText.setBackgroundResource(R.drawable.main_layout_top_right_more_function_selector);
		operationText.setOnClickListener(clickListener);
		// The popup layout is inflated without a parent, so its buttons are looked up in
		// dialogView rather than in the activity.
		dialogView = LayoutInflater.from(this).inflate(R.layout.save_qr_code_dialog_layout, null, false);
		savePictureButton = (Button) dialogView
				.findViewById(R.id.save_qr_code_picture);
		cancelSaveButton = (Button) dialogView
				.findViewById(R.id.cancel_save_qr_code_picture);
		qrCodeView = (ImageView) findViewById(R.id.our_wechat_public_number_qr_code);
		saveDialog = new ImageSourcePopup(context, dialogView);
		savePictureButton.setOnClickListener(clickListener);
		cancelSaveButton.setOnClickListener(clickListener);
		qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showSaveDialog();
				return true;
			}
		});
		qrCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSaveDialog();
			}
		});
	}

	private void showSaveDialog() {
		// The window's decor view is passed as the anchor for the popup.
		saveDialog.showAtBottomRight(null, getWindow().getDecorView());
	}


	private void onSaveClick() {
		saveQrCode();
	}

	/**
	 * The request code in the annotation matches the 130 passed to requestPermissions below.
	 */
	@PermissionRequest(requestCode = 130)
	private void saveQrCode() {
		String[] perms = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		// Without both permissions this call only asks for them and returns, so nothing is saved
		// on this call.
		if (!PermissionHelper.hasPermissions(this, perms)) {
			PermissionHelper.requestPermissions(this, getString(R.string.rationale_storage), 130, perms);
			return;
		}
		boolean hasMounted = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (hasMounted) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			File fileNumber = new File(path + "/publicNumber/");
			// 文件是否存在
			if (!fileNumber.exists()) {
				if (!fileNumber.mkdirs()) {
					// 目录创建失败
					ToastUtils.showToast(this, getString(R.string.file_save_failure));
					return;
				}
			} else {
				// In an existing folder, every plain file is deleted first, so the new image is
				// the only file left there; subfolders are left alone.
				File[] cacheFiles = fileNumber.listFiles();
				for (File file : cacheFiles) {
					if (file != null && file.isFile()) {
						file.delete();
					}
				}
			}
			Bitmap qrCodeBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.wechat_public_number_qr_code);
			// Resolves to publicNumber/qrCode.jpg inside the folder above.
			File fileNumberJpg = new File(fileNumber, File.separator + "qrCode.jpg");
			saveBitmapToFile(this, qrCodeBitMap, fileNumberJpg);
		} else {
			ToastUtils.showToast(this, getString(R.string.file_save_failure));
		}
	}

	/**
	 * 保存照片到本地相册
	 */
	public void saveBitmapToFile(Context context, Bitmap bitmap, File file) {
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Writes JPEG at quality 100, replacing any file already at that path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			ToastUtils.showToast(this, getString(R.string.file_save_failure));
			e.printStackTrace();
			return;
		} catch (IOException e) {
			ToastUtils.showToast(this, getString(R.string.file_save_failure));
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.fromFile(file);
		// Asks the media scanner to index the new file, so the saved image can show up in gallery
		// apps.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		ToastUtils.showToast(this, getString(R.string.file_save_successfully_to_ditination));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_public_number);
		applyExistTitle();
	}
}
