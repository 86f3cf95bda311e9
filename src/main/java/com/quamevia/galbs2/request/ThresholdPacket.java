package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ThresholdPacket extends AbstractPacket {

    private int state;

    /**
     * Fixed limits of 90/140 systolic, 60/90 diastolic and 60/100 pulse. No constructor or setter
     * changes them, so each packet sends these six values.
     */
    private int lowSystolic = 90;
    private int highSystolic = 140;

    private int lowDiastolic = 60;
    private int highDiastolic = 90;

    private int lowPulse = 60;
    private int highPulse = 100;

    private int kind;
    private int interval;

    private RequestInfo target;

    public ThresholdPacket(int kind, int interval, RequestInfo target) {
        this.kind = kind;
        this.interval = interval;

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
        writer.writeInt(this.interval, 2);

        writer.writeInt(this.lowSystolic, 2);
        writer.writeInt(this.highSystolic, 2);

        writer.writeInt(this.lowDiastolic, 2);
        writer.writeInt(this.highDiastolic, 2);

        writer.writeInt(this.lowPulse, 2);
        writer.writeInt(this.highPulse, 2);
    }

    @Override
    public int getBodyLength() {
        // 1+1+2 plus six 2-byte limits = 16.
        return 1 + 1 + 2 + 2 + 2 + 2 + 2 + 2 + 2;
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
