/*
 * Sends one name in a fixed 16-byte field with the given RequestInfo as its target; it has no
 * status, so setState does nothing and getState returns -1.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class NameRequest extends AbstractPacket {
	private RequestInfo header;

	private String name;

	/**
	 * Leaves header and name null; only the two-argument form fills them in.
	 */
	public NameRequest() {

	}

	public NameRequest(RequestInfo header, String name) {
		this.header = header;
		this.name = name;
	}

	@Override
	public void setState(boolean success) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeString(name, 16);
	}

	@Override
	public int getBodyLength() {
		return 16;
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
