/*
 * Writes a status, a type and two short strings, code and pin, as a fixed 12-byte body. setState
 * replaces the status given to the constructor with 1 on success or 2 on failure before writing.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ShortCodeRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	private int type;
	private String code;
	private String pin;

	public ShortCodeRequest(RequestInfo header, int status, int type,
			String code, String pin) {
		this.header = header;
		this.status = status;
		this.type = type;
		this.code = code;
		this.pin = pin;
	}

	@Override
	public void setState(boolean success) {
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(type, 1);
		writer.writeString(code, 5);
		writer.writeString(pin, 5);
	}

	@Override
	public int getBodyLength() {
		// 1 + 1 + 5 + 5 = 12, the widths used in writeBody.
		return 12;
	}

	@Override
	public RequestInfo getTarget() {
		return header;
	}

	@Override
	public int getState() {
		return status;
	}
}
