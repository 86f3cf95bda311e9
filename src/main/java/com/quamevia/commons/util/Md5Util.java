package com.quamevia.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for the request and push signatures.
 */
public class Md5Util {

	/**
	 * The 16-byte MD5 digest of data.
	 */
	public static byte[] md5Digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MD5 digest of data as 32 lower-case hex digits.
	 */
	public static String toMd5Hex(byte[] data) {
		StringBuilder hex = new StringBuilder(32);
		for (byte b : md5Digest(data)) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
