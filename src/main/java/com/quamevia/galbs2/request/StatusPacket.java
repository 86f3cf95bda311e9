package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class StatusPacket extends AbstractPacket {

	private int status;
	private RequestInfo target;

	public StatusPacket(int status, RequestInfo target) {
		// The status is fixed at construction; no method changes it.
		this.status = status;
		this.target = target;
	}

	@Override
	public void setState(boolean allow) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
	}

	@Override
	public int getBodyLength() {
		return 77;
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
