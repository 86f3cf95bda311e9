package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ContactPacket extends AbstractPacket {

    private int state;

    private RequestInfo target;

    private String name;
    private String address;
    private String phone;

    public ContactPacket(RequestInfo target, String name,
                         String address, String phone) {
        this.target = target;

        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    @Override
    public void setState(boolean allow) {
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        // Status goes first; if setState has not run before writeBody, the byte sent is 0.
        writer.writeInt(this.state, 1);

        writer.writeString(this.name, 16);
        writer.writeString(this.address, 30);
        writer.writeString(this.phone, 16);
    }

    @Override
    public int getBodyLength() {
        // 1+16+30+16 = 63, kept in step with the widths passed in writeBody.
        return 1 + 16 + 30 + 16;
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
