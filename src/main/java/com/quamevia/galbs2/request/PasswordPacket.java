package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class PasswordPacket extends AbstractPacket {

    private int state;

    private RequestInfo target;

    private int type;
    private String account;
    private String password;

    public PasswordPacket(RequestInfo target, int type,
                          String account, String password) {
        this.target = target;

        this.type = type;
        this.account = account;
        this.password = password;
    }

    @Override
    public void setState(boolean allow) {
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        writer.writeInt(this.type, 1);
        writer.writeString(this.account, 16);
        // The password uses writeFixedString while the account uses writeString; getBodyLength
        // counts 16 bytes for each.
        writer.writeFixedString(this.password, 16);
    }

    @Override
    public int getBodyLength() {
        // 1+1+16+16 = 34.
        return 1 + 1 + 16 + 16;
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
