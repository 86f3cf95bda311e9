/*
 * A request with no body: it writes nothing, reports length 0, keeps no state and only carries its
 * RequestInfo header.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class EmptyRequest extends AbstractPacket {
	private RequestInfo header;

	public EmptyRequest(RequestInfo header) {
		this.header = header;
	}

	@Override
	public void setState(boolean success) {

	}

	@Override
	public void writeBody(PacketWriter writer) {

	}

	@Override
	public int getBodyLength() {
		return 0;
	}

	@Override
	public RequestInfo getTarget() {
		return header;
	}

	@Override
	public int getState() {
		// -1 marks a request without a status field, and setState does nothing, so this value
		// never changes.
		return -1;
	}
}
