/*
 * Request whose body is one fixed 32-byte name field after the shared header; state is ignored and
 * getState returns -1.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * fixed name string with 32 bytes length.
 * 
 */
public class NamePacket extends AbstractPacket {
    
    private String name;
    private RequestInfo info;
    
    public NamePacket(String name, RequestInfo info) {
        this.name = name;
        this.info = info;
    }
    
    @Override
    public void setState(boolean state) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        // The width 32 must stay equal to getBodyLength, which sized the buffer.
        writer.write(name, 32);
    }
    
    @Override
    public int getBodyLength() {
        return 32;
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
