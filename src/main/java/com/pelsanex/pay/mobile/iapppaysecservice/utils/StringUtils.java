package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串、金额和时间的格式化
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 去掉金额小数部分末尾的0: "12.50" --> "12.5", "12.0" --> "12"
     */
    public static String formatAmount(String amount) {
        if (isEmpty(amount) || amount.indexOf('.') < 0) {
            return amount;
        }
        // This is only reached when a '.' exists, so only fractional zeros are stripped: "100.00"
        // becomes "100." and then "100", never "1".
        String result = amount.replaceAll("0+$", "");
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * 以分为单位的金额转为元并加上单位: 150, "元" --> "1.5元"
     */
    public static String formatAmount(int fen, String unit) {
        // movePointLeft(2) keeps two decimals, so 150 becomes "1.50" and then "1.5", and 100
        // becomes "1.00" and then "1". A negative fen keeps its sign.
        return formatAmount(new BigDecimal(fen).movePointLeft(2).toPlainString()) + unit;
    }

    /**
     * 与计费点结束时间同格式: yyyyMMddHHmmss
     */
    public static String getTimeStamp() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
        // default time zone applies.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss, 统计上报按此格式解析
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 交易开始标志的内容，读取后作为begtime(yyyy-MM-dd HH:mm:ss)直接使用，故不另做编码
     */
    public static String getEncodedContent() {
        return getCurrentTime();
    }
}
