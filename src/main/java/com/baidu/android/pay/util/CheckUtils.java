package com.baidu.android.pay.util;

import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheException;

/**
 * 表单输入的格式检查
 */
public final class CheckUtils {

    /** 服务端说明该账户不能再支付的错误码：冻结、注销、风控限制。 */
    public static final int ERROR_ACCOUNT_FROZEN = 5001;
    public static final int ERROR_ACCOUNT_CANCELED = 5002;
    public static final int ERROR_ACCOUNT_LIMITED = 5004;

    private CheckUtils() {
    }

    /**
     * Null and empty always fail; String.matches needs the whole string to match, so "1380013800x"
     * fails the mobile check.
     */
    private static boolean matches(String s, String regex) {
        return !TextUtils.isEmpty(s) && s.matches(regex);
    }

    /** 银行卡号，不带空格，13到19位数字 */
    public static boolean isBandCardAvailable(String cardNo) {
        // Digits only and no spaces, so a number still showing its grouping spaces is rejected.
        return matches(cardNo, "\\d{13,19}");
    }

    /** 信用卡背面的CVV2，3位数字 */
    public static boolean isBandCardEndAvailable(String cvv2) {
        return matches(cvv2, "\\d{3}");
    }

    /** 身份证号：15位数字，或17位数字加数字或X */
    public static boolean isIDcardAvailable(String idCard) {
        // An 18-character number may end in X or x; any other letter, or a length of 16, fails.
        return matches(idCard, "\\d{15}|\\d{17}[\\dXx]");
    }

    /** 手机号：1开头的11位数字 */
    public static boolean isMobileAvailable(String mobile) {
        return matches(mobile, "1\\d{10}");
    }

    /** 支付密码：6到20位，不含空白和汉字 */
    public static boolean isPayPasswordAvailable(String password) {
        // Java's \p{Graph} covers printable ASCII without space, so spaces, Chinese and other
        // non-ASCII characters all fail.
        return matches(password, "\\p{Graph}{6,20}");
    }

    /** 持卡人姓名：2到20个汉字、字母、间隔号或空格 */
    public static boolean isUserNameAvailable(String name) {
        // The name is trimmed first, so outer spaces are allowed and the 2 to 20 length is counted
        // without them.
        return matches(name == null ? null : name.trim(), "[\\u4e00-\\u9fa5A-Za-z·• ]{2,20}");
    }

    /** 短信验证码：4到6位数字 */
    public static boolean isVodeAvailable(String code) {
        return matches(code, "\\d{4,6}");
    }

    /** 账户不能支付时，提示后只能退出 */
    public static boolean isShowExitDialog(CacheException e) {
        // With no exception there is no account error, so no exit dialog.
        if (e == null) {
            return false;
        }
        int code = e.getErrorCode();
        return code == ERROR_ACCOUNT_FROZEN || code == ERROR_ACCOUNT_CANCELED
                || code == ERROR_ACCOUNT_LIMITED;
    }
}
