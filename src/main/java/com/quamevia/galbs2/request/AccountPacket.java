package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class AccountPacket extends AbstractPacket {

    /**
     * Holds 0 until setState is called, then 1 for allow or 2 for deny; it is the first byte
     * written.
     */
    private int state;

    private int kind;
    private String name;

    private String email;
    private int level;

    private String code;
    private int mode;
    private int option;
    private int stamp;
    private RequestInfo target;

    public AccountPacket(int kind, String name,
                         String email, int level,
                         String code, int mode,
                         int option, int stamp,
                         RequestInfo target) {
        this.kind = kind;
        this.name = name;
        this.email = email;
        this.level = level;
        this.code = code;
        this.mode = mode;
        this.option = option;
        this.stamp = stamp;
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
        writer.writeString(this.name, 50);
        writer.writeString(this.email, 50);
        writer.writeInt(this.level, 1);
        // code goes through writeFixedString, unlike name and email, but still takes a 19-byte
        // field counted in getBodyLength.
        writer.writeFixedString(this.code, 19);
        writer.writeInt(this.mode, 1);
        writer.writeInt(this.option, 1);
        writer.writeInt(this.stamp, 4);
    }

    @Override
    public int getBodyLength() {
        // Sum of the widths used in writeBody, in write order: 1+1+50+50+1+19+1+1+4 = 128.
        return 1 + 1 + 50 + 50 + 1 + 19 + 1 + 1 + 4;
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
