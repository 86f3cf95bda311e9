package com.quamevia.galbs2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.HardWareInterval;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardWareIntervalDaoImplTest {

    @Before
    public void setUp() throws Exception {
        Singletons.forget(HardWareIntervalDaoImpl.class);
    }

    @Test
    public void aWatchsReportIntervalsAreKeptByItsPhone() {
        HardWareIntervalDaoImpl intervals = HardWareIntervalDaoImpl.getInstance();
        assertNull(intervals.findHardWareByPhoneNum("13800000001"));
        intervals.addHardWareInterval(new HardWareInterval("13800000001", 30, 60, 0));
        intervals.addHardWareInterval(new HardWareInterval("13800000002", 10, 10, 10));

        HardWareInterval amy = intervals.findHardWareByPhoneNum("13800000001");
        amy.setBloodInterval(45);
        intervals.modifyHardWarenterval(amy);
        GalbsApplication.getDaoSession().clear();

        amy = intervals.findHardWareByPhoneNum("13800000001");
        assertEquals(45, amy.getBloodInterval());
        assertEquals(60, amy.getTPInterval());
        assertEquals(2, intervals.getNums());
    }
}
