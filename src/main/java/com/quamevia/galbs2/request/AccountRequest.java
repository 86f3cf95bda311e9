/*
 * Holds an account record and writes it as a fixed-size body: status and type as one byte each,
 * then four strings in fixed-width fields. getTarget returns the RequestInfo given to the
 * constructor, and setState rewrites status so that a later writeBody sends the outcome.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class AccountRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	private int type;
	private String ownerName;
	private String ownerPhone;
	private String ownerEmail;
	private String ownerCode;

	public AccountRequest(RequestInfo header, int status, int type,
			String ownerName, String ownerPhone, String ownerEmail, String ownerCode) {
		this.header = header;
		this.status = status;
		this.type = type;
		this.ownerName = ownerName;
		this.ownerPhone = ownerPhone;
		this.ownerEmail = ownerEmail;
		this.ownerCode = ownerCode;
	}

	@Override
	public void setState(boolean success) {
		// Success becomes 1 and failure 2, replacing whatever status the constructor received.
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(type, 1);
		writer.writeString(ownerName, 50);
		writer.writeString(ownerPhone, 16);
		writer.writeString(ownerEmail, 16);
		writer.writeString(ownerCode, 20);
	}

	@Override
	public int getBodyLength() {
		// This is the sum of the widths in writeBody, 1 + 1 + 50 + 16 + 16 + 20 = 104, so the two
		// must change together.
		return 104;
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
