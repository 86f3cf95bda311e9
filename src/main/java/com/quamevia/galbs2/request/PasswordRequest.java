/*
 * Writes an account, password, role and code as a fixed 64-byte body, led by a status byte. Status
 * is not a constructor argument, so it is 0 until setState sets it to 1 or 2.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class PasswordRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	private String account;
	private String password;
	private int role;
	private String code;


	public PasswordRequest(String account, String password, int role,
			String code, RequestInfo header) {
		this.account = account;
		this.password = password;
		this.role = role;
		this.code = code;
		this.header = header;
	}

	@Override
	public void setState(boolean success) {
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		// Only the account goes through writeFixedString; the other strings here use writeString.
		writer.writeFixedString(account, 16);
		writer.writeString(password, 30);
		writer.writeInt(role, 1);
		writer.writeString(code, 16);
	}

	@Override
	public int getBodyLength() {
		// 1 + 16 + 30 + 1 + 16 = 64, the widths used in writeBody.
		return 64;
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
