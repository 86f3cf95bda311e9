/*
 * Request whose body starts with type, mode and version bytes and a 4-byte length followed by the
 * text; when mode is 2, a 4-byte extra length and the extra text follow. The lengths are byte
 * counts taken once in the constructor, so getBodyLength and writeBody agree on the buffer size.
 */
package com.quamevia.galbs2.request;

import android.text.TextUtils;
import com.quamevia.commons.util.PacketWriter;

/**
 * Request with a typed text section and, in mode 2, an extra text section.
 * 
 */
public class TextPacket extends AbstractPacket {

	private int type;

	private int mode;

	private int version;

	private int textLength;

	private String text;

	private int extraLength;

	private String extra;

	private RequestInfo info;

	public TextPacket(int type, int mode, int version, String text, String extra, RequestInfo info) {
		this.type = type;
		this.mode = mode;
		this.version = version;
		this.text = text;
		// Counts bytes in the default charset, not chars; a null text throws here.
		this.textLength = text.getBytes().length;
		this.extra = extra;
		// A null or empty extra leaves extraLength at 0, so mode 2 then writes only the zero
		// length.
		if (!TextUtils.isEmpty(extra)) {
			this.extraLength = extra.getBytes().length;
		}
		this.info = info;
	}

	@Override
	public void setState(boolean state) {
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.write(type, 1);
		writer.write(mode, 1);
		writer.write(version, 1);
		writer.write(textLength, 4);
		writer.writeText(text, textLength);
		if (2 == mode) {
			writer.write(extraLength, 4);
			if (extraLength != 0) {
				if (null != extra)
					writer.writeText(extra, extraLength);
			}
		}
	}

	@Override
	public int getBodyLength() {
		// 7 is the three one-byte fields plus the 4-byte text length; for example, mode 2 with a
		// 5-byte text and a 3-byte extra gives 7+5+4+3=19.
		return (2 == mode) ? 7 + textLength + 4 + extraLength : 7 + textLength;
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
