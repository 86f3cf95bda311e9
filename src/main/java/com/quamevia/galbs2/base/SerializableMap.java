/*
 * Serializable wrapper around a String-keyed HashMap whose entries are copied into an Android
 * Bundle, one putSerializable per key.
 */
package com.quamevia.galbs2.base;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SerializableMap implements Serializable {
	private Map<String, Serializable> map = new HashMap<String, Serializable>();

	public static Bundle toBundle(SerializableMap map) {
		Bundle bundle = new Bundle();
		copyToBundle(bundle, map);
		return bundle;
	}

	public static void copyToBundle(Bundle bundle, SerializableMap map) {
		Set<String> keys = map.map.keySet();
		for (String key : keys) {
			Serializable ele = map.getValue(key);
			// Keys holding null are skipped and so are absent from the Bundle.
			if (ele != null) {
				bundle.putSerializable(key, ele);
			}
		}
	}

	public void putValue(String key, Serializable value) {
		map.put(key, value);
	}

	public Serializable getValue(String key) {
		return map.get(key);
	}
}
