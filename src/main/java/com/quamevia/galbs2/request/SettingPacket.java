package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class SettingPacket extends AbstractPacket {

	private RequestInfo target;

	private int state;

	private int kind;
	private int value;

	private int option;

	public SettingPacket(RequestInfo target, int state, int kind, int value, int option) {
		this.target = target;

		this.state = state;

		this.kind = kind;
		this.value = value;

		this.option = option;
	}

	@Override
	public void setState(boolean allow) {
		this.state = allow ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(this.state, 1);

		writer.writeInt(this.kind, 1);
		// value is the only 2-byte field, which is why the length sums to 1+1+2+1 = 5.
		writer.writeInt(this.value, 2);

		writer.writeInt(this.option, 1);
	}

	@Override
	public int getBodyLength() {
		return 1 + 1 + 2 + 1;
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
