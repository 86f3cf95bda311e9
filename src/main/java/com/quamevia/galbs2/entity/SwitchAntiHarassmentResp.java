/*
 * Adds an int msgId to CommonResponse. It overrides getOnlineItems only to call the superclass, so
 * online items behave exactly as inherited.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class SwitchAntiHarassmentResp extends CommonResponse implements Serializable {
 private int msgId;

    public int getMsgId() {
        return msgId;
    }

    @Override
    public List<OnlinePupil> getOnlineItems() {
        return super.getOnlineItems();
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
