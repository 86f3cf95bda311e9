package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroup.MsgState;
import com.quamevia.galbs2.dao.MsgBeanGroup.RcvMsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * MsgGroupDaoImpl is made once, when its class loads, and keeps the first test's session for the
 * whole run: each test empties it first.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgGroupDaoImplTest {

    private static final String AMY = "13800000001";
    private static final String GROUP = "g1";

    @Test
    public void groupMessagesAreFoundByTalkTypeGroupAndSender() {
        MsgGroupDaoImpl msgs = MsgGroupDaoImpl.getInstance();
        msgs.clearMsgs();
        // As PushReceiver stores a voice and a text that a watch sent to the group.
        msgs.addMsg(new MsgBeanGroup(new Date(5000L), 1, RcvMsgType.RECV_VOICE,
                MsgState.VOICE_UN_DOWNLOAD, "Amy", AMY, null, 7, "http://voice/1", "", false, GROUP));
        msgs.addMsg(new MsgBeanGroup(new Date(6000L), 1, RcvMsgType.RECV_TEXT, MsgState.SUCCESS,
                "Amy", AMY, "hi", 0, null, null, false, GROUP));
        msgs.addMsg(new MsgBeanGroup(new Date(7000L), 2, RcvMsgType.RECV_TEXT, MsgState.SUCCESS,
                "Dad", "13800000009", "hello", 0, null, null, false, GROUP));
        msgs.addMsg(new MsgBeanGroup(new Date(8000L), 1, RcvMsgType.RECV_TEXT, MsgState.SUCCESS,
                "Amy", AMY, "elsewhere", 0, null, null, false, "g2"));
        GalbsApplication.getDaoSession().clear();

        assertEquals(2, msgs.findMsg(1, GROUP).size());
        assertEquals(1, msgs.findMsg("13800000009", 2, GROUP).size());
        List<MsgBeanGroup> notLoaded = msgs.findUnLoadMsg(AMY, 1, GROUP);
        assertEquals(1, notLoaded.size());
        MsgBeanGroup voice = notLoaded.get(0);
        assertEquals("Amy", voice.getNickName());
        assertEquals(AMY, voice.getName());
        assertSame(RcvMsgType.RECV_VOICE, voice.getMsgBeanType());
        assertEquals(new Date(5000L), voice.getDate());

        assertEquals(2, msgs.readMsgs(AMY, 1, GROUP).size());
        GalbsApplication.getDaoSession().clear();
        assertTrue(msgs.findUnReadMsg(1, GROUP).isEmpty());
        assertEquals(1, msgs.findUnReadMsg(AMY, 1, "g2").size());
        assertEquals(1, msgs.findUnReadMsg(2, GROUP).size());
    }
}
