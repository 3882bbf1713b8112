/*
 * Defines integer result codes as constants. SUCCESS is 0, and every other constant's value equals
 * the number in its name. The values fall in groups: 1 to 15, 100 to 116, 200 to 216 plus 219, 220
 * and 223, 300 to 312, and 996 to 999 plus 9999. The class maps no code to a message. Callers
 * compare raw int values, so changing a value changes what every comparison against it matches.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

/**
 * 返回码
 */
public class ResultCode {

    /**
     * 返回码：成功
     */
    public static final int SUCCESS = 0;

    public static final int RESULT_1 = 1;

    public static final int RESULT_2 = 2;

    public static final int RESULT_3 = 3;

    public static final int RESULT_4 = 4;

    public static final int RESULT_5 = 5;

    public static final int RESULT_6 = 6;

    public static final int RESULT_7 = 7;

    public static final int RESULT_8 = 8;

    public static final int RESULT_9 = 9;

    public static final int RESULT_10 = 10;

    public static final int RESULT_11 = 11;

    public static final int RESULT_12 = 12;

    public static final int RESULT_13 = 13;

    public static final int RESULT_14 = 14;

    public static final int RESULT_15 = 15;

    public static final int RESULT_100 = 100;

    public static final int RESULT_101 = 101;

    public static final int RESULT_102 = 102;

    public static final int RESULT_103 = 103;

    public static final int RESULT_104 = 104;

    public static final int RESULT_105 = 105;

    public static final int RESULT_106 = 106;

    public static final int RESULT_107 = 107;

    public static final int RESULT_108 = 108;

    public static final int RESULT_109 = 109;

    public static final int RESULT_110 = 110;

    public static final int RESULT_111 = 111;

    public static final int RESULT_112 = 112;

    public static final int RESULT_113 = 113;

    public static final int RESULT_114 = 114;

    public static final int RESULT_115 = 115;

    public static final int RESULT_116 = 116;

    public static final int RESULT_200 = 200;

    public static final int RESULT_201 = 201;

    public static final int RESULT_202 = 202;

    public static final int RESULT_203 = 203;

    public static final int RESULT_204 = 204;

    /**
     * This constant appears between 204 and 205, so source order does not follow numeric order.
     * Scanning for a free number means checking the whole list.
     */
    public static final int RESULT_223 = 223;

    public static final int RESULT_205 = 205;

    public static final int RESULT_206 = 206;

    public static final int RESULT_207 = 207;

    public static final int RESULT_208 = 208;

    public static final int RESULT_209 = 209;

    public static final int RESULT_210 = 210;

    public static final int RESULT_211 = 211;

    public static final int RESULT_212 = 212;

    public static final int RESULT_213 = 213;

    public static final int RESULT_214 = 214;

    public static final int RESULT_215 = 215;

    public static final int RESULT_216 = 216;

    /**
     * There are no constants for 217 or 218, nor for 221 or 222, between the codes around here.
     */
    public static final int RESULT_219 = 219;

    public static final int RESULT_220 = 220;

    public static final int RESULT_300 = 300;

    public static final int RESULT_301 = 301;

    public static final int RESULT_302 = 302;

    public static final int RESULT_303 = 303;

    public static final int RESULT_304 = 304;

    public static final int RESULT_305 = 305;

    public static final int RESULT_306 = 306;

    public static final int RESULT_307 = 307;

    public static final int RESULT_308 = 308;

    public static final int RESULT_309 = 309;

    public static final int RESULT_310 = 310;

    public static final int RESULT_311 = 311;

    public static final int RESULT_312 = 312;

    /**
     * 9999 appears before the 996 to 999 group. Like the others, it is only a plain value with no
     * ordering meaning in this class.
     */
    public static final int RESULT_9999 = 9999;

    public static final int RESULT_996 = 996;

    public static final int RESULT_997 = 997;

    public static final int RESULT_998 = 998;

    public static final int RESULT_999 = 999;

}
