package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class MessagePacket extends AbstractPacket {

	private String message;

	private RequestInfo target;

	public MessagePacket(String message, RequestInfo target) {
		this.message = message;
		this.target = target;
	}

	@Override
	public void setState(boolean allow) {

	}

	@Override
	public void writeBody(PacketWriter writer) {
		// target must be non-null here, because its command field is read directly.
		switch (target.command) {
		case CARE_ANTIHARASSMENT_LIST_INQUIRE:
			writer.writeString(message, 50);
			break;
		default:
			writer.writeString(message, 50);
			break;
		}
	}

	@Override
	public int getBodyLength() {
		switch (target.command) {
		case CARE_ANTIHARASSMENT_LIST_INQUIRE:
			return 50;
		default:
			return 50;
		}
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
