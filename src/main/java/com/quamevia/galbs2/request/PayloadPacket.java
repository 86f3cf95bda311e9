/*
 * Sends an RC4-processed payload. The string is encrypted once in the constructor, and writeBody
 * writes mode, the enabled flag, a 2-byte payload length, the payload bytes, and then offset,
 * length and count as 4-byte integers. setState chooses mode 1 or 2; until it is called, mode is
 * 0.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;
import com.quamevia.commons.util.Rc4Cipher;

/**
 * Packet with encoded payload data.
 * 
 */
public class PayloadPacket extends AbstractPacket {

    private int mode;
    private int enabled;
    private byte[] payload;
    private int offset;
    private int length;
    private int count;
    private RequestInfo info;

    public PayloadPacket(boolean enabled, String payload, int offset, int length, int count,
            RequestInfo info) {
        this.enabled = enabled ? 1 : 0;
        // Bytes come from the platform default charset; a null payload throws NullPointerException
        // here.
        this.payload = Rc4Cipher.rc4Crypt(payload.getBytes());
        this.offset = offset;
        this.length = length;
        this.count = count;
        this.info = info;
    }

    @Override
    public void setState(boolean state) {
        this.mode = state ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.write(mode, 1);
        writer.write(enabled, 1);
        // The length prefix is a two-byte field, which holds at most 65535.
        writer.write(payload.length, 2);
        writer.write(payload, payload.length);
        writer.write(offset, 4);
        writer.write(length, 4);
        writer.write(count, 4);
    }

    @Override
    public int getBodyLength() {
        // 4 covers mode, enabled and the 2-byte length, and 12 covers the three 4-byte integers;
        // for example, a 10-byte payload gives 26.
        return payload.length + 4 + 12;
    }

    @Override
    public RequestInfo getTarget() {
        return info;
    }

    @Override
    public int getState() {
        return mode;
    }

}
