package com.quamevia.galbs2.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeUtilsTest {

    private TimeZone saved;

    @Before
    public void outsideChina() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void localDateTimesGoToTheServerInShanghaiTimeToTheSecond() {
        assertEquals("2017-01-03 16:05:09", DateTimeUtils.toLocalDateTimeString("2017-01-03 08:05:09"));
        assertEquals("2017-01-04 03:59:59", DateTimeUtils.toLocalDateTimeString("2017-01-03 19:59:59"));
    }
}
