/*
 * Sends one integer value as a single-byte body with the given RequestInfo as its target. It keeps
 * no status of its own, so setState does nothing and getState returns -1.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class StatusRequest extends AbstractPacket {
	private RequestInfo header;

	private int value;

	public StatusRequest(int value, RequestInfo header) {
		this.value = value;
		this.header = header;
	}

	@Override
	public void setState(boolean success) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(value, 1);
	}

	@Override
	public int getBodyLength() {
		// Matches the single byte that writeBody writes.
		return 1;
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
