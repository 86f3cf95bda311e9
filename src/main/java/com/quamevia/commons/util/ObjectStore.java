package com.quamevia.commons.util;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saves a Serializable object with Java serialization in an app-private file (openFileOutput), the
 * form the app's caches read back with ObjectInputStream. Returns whether it was written.
 */
public class ObjectStore {

	public static boolean saveObject(Context context, Serializable object, String fileName) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
