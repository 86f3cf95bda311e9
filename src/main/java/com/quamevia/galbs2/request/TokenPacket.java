/*
 * Request whose body is type, version and flags as single bytes followed by a 32-character MD5 hex
 * digest. The constructor computes the digest once, from those three values and fields of the
 * RequestInfo.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.Md5Util;
import com.quamevia.commons.util.PacketWriter;

/**
 * Base packet include three integers and a MD5 string checking sum.
 * 
 */
public class TokenPacket extends AbstractPacket {

    private int type;
    private int version;
    private int flags;
    private RequestInfo info;
    private String token;
    
    public TokenPacket(int type, int version, int flags, RequestInfo info) {
        this.type = type;
        this.version = version;
        this.flags = flags;
        this.info = info;
                
        // Concatenates type, version, flags, appKey, token, the literal "1" and key with no
        // separators, so type 1, version 2 and flags 0 start the string with "120"; a null field
        // adds the text "null", and later changes to info are not reflected.
        token = Md5Util.toMd5Hex(("" + type + version + flags + info.appKey + info.token + "1"
                + info.key).getBytes());
    }

    @Override
    public void setState(boolean state) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.write(type, 1);
        writer.write(version, 1);
        writer.write(flags, 1);
        writer.write(token, 32);
    }
    
    @Override
    public int getBodyLength() {
        // Three single-byte fields plus the 32-character hex digest.
        return 3 + 32;
    }

    @Override
    public RequestInfo getTarget() {
        return info;
    }
    
    @Override
    public int getState() {
        return -1;
    }

}
