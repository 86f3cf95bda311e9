/*
 * Request whose body is one text field, and the command in its RequestInfo chooses the field's
 * width.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * Request with a single string content whose length depends on the command.
 * 
 */
public class ContentPacket extends AbstractPacket {

    private String content;
    private RequestInfo info;
    
    public ContentPacket(String content, RequestInfo info) {
        this.content = content;
        this.info = info;
    }
    
    @Override
    public void setState(boolean state) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        // Calls getBodyLength again, so the width written matches the width that sized the buffer.
        writer.writeText(content, getBodyLength());
    }

    @Override
    public int getBodyLength() {
        // A command not listed keeps length 0, so its body takes no bytes.
        int length = 0;
        switch (info.command) {
            case UNBIND:
            case RETRIEVE_PASSWORD:
                length = 16;
                break;
            case ACTIVATE:
                length = 50;
                break;
            case AVATORICO:
                // Uses content.length(), a count of chars rather than encoded bytes; for example,
                // "abc" gives a 3-byte body.
                length = content.length();
                break;
            case SET_NICKNAME:
                length = 50;
                break;
            case VOICE_TALK:
                // Like AVATORICO, the width follows the content rather than a fixed size.
                length = content.length();
                break;
            case PUPIL_INFO_QUERY:
            case ONLINE_STATE_QUERY:
            case CONTACT_LIST_QUERY:
            case GUARDIAN_LIST_QUERY:
                length = 16;
                break;
            case CARE_ANTIHARASSMENT_LIST_INQUIRE:
            	length = 50;
            	break;
        }
        return length;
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
