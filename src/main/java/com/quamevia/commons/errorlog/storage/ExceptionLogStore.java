package com.quamevia.commons.errorlog.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevia.commons.entity.ExceptionLog;

/**
 * Keeps log entries in the app's database exception_log.db, table exception_log; the database
 * gives each row its id.
 */
public class ExceptionLogStore extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "exception_log.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "exception_log";

	private static ExceptionLogStore instance;

	private ExceptionLogStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ExceptionLogStore getInstance(Context context) {
		if (instance == null) {
			instance = new ExceptionLogStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " level INTEGER, message TEXT, thread_name TEXT, cause TEXT, tag TEXT,"
				+ " time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the entry; its own id is not used.
	 */
	public synchronized void log(ExceptionLog log) {
		ContentValues values = new ContentValues();
		values.put("level", log.getLevel());
		values.put("message", log.getMessage());
		values.put("thread_name", log.getThreadName());
		values.put("cause", log.getCause());
		values.put("tag", log.getTag());
		values.put("time", log.getTime() == null ? null : log.getTime().getTime());
		getWritableDatabase().insert(TABLE, null, values);
	}
}
