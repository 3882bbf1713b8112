package com.baidu.android.pay.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.android.pay.cache.exception.CacheException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilsTest {

    @Test
    public void formChecksAcceptGoodAndRefuseBadInput() {
        assertTrue(CheckUtils.isBandCardAvailable("6222021234567890123"));
        // A card number with spaces is refused.
        assertFalse(CheckUtils.isBandCardAvailable("6222 0212 3456"));
        assertTrue(CheckUtils.isBandCardEndAvailable("123"));
        assertFalse(CheckUtils.isBandCardEndAvailable("12a"));
        assertTrue(CheckUtils.isIDcardAvailable("11010519491231002X"));
        // An ID number that is two characters short is refused, while the 18-character form ending
        // in X passes.
        assertFalse(CheckUtils.isIDcardAvailable("1101051949123100"));
        assertTrue(CheckUtils.isMobileAvailable("13800138000"));
        // The same mobile number with a different first digit is refused.
        assertFalse(CheckUtils.isMobileAvailable("23800138000"));
        assertTrue(CheckUtils.isPayPasswordAvailable("abc123"));
        assertFalse(CheckUtils.isPayPasswordAvailable("abc 12"));
        assertTrue(CheckUtils.isUserNameAvailable("张三"));
        assertFalse(CheckUtils.isUserNameAvailable("张"));
        assertTrue(CheckUtils.isVodeAvailable("123456"));
        assertFalse(CheckUtils.isVodeAvailable(""));
    }

    @Test
    public void onlyAccountErrorsEndInTheExitDialog() {
        assertTrue(CheckUtils.isShowExitDialog(new CacheException(CheckUtils.ERROR_ACCOUNT_FROZEN, "冻结", null)));
        // A password error such as 2428 keeps the exit dialog away, unlike a frozen account.
        assertFalse(CheckUtils.isShowExitDialog(new CacheException(2428, "密码错误", null)));
    }
}
