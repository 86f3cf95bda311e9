/*
 * Sends variable-length text as a status byte, a 4-byte length and the text itself. The length is
 * the UTF-8 byte count taken in the constructor, and it drives both writeBody and getBodyLength.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class TextRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	private String text;
	
	private int length;
	
	public TextRequest(RequestInfo header, String text) {
		this.header = header;
		
		try {
			// This counts bytes, not characters: "é" takes 2 bytes in UTF-8, so length becomes 2.
			// If this step throws, length stays 0.
			this.length = text.getBytes("utf-8").length;
		} catch (Exception ex) {
			
		}
		
		
		this.text = text;
	}

	@Override
	public void setState(boolean success) {
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(length, 4);
		// The field width is the byte count measured earlier, so the text fills its field exactly.
		writer.writeString(text, length);

	}

	@Override
	public int getBodyLength() {
		// One status byte, four length bytes and the text bytes; "abc" gives 1 + 4 + 3 = 8.
		return length + 5;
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
