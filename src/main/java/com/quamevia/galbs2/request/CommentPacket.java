package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class CommentPacket extends AbstractPacket {

    private int state;

    private String content;

    private RequestInfo target;

    public CommentPacket(String content,
                         RequestInfo target) {
        this.content = content;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        // allow maps to 1 and deny to 2; before any call, the status byte written is 0.
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        writer.writeString(this.content, 50);
    }

    @Override
    public int getBodyLength() {
        return 1 + 50;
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
