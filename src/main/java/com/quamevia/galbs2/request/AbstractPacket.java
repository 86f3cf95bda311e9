/*
 * Builds a request as one byte buffer: newWriter sizes a PacketWriter from getPacketLength, writes
 * the common header from the subclass's RequestInfo, then lets the subclass append its body.
 * Subclasses supply getTarget, writeBody and getBodyLength. The length a subclass reports must
 * match the bytes writeBody writes, because the buffer is allocated once at that size.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;
import com.quamevia.galbs2.utils.TextEncodingUtils;

/**
 * Abstract basic packet includes header and body, provides default package
 * writer.
 * 
 */
abstract public class AbstractPacket implements Packet {

    /**
     * Zero bytes that pad the end of the header.
     */
    private static final int RESERVED_LENGTH = 37;
    
    /**
     * The widths written in writeHeader add up to 185 bytes plus the signature, so 201 agrees with
     * them only when computeSignature yields 16 bytes; for example, a one-byte body gives a
     * 202-byte buffer.
     */
    public int getPacketLength() {
        // fixed header plus body
        return getBodyLength() + 201;
    }
    
    /**
     * Field order and widths make up the wire layout, so reordering or resizing any write shifts
     * every later header field and the body.
     */
    protected void writeHeader(PacketWriter writer) {

        RequestInfo info = getTarget();
        writer.write(info.product.getAppId(), 1);
        writer.write(info.module.getModuleId(), 1);
        writer.write(info.command.getCode(), 4);
        writer.writeText(info.getTimestamp(), 14);
        writer.write(info.computeSignature());
        writer.write(TextEncodingUtils.encodeBcd(info.token), 11);
        writer.writeText(info.appKey, 16);
        writer.writeText(info.extra, 11);
        writer.writeText(info.hardwareId, 14);
        writer.writeText(info.softwareId, 16);
        writer.write(info.networkType, 4);
        writer.writeText(info.deviceId, 11);
        // A constant 7 is written in a 4-byte field.
        writer.write(7, 4);
        writer.write(info.appVersion, 1);
        writer.write(info.VENDOR, 1);
        writer.write(info.buildType, 1);
        writer.write(info.DEVICE_TYPE, 1);
        writer.write(info.PROTO_VERSION, 1);
        writer.write(info.MSG_TYPE, 1);
        writer.write(info.reserved, 1);
        writer.writeText(info.key, 32);
        writer.write(info.CODE_TYPE, 1);
        writer.write(info.status, 1);
        writer.write(new byte[RESERVED_LENGTH]);
    }
    
    @Override
    public PacketWriter newWriter() {
        // The buffer is sized before anything is written, and the header must be written before
        // the body because the writes fill it in sequence.
        PacketWriter writer = new PacketWriter(new byte[getPacketLength()]);
        writeHeader(writer);
        writeBody(writer);
        return writer;
    }
    
    /**
     * Write packet body stream
     * 
     * @param writer
     */
    abstract public void writeBody(PacketWriter writer);
    
    /**
     * @return packet body length
     */
    abstract public int getBodyLength();
}
