/*
 * Integer result codes: CODE_0 to CODE_7 and CODE_98 carry their own values as names, and 99 is
 * named SUCCESS.
 */
package com.pelsanex.statistics;

public class ResultCode {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_98 = 98;
	public static final int SUCCESS = 99;//成功
	
	
}
