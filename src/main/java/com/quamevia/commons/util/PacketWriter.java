package com.quamevia.commons.util;

import java.nio.charset.Charset;

/**
 * Big-endian writer over a fixed-size buffer, used by the request packets (header and body) and by
 * the push client's messages. Every field has a fixed length: numbers take the low bytes of the
 * value, most significant first; text and byte fields are cut to their length and padded with
 * zero bytes, and a null value writes zeros. Writing past the end of the buffer throws, so a
 * packet whose length count is too small fails at once.
 */
public class PacketWriter {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

	private final byte[] buffer;
	private int position;

	public PacketWriter(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Writes the low length bytes of value, most significant first.
	 */
	public void writeInt(int value, int length) {
		writeNumber(value, length);
	}

	/**
	 * Writes the IEEE 754 bits of value, most significant first.
	 */
	public void writeDouble(double value, int length) {
		writeNumber(Double.doubleToLongBits(value), length);
	}

	public void writeByte(byte value) {
		buffer[position++] = value;
	}

	public void writeBytes(byte[] data, int length) {
		int count = data == null ? 0 : Math.min(data.length, length);
		checkRoom(length);
		if (count > 0) {
			System.arraycopy(data, 0, buffer, position, count);
		}
		for (int i = count; i < length; i++) {
			buffer[position + i] = 0;
		}
		position += length;
	}

	/**
	 * Text as UTF-8.
	 */
	public void writeString(String text, int length) {
		writeBytes(text == null ? null : text.getBytes(UTF_8), length);
	}

	/**
	 * Text in the platform charset, the one String.getBytes() counts with.
	 */
	public void writeText(String text, int length) {
		writeBytes(text == null ? null : text.getBytes(), length);
	}

	/**
	 * One byte per character, for numbers, codes, tokens and passwords.
	 */
	public void writeFixedString(String text, int length) {
		writeBytes(text == null ? null : text.getBytes(LATIN_1), length);
	}

	public void write(int value, int length) {
		writeInt(value, length);
	}

	public void write(double value, int length) {
		writeDouble(value, length);
	}

	public void write(String text, int length) {
		writeText(text, length);
	}

	public void write(byte[] data) {
		writeBytes(data, data.length);
	}

	public void write(byte[] data, int length) {
		writeBytes(data, length);
	}

	/**
	 * The whole buffer, including any part that was not written (zeros).
	 */
	public byte[] toByteArray() {
		return buffer;
	}

	private void writeNumber(long value, int length) {
		checkRoom(length);
		for (int i = length - 1; i >= 0; i--) {
			buffer[position + i] = (byte) value;
			value >>= 8;
		}
		position += length;
	}

	private void checkRoom(int length) {
		if (length < 0 || position + length > buffer.length) {
			throw new IndexOutOfBoundsException("field of " + length + " bytes at " + position
					+ " overruns a buffer of " + buffer.length);
		}
	}
}
