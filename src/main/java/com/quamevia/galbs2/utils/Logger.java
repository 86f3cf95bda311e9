/*
 * Writes log messages to Logcat when debug is enabled and, when persist is true, stores them as
 * ExceptionLog records through ExceptionLogStore. error is the only public logging method, and it
 * always uses level 4.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quamevia.commons.entity.ExceptionLog;
import com.quamevia.commons.errorlog.storage.ExceptionLogStore;
import com.quamevia.commons.util.SystemConfig;

import java.util.Date;

/**
 * 日志工具
 */
public final class Logger {
    private static Logger instance;
    private ExceptionLogStore exceptionLogStore;
    private SystemConfig settingsStore;
    /**
     * Read once, in the constructor, so a later change to the debug setting has no effect on the
     * singleton.
     */
    boolean debugEnabled = false;

    private Logger(Context context) {
        exceptionLogStore = ExceptionLogStore.getInstance(context);
        settingsStore = SystemConfig.getInstance(context);
        debugEnabled = settingsStore.isDebugEnabled();
    }

    public final int logLevel = 5;

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger(context);
        }
        return instance;
    }

    // Levels: 1 debug, 2 info, 3 warn, 4 and 5 error
    private void log(int logLevel, String tag, String msg, Throwable t, boolean persist) {
        // A null or empty message throws IllegalArgumentException before anything is logged; the
        // tag is not checked.
        if (TextUtils.isEmpty(msg)) {
            throw new IllegalArgumentException("Logs tag is empty!");
        }
        if (debugEnabled) {
            switch (logLevel) {
                case 1:
                    Log.d(tag, msg);
                    break;
                case 2:
                    Log.i(tag, msg);
                    break;
                case 3:
                    Log.w(tag, msg);
                    break;
                case 4:
                case 5:
                    Log.e(tag, msg);
                    break;
            }
        }
        // Persisting does not depend on debugEnabled. The record carries the level, message,
        // current thread name, tag and current time. When a throwable is present, its cause text
        // reads, for example, "msg:timeout cause:null".
        if (persist) {
            String threadName = Thread.currentThread().getName();
            String cause = null;
            if (t != null) {
                String s1 = "msg:" + t.getMessage();
                String s2 = " cause:" + t.getCause();
                cause = s1 + s2;
            }
            ExceptionLog exceptionLog = new ExceptionLog(0, logLevel, msg, threadName, cause, tag, new Date());
            exceptionLogStore.log(exceptionLog);
        }
    }

    /**
     * Always passes no throwable, so every entry persisted through this method has a null cause.
     */
    public void error(String tag, String msg, boolean persist) {
        log(4, tag, msg, null, persist);
    }

}
