package com.quamevia.galbs2.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevia.commons.errorlog.storage.ExceptionLogStore;
import com.quamevia.commons.util.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    @Before
    public void forgetTheLastTestsContext() throws Exception {
        for (Class<?> c : new Class<?>[] { Logger.class, ExceptionLogStore.class, SystemConfig.class }) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void persistedErrorsAreStoredWithLevelTagMessageAndThread() {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = Logger.getInstance(context);
        logger.error("Login", "kept", true);
        logger.error("Login", "not kept", false);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("exception_log.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT level, tag, message, thread_name, cause FROM exception_log", null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
            assertEquals("Login", c.getString(1));
            assertEquals("kept", c.getString(2));
            assertEquals(Thread.currentThread().getName(), c.getString(3));
            assertEquals(true, c.isNull(4));
        } finally {
            c.close();
            db.close();
        }
    }
}
