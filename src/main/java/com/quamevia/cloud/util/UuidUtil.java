package com.quamevia.cloud.util;

import java.util.UUID;

/**
 * uuid生成
 */
public class UuidUtil {
	public static String newUuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
}
