package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public class DualNamePacket extends AbstractPacket {

    private int id;

    private String firstName;
    private String lastName;

    private RequestInfo target;

    public DualNamePacket(int id, String firstName,
                          String lastName, RequestInfo target) {
        this.id = id;

        this.firstName = firstName;
        this.lastName = lastName;

        this.target = target;
    }

    @Override
    public void setState(boolean allow) {

    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.id, 1);

        writer.writeString(this.firstName, 19);
        writer.writeString(this.lastName, 19);
    }

    @Override
    public int getBodyLength() {
        // One byte for the id and 19 for each name; changing a width in writeBody needs the same
        // change here.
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
