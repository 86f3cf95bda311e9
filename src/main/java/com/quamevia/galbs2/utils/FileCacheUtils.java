/*
 * Caches one health data record and one weather record as Java-serialized objects in app-private
 * files with caller-given names. Writers open the file with MODE_PRIVATE and no append flag, so
 * each write replaces the previous contents. Readers first check the absolute path under
 * getFilesDir and return null when the file is absent. Every exception is printed and swallowed,
 * so writers report nothing and readers return null on any open, deserialize or cast failure.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;

import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.entity.InquiryHealthDataResp;
import com.quamevia.galbs2.entity.WeatherDataJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileCacheUtils {
    /**
     * 保存健康数据，序列化
     */
    public static void writeHealthData(String fileName, InquiryHealthDataResp.HealthDataInfo info, Context context) throws IOException {
        // Any failure here, such as writeObject rejecting an object that is not Serializable, is
        // caught below, so the caller cannot tell whether the write succeeded.
        try {
            FileOutputStream fs = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fs);
                os.writeObject(info);
            } finally {
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取健康数据，反序列化
     */
    public static InquiryHealthDataResp.HealthDataInfo readHealthData(String fileName, Context context) throws IOException {
        // 读取到的对象
        InquiryHealthDataResp.HealthDataInfo info = null;

        try {
            // 检查缓存是否存在
            if(fileExists(fileName, context) == false) {
                // A missing cache gives the same null as a failed read, so callers see both as no
                // cached data.
                return null;
            }

            FileInputStream fi = context.openFileInput(fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fi);
                // If the file holds another type, the cast throws ClassCastException, which the
                // catch below turns into a null result.
                info = (InquiryHealthDataResp.HealthDataInfo)ois.readObject();
            } finally {
                fi.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * 保存天气数据，序列化
     */
    public static void writeWeather(String fileName, WeatherDataJson weather, Context context) {
        try {
            // Same steps as writeHealthData, but this method declares no checked exception.
            FileOutputStream fs = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fs);
                os.writeObject(weather);
            } finally {
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取天气数据，反序列化
     */
    public static WeatherDataJson readWeather(String fileName, Context context) throws IOException {
        // 读取到的对象
        WeatherDataJson weather = null;

        try {
            // 检查缓存是否存在
            if(fileExists(fileName, context) == false) {
                return null;
            }

            FileInputStream fi = context.openFileInput(fileName);
            try {
                ObjectInputStream ois = new ObjectInputStream(fi);
                // The weather file goes through the same existence check, deserialization and cast
                // as the health record.
                weather = (WeatherDataJson) ois.readObject();
            } finally {
                fi.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return weather;
    }

    /**
     * 判断文件是否存在时，建议判断实际路径存不存在  即判断文件完整路径存不存在，而不是相对路径
     */
    private static boolean fileExists(String fileName, Context context) {
        // openFileOutput stores files directly in getFilesDir, so fileName must be a plain name;
        // openFileInput rejects names that contain a path separator.
        String fullName = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        if (!StorageHelper.getInstance().fileExists(fullName)) {
            return false;
        } else {
            return true;
        }
    }

}
