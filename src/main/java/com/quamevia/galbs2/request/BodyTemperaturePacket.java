package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class BodyTemperaturePacket extends AbstractPacket {

    private int state;

    /**
     * Fixed bounds of 36.0 and 37.3; no constructor or setter changes them, so each packet sends
     * these two values.
     */
    private double lowBodyTemp = 36.0;
    private double highBodyTemp = 37.3;

    private int kind;
    private int index;

    private RequestInfo target;

    public BodyTemperaturePacket(int kind, int index, RequestInfo target) {
        this.kind = kind;
        this.index = index;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        writer.writeInt(this.kind, 1);
        writer.writeInt(this.index, 2);

        writer.writeDouble(this.lowBodyTemp, 8);
        writer.writeDouble(this.highBodyTemp, 8);
    }

    @Override
    public int getBodyLength() {
        // 1+1+2+8+8 = 20, one term for each write in writeBody.
        return 1 + 1 + 2 + 8 + 8;
    }

    @Override
    public RequestInfo getTarget() {
        return this.target;
    }

    @Override
    public int getState() {
        return state;
    }
}
