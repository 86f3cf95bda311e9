package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class SwitchPacket extends AbstractPacket {

    private RequestInfo target;

    private int state;
    private int index;

    public SwitchPacket(RequestInfo target, int state, int index) {
        this.target = target;

        this.state = state;
        this.index = index;
    }

    @Override
    public void setState(boolean allow) {
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        // The status goes first, as in the other packets here that carry one.
        writer.writeInt(this.state, 1);
        writer.writeInt(this.index, 1);
    }

    @Override
    public int getBodyLength() {
        // Status byte plus index byte.
        return 1 + 1;
    }

    @Override
    public RequestInfo getTarget() {
        return this.target;
    }

    @Override
    public int getState() {
        return this.state;
    }
}
