package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ValuePacket extends AbstractPacket {

	private int state;
	private int value;
	private RequestInfo target;

	public ValuePacket(int value, RequestInfo target) {
		this.value = value;
		this.target = target;
	}

	@Override
	public void setState(boolean allow) {
		// The status stays 0 until this runs; allow maps to 1 and deny to 2.
		this.state = allow ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(this.state, 1);
		writer.writeInt(this.value, 1);
	}

	@Override
	public int getBodyLength() {
		return 1 + 1;
	}

	@Override
	public RequestInfo getTarget() {
		return this.target;
	}

	@Override
	public int getState() {
		return this.state;
	}
}
