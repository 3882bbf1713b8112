package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void formatAmountDropsTrailingZerosAndTurnsFenIntoYuan() {
        assertEquals("12", StringUtils.formatAmount("12.0"));
        assertEquals("12.5", StringUtils.formatAmount("12.50"));
        assertEquals("100", StringUtils.formatAmount("100"));
        assertEquals("0", StringUtils.formatAmount("0.00"));
        // The int overload takes fen and drops trailing zeros: 150 becomes "1.5元", 1234 becomes
        // "12.34元" and 100 becomes "1元".
        assertEquals("1.5元", StringUtils.formatAmount(150, "元"));
        assertEquals("12.34元", StringUtils.formatAmount(1234, "元"));
        assertEquals("1元", StringUtils.formatAmount(100, "元"));
    }
}
