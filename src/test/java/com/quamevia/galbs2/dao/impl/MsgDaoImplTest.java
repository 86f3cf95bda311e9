package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBean.MsgState;
import com.quamevia.galbs2.dao.MsgBean.RcvMsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * MsgDaoImpl is made once, when its class loads, and keeps the first test's session for the whole
 * run: each test empties it first.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgDaoImplTest {

    private static final String AMY = "13800000001";

    @Test
    public void chatMessagesAreFoundByPhoneAndReadOnce() {
        MsgDaoImpl msgs = MsgDaoImpl.getInstance();
        msgs.clearMsgs();
        long voiceId = msgs.addMsg(new MsgBean(new Date(5000L), RcvMsgType.RECV_VOICE,
                MsgState.VOICE_UN_DOWNLOAD, AMY, null, 7, "http://voice/1", "", false));
        msgs.addMsg(new MsgBean(null, RcvMsgType.SEND_TEXT, MsgState.SUCCESS, AMY, "hello", 0,
                null, null, true));
        msgs.addMsg(new MsgBean(null, RcvMsgType.RECV_TEXT, MsgState.SUCCESS, "13800000002", "hi",
                0, null, null, false));
        GalbsApplication.getDaoSession().clear();

        assertEquals(2, msgs.findMsgByPhone(AMY).size());
        List<MsgBean> notLoaded = msgs.findUnLoadMsgByPhone(AMY);
        assertEquals(1, notLoaded.size());
        MsgBean voice = notLoaded.get(0);
        assertEquals(voiceId, (long) voice.getId());
        assertSame(RcvMsgType.RECV_VOICE, voice.getMsgBeanType());
        assertSame(MsgState.VOICE_UN_DOWNLOAD, voice.getState());
        assertEquals(new Date(5000L), voice.getDate());
        assertEquals(7, voice.getVoiceTime());

        assertEquals(1, msgs.readMsgsByPhone(AMY).size());
        GalbsApplication.getDaoSession().clear();
        assertTrue(msgs.findUnReadMsgByPhone(AMY).isEmpty());
        assertEquals(1, msgs.findUnReadMsgByPhone("13800000002").size());
    }
}
