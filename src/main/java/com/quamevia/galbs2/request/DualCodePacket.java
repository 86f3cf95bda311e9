/*
 * Request whose body is two bytes, the code and then the sub-code, after the shared header; state
 * is not tracked and getState returns -1.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * Simple request of double octets command code.
 * 
 */
public class DualCodePacket extends AbstractPacket {

    private int code;
    private int subCode;
    private RequestInfo info;
    
    public DualCodePacket(int code, int subCode, RequestInfo info) {
        this.code = code;
        this.subCode = subCode;
        this.info = info;
    }
    
    @Override
    public void setState(boolean state) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.write(code, 1);
        writer.write(subCode, 1);
    }

    @Override
    public int getBodyLength() {
        // Must stay in step with the two one-byte writes in writeBody.
        return 2;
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
