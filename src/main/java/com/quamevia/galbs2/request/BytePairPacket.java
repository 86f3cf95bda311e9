package com.quamevia.galbs2.request;

import com.quamevia.commons.util.Rc4Cipher;
import com.quamevia.commons.util.PacketWriter;

public class BytePairPacket extends AbstractPacket {


	private byte[] firstBytes;
	private byte[] secondBytes;
	private RequestInfo target;

	/**
	 * Leaves both arrays and the target null.
	 */
	public BytePairPacket() {
	}

	public BytePairPacket(String firstString, String secondString,
			RequestInfo target) {
		this.firstBytes = Rc4Cipher.rc4Crypt(firstString.getBytes());
		this.secondBytes = Rc4Cipher.rc4Crypt(secondString.getBytes());
		this.target = target;
	}

	@Override
	public void setState(boolean allow) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		// Each array gets a 2-byte length before its bytes, so the reader can split the two
		// variable-length parts.
		writer.writeInt(firstBytes.length, 2);
		writer.writeBytes(
				firstBytes,
				firstBytes.length);
		writer.writeInt(secondBytes.length, 2);
		writer.writeBytes(
				secondBytes,
				secondBytes.length);
	}

	@Override
	public int getBodyLength() {
		// Two 2-byte prefixes plus both array lengths; arrays of 5 and 7 bytes give 5+2+2+7 = 16.
		return firstBytes.length + 2 + 2 + secondBytes.length;
	}

	@Override
	public RequestInfo getTarget() {
		return this.target;
	}

	@Override
	public int getState() {
		return -1;
	}
}
