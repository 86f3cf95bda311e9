package com.quamevia.commons.util;

import java.nio.charset.Charset;

/**
 * The protocol's RC4 stream cipher for the encrypted fields of the request packets. RC4 is its own
 * inverse: applying rc4Crypt twice gives back the input.
 */
public class Rc4Cipher {

	/** Key shared with the server. */
	private static final String RC4_KEY = "YOUR_RC4_KEY";

	public static byte[] rc4Crypt(byte[] data) {
		byte[] key = RC4_KEY.getBytes(Charset.forName("UTF-8"));
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int tmp = s[i];
			s[i] = s[j];
			s[j] = tmp;
		}
		byte[] out = new byte[data.length];
		int i = 0;
		j = 0;
		for (int n = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int tmp = s[i];
			s[i] = s[j];
			s[j] = tmp;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
