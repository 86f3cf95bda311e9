package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.request.ProtocolConstants.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * AlarmMsgDaoImpl is made once, when its class loads, and keeps the first test's session for the
 * whole run: each test empties it first.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMsgDaoImplTest {

    private static final String AMY = "13800000001";
    private static final String BOB = "13800000002";
    private static final int FENCE = Command.ELETRONIC_FENCE_ALARM.getCode();
    private static final int SOS = Command.CARE_SOS.getCode();

    @Test
    public void perTypeListsFollowSenderTypeAndReadFlag() {
        AlarmMsgDaoImpl alarms = AlarmMsgDaoImpl.getInstance();
        alarms.clearMsgs();
        // As PushReceiver stores them (notify type 1: by network) and SmsReceiver (2: by SMS).
        alarms.addMsg(new AlarmMsg(new Date(1000000L), 11, AMY, "left school", FENCE, 1, false));
        alarms.addMsg(new AlarmMsg(new Date(3000000L), 12, AMY, "SOS", SOS, 2, false));
        alarms.addMsg(new AlarmMsg(new Date(2000000L), 13, BOB, "left home", FENCE, 1, false));

        List<AlarmMsg> amyFences = alarms.fetchAllMsgBySenderAndType(AMY, FENCE);
        assertEquals(1, amyFences.size());
        assertEquals("left school", amyFences.get(0).getRespMsg());
        assertEquals(new Date(1000000L), amyFences.get(0).getDate());
        assertEquals(2, alarms.fetchAllMsgByType(FENCE).size());

        List<AlarmMsg> amyAll = alarms.fetchAllMsgBySender(AMY);
        Collections.sort(amyAll);
        assertEquals("SOS", amyAll.get(0).getRespMsg());
        assertEquals(2, amyAll.get(0).getNotifyType());
        assertEquals("left school", amyAll.get(1).getRespMsg());

        assertEquals(1, alarms.findUnReadMsgBySenderAndType(AMY, SOS).size());
        alarms.setAllUnreadToReaded(AMY);
        assertTrue(alarms.findUnReadMsgBySender(AMY).isEmpty());
        assertEquals(1, alarms.findUnReadMsgBySender(BOB).size());

        alarms.delMsgBySenderAndType(AMY, SOS);
        List<AlarmMsg> left = alarms.fetchAllMsgBySender(AMY);
        assertEquals(1, left.size());
        assertEquals(FENCE, left.get(0).getRespType());
        assertTrue(left.get(0).getIsRead());
        assertFalse(alarms.fetchMsg(left.get(0).getId()) == null);
    }
}
