package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class LogoutPacket extends AbstractPacket {

    private int state;

    private int type;
    private String token;

    private RequestInfo target;

    public LogoutPacket(int type, String token,
                        RequestInfo target) {
        this.type = type;
        this.token = token;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        // Before this call the status byte sent is 0; allow gives 1 and deny gives 2.
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        writer.writeInt(this.type, 1);
        writer.writeFixedString(this.token, 16);
    }

    @Override
    public int getBodyLength() {
        // 1 status + 1 type + 16 token = 18.
        return 1 + 1 + 16;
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
