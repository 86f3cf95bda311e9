package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ModePacket extends AbstractPacket {

	private int state;
	private int code;
	private RequestInfo target;

	public ModePacket(int code, RequestInfo target) {
		this.code = code;
		this.target = target;
	}

	@Override
	public void setState(boolean allow) {
		// The status is 0 until this is called; allow gives 1 and deny gives 2.
		this.state = allow ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(this.state, 1);
		writer.writeInt(this.code, 1);
	}

	@Override
	public int getBodyLength() {
		// The switch has only a default branch, so every command gives 2: status byte plus code
		// byte.
		switch (target.command) {
		default:
			return 1 + 1;
		}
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
