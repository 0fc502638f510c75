/*
 * Checks sb2loc output for stored times in 12-hour form, with seconds and a day suffix at width
 * 15.
 */
package com.prinodex.share;

import junit.framework.Assert;

import org.junit.Test;

public class MTimeUtilsTest {
    @Test
    public void testSb2loc() {
        MTimeUtils.initFromControlPanel("AM", "PM", ':', false);
        Assert.assertEquals("04:39pm", MTimeUtils.sb2loc("16:39:00.000", 10, true));
        Assert.assertEquals("12:00am", MTimeUtils.sb2loc("00:00:00.000", 10, true));
        Assert.assertEquals("04:39:00pm-01", MTimeUtils.sb2loc("16:39:00.000", 15, true));
        // 239 hours is 9 days and 23 hours, giving 11pm on day 10.
        Assert.assertEquals("11:00:00pm-10", MTimeUtils.sb2loc("239:00:00.000", 15, true));
        Assert.assertEquals("10:00:00pm-14", MTimeUtils.sb2loc("334:00:00.000", 15, true));
    }
}
