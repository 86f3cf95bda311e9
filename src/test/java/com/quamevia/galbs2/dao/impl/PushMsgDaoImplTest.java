package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.request.ProtocolConstants.Command;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMsgDaoImplTest {

    @Before
    public void setUp() throws Exception {
        Singletons.forget(PushMsgDaoImpl.class);
    }

    @Test
    public void anAcceptedRequestIsFoundAgainByTheMsgIdOfItsPush() {
        PushMsgDaoImpl requests = PushMsgDaoImpl.getInstance();
        requests.add(new PushMsg(4711, "OPEN_TRACK", Command.TRACK_SWITCH));
        requests.add(new PushMsg(4712, "DEL_FENCE", Command.ELETRONIC_FENCE_DELETE));
        GalbsApplication.getDaoSession().clear();

        PushMsg request = requests.findMsg(4711);
        assertSame(Command.TRACK_SWITCH, request.getReqId());
        assertEquals("OPEN_TRACK", request.getOperation());
        assertFalse(request.getIsProecssed());
        assertNull(requests.findMsg(4713));

        requests.processMsg(request);
        GalbsApplication.getDaoSession().clear();
        assertTrue(requests.findMsg(4711).getIsProecssed());
        assertFalse(requests.findMsg(4712).getIsProecssed());
    }
}
