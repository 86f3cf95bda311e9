package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class RouteNamePacket extends AbstractPacket {

    private int index;

    private String first;
    private String second;

    private RequestInfo target;

    public RouteNamePacket(int index, String first,
                           String second, RequestInfo target) {
        this.index = index;

        this.first = first;
        this.second = second;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {

    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.index, 1);

        // first is written before second.
        writer.writeString(this.first, 19);
        writer.writeString(this.second, 19);
    }

    @Override
    public int getBodyLength() {
        // 1+19+19 = 39; each width must match the one passed in writeBody.
        return 1 + 19 + 19;
    }

    @Override
    public RequestInfo getTarget() {
        return this.target;
    }

    @Override
    public int getState() {
        return -1;
    }
}
