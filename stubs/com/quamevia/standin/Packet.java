/*
 * Stand-in (not the real server): one request packet as the app's request/ classes write it,
 * read by ServerStandIn. AbstractPacket.writeHeader writes a 201-byte header (product, module,
 * command, timestamp, signature, the account as BCD, the phone's IMSI, ...); the body follows,
 * written big-endian by commons.util.PacketWriter, strings padded with zero bytes.
 */
package com.quamevia.standin;

import java.nio.charset.StandardCharsets;

final class Packet {

	static final int HEADER_LENGTH = 201;

	final int module;
	final int command;
	/** the account the app is logged in with (the watch's number); empty for LOGIN */
	final String token;
	/** the phone's IMSI (RequestInfo.appKey) */
	final String appKey;
	private final byte[] data;
	private int pos = HEADER_LENGTH;

	private Packet(byte[] data) {
		this.data = data;
		module = data[1] & 0xff;
		pos = 2;
		command = readInt(4);
		token = decodeBcd(data, 36, 11);
		pos = 47;
		appKey = readString(16);
		pos = HEADER_LENGTH;
	}

	/** null when the data is shorter than a header */
	static Packet parse(byte[] data) {
		return data.length < HEADER_LENGTH ? null : new Packet(data);
	}

	int remaining() {
		return data.length - pos;
	}

	int readInt(int length) {
		need(length);
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[pos++] & 0xff);
		}
		return (int) value;
	}

	double readDouble() {
		need(8);
		long bits = 0;
		for (int i = 0; i < 8; i++) {
			bits = (bits << 8) | (data[pos++] & 0xff);
		}
		return Double.longBitsToDouble(bits);
	}

	byte[] readBytes(int length) {
		need(length);
		byte[] out = new byte[length];
		System.arraycopy(data, pos, out, 0, length);
		pos += length;
		return out;
	}

	/** a fixed-length text field: UTF-8 up to the first zero byte, trimmed */
	String readString(int length) {
		byte[] b = readBytes(length);
		int end = 0;
		while (end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, 0, end, StandardCharsets.UTF_8).trim();
	}

	/** the rest of the body as text */
	String readRest() {
		return readString(remaining());
	}

	private void need(int length) {
		if (length < 0 || pos + length > data.length) {
			throw new IllegalArgumentException("packet body too short");
		}
	}

	/** TextEncodingUtils.encodeBcd backwards: 1-9 digits, 10 '0', 11 '+', 12 '-', 0 ends */
	static String decodeBcd(byte[] b, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			for (int nibble : new int[] {(b[i] >> 4) & 0x0f, b[i] & 0x0f}) {
				if (nibble == 0) {
					return sb.toString();
				}
				sb.append(nibble == 10 ? '0' : nibble == 11 ? '+' : nibble == 12 ? '-' : (char) ('0' + nibble));
			}
		}
		return sb.toString();
	}
}
