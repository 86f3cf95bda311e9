/*
 * Converts a File into a Uri that other apps can open. Null arguments throw NullPointerException
 * at once.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 获取文件 Uri
 */

public class FileUriUtils {
    private static String folderName = "demouser"; //在应用存储空间的文件夹名
    private static String filesFolder = "files"; //文件夹，便于管理

    /**
     * 将文件转换成 Uri，FileProvider 方案
     */
    public static Uri toUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.quamevia.galbs2.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
