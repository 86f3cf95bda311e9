package com.quamevia.commons.util;

import com.google.gson.Gson;

/**
 * Parses the server's JSON answers into the response classes, whose field names match the keys.
 * A null or empty text gives null.
 */
public class GsonHelper {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
