package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class ProfilePacket extends AbstractPacket {

    private int state;

    private String deviceId;
    private String nickname;

    private String token;
    private int level;

    private RequestInfo target;

    public ProfilePacket(String deviceId, String nickname,
                         String token, int level,
                         RequestInfo target) {
        this.deviceId = deviceId;
        this.nickname = nickname;

        this.token = token;
        this.level = level;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        // The status is 0 until this is called; allow gives 1 and deny gives 2.
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        // Fields go out in constructor order, and the reader depends on both this order and each
        // width.
        writer.writeFixedString(this.deviceId, 16);
        writer.writeString(this.nickname, 30);

        writer.writeFixedString(this.token, 16);
        writer.writeInt(this.level, 1);
    }

    @Override
    public int getBodyLength() {
        // 1+16+30+16+1 = 64, one term for each write.
        return 1 + 16 + 30 + 16 + 1;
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
