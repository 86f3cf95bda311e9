/*
 * Request whose body is a single byte, the command code given at construction, written after the
 * shared header.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * Simple request of single octet command code.
 * 
 */
public class CodePacket extends AbstractPacket {

    private int code;
    private RequestInfo info;
    
    public CodePacket(int code, RequestInfo info) {
        this.code = code;
        this.info = info;
    }
    
    /**
     * State is not tracked: setState ignores its argument and getState always reports -1.
     */
    @Override
    public void setState(boolean state) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.write(code, 1);
    }

    @Override
    public int getBodyLength() {
        // Must stay equal to the one-byte write in writeBody, since it sizes the buffer.
        return 1;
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
