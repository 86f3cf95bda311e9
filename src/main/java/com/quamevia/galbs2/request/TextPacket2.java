package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class TextPacket2 extends AbstractPacket {

    private String text;
    private RequestInfo target;

    /**
     * Leaves text and target null, so getTarget then returns null.
     */
    public TextPacket2() {
    }

    public TextPacket2(String text, RequestInfo target) {
        this.text = text;
        this.target = target;
    }

    @Override
    public void setState(boolean allow) {

    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeString(text, 50);
    }

    @Override
    public int getBodyLength() {
        return 50;
    }

    @Override
    public RequestInfo getTarget() {
        return target;
    }

    @Override
    public int getState() {
        // -1 means there is no status to report.
        return -1;
    }
}
