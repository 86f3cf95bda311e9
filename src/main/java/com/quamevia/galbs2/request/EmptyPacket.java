package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class EmptyPacket extends AbstractPacket {


    private RequestInfo target;

    public EmptyPacket(RequestInfo target) {
        this.target = target;
    }

    @Override
    public void setState(boolean allow) {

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
        return target;
    }

    @Override
    public int getState() {
        // -1 marks that no status byte exists.
        return -1;
    }
}
