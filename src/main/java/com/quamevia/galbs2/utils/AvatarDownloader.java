package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The child's head picture: keeps a local copy of it (downloaded from its address, for the map
 * marker) and starts the gallery, camera and crop screens through which a new one is chosen.
 * The screens get their results under request code 1 (camera), 2 (gallery) and 3 (crop).
 */
public class AvatarDownloader {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private static final String AVATAR_FILE = "avatar.png";

    /**
     * Fetches the picture in the background and keeps it as the local copy; a failed fetch keeps
     * the copy before.
     */
    public static void download(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File target = new File(context.getFilesDir(), AVATAR_FILE);
        new Thread() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        part.renameTo(target);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    part.delete();
                }
            }
        }.start();
    }

    public static void downloadAvatar(Context context, String url) {
        download(context, url);
    }

    /** The local copy, or null when none was fetched yet. */
    public static Bitmap getAvatar(Context context) {
        File file = new File(context.getFilesDir(), AVATAR_FILE);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void openGallery(Activity activity, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(activity, fragment, intent, REQUEST_GALLERY);
    }

    public static void selectFromGallery(Activity activity, Fragment fragment) {
        openGallery(activity, fragment);
    }

    /** The camera writes the picture to output. */
    public static void openCamera(Activity activity, Fragment fragment, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, REQUEST_CAMERA);
    }

    public static void takePhoto(Activity activity, Fragment fragment, Uri output) {
        openCamera(activity, fragment, output);
    }

    /** Lets the user cut a square of the source picture, written to output at width x height. */
    public static void cropImage(Activity activity, Fragment fragment, Uri source, Uri output,
            int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, fragment, intent, REQUEST_CROP);
    }

    public static void cropPhoto(Activity activity, Fragment fragment, Uri source, Uri output,
            int width, int height) {
        cropImage(activity, fragment, source, output, width, height);
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
