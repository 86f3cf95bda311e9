/*
 * Writes a device's status, type and name as a fixed 52-byte body and returns the RequestInfo it
 * was built with as its target; setState turns status into 1 or 2.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class DeviceRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	private int type;
	private String name;

	public DeviceRequest(RequestInfo header, int status, int type,
						 String name) {
		this.header = header;
		this.status = status;
		this.type = type;
		this.name = name;
	}

	@Override
	public void setState(boolean success) {
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(type, 1);
		writer.writeString(name, 50);
	}

	@Override
	public int getBodyLength() {
		// One byte for status, one for type and 50 for the name give 52, matching writeBody.
		return 52;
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
