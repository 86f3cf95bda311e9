/*
 * Writes a 16-byte name field, a 2-byte length and the bytes that Rc4Cipher.rc4Crypt returns for
 * the password. Those bytes are computed once in the constructor and reused by writeBody and
 * getBodyLength.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;
import com.quamevia.commons.util.Rc4Cipher;

public class EncryptedRequest extends AbstractPacket {
	private String name;

	private byte[] encryptedData;

	private RequestInfo header;

	/**
	 * This form leaves encryptedData null, so writeBody and getBodyLength need an object built
	 * with the three-argument constructor.
	 */
	public EncryptedRequest() {

	}

	public EncryptedRequest(String product, String password, RequestInfo header) {
		this.name = product;

		encryptedData = Rc4Cipher.rc4Crypt(password.getBytes());

		this.header = header;
	}

	@Override
	public void setState(boolean success) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeString(name, 16);

		writer.writeInt(encryptedData.length, 2);
		writer.writeBytes(encryptedData, encryptedData.length);
	}

	@Override
	public int getBodyLength() {
		// 16 bytes for the name plus 2 for the length prefix; a 5-byte cipher result gives 23.
		return 18 + encryptedData.length;
	}

	@Override
	public RequestInfo getTarget() {
		return header;
	}

	@Override
	public int getState() {
		return -1;
	}
}
