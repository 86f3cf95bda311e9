/*
 * Request whose body holds two 19-byte text fields, name then value, for a 38-byte body; state is
 * ignored.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class NameValuePacket extends AbstractPacket {

	private String name;

	private String value;

	private RequestInfo info;

	/**
	 * Leaves name, value and info null; writeHeader dereferences getTarget(), so newWriter throws
	 * NullPointerException on an instance built this way.
	 */
	public NameValuePacket() {

	}

	public NameValuePacket(String name, String value, RequestInfo info) {
		super();
		this.name = name;
		this.value = value;
		this.info = info;
	}

	@Override
	public void setState(boolean state) {
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeText(name, 19);
		writer.writeText(value, 19);
	}

	@Override
	public int getBodyLength() {
		return 38;
	}

	@Override
	public RequestInfo getTarget() {
		return info;
	}

	@Override
	public int getState() {
		return -1;
	}

}
