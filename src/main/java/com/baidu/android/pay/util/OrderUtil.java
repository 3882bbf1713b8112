/*
 * Declares an empty public class with no members.
 */
package com.baidu.android.pay.util;

public class OrderUtil{}
