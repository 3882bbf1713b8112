/*
 * Holds named int constants whose names repeat their values. Most come in pairs where the second
 * value is the first plus 32768, for example 1 and 32769, or 258 and 33026. The interface declares
 * no methods, so implementing it only brings these names into scope.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

public interface IntConstants
{
	/**
	 * Equal to 0 plus 32768; it has no smaller partner listed.
	 */
	public static final int VALUE_32768 = 32768;
	public static final int VALUE_1 = 1;
	public static final int VALUE_32769 = 32769;
	public static final int VALUE_2 = 2;
	public static final int VALUE_32770 = 32770;
	public static final int VALUE_6 = 6;
	public static final int VALUE_32774 = 32774;
	public static final int VALUE_7 = 7;
	public static final int VALUE_32775 = 32775;
	public static final int VALUE_8 = 8;
	public static final int VALUE_32776 = 32776;
	public static final int VALUE_17 = 17;
	public static final int VALUE_32785 = 32785;
	public static final int VALUE_258 = 258;
	public static final int VALUE_33026 = 33026;
	public static final int VALUE_259 = 259;
	public static final int VALUE_33027 = 33027;
	public static final int VALUE_262 = 262;
	public static final int VALUE_33030 = 33030;
	public static final int VALUE_513 = 513;
	public static final int VALUE_33281 = 33281;
	public static final int VALUE_516 = 516;
	public static final int VALUE_33284 = 33284;
	public static final int VALUE_520 = 520;
	public static final int VALUE_33288 = 33288;
	/**
	 * The _B names repeat values already defined, so VALUE_520 and VALUE_520_B compare equal, as
	 * do VALUE_33288 and VALUE_33288_B. A switch cannot use both constants of such a pair as case
	 * labels.
	 */
	public static final int VALUE_520_B = 520;
	public static final int VALUE_33288_B = 33288;
	public static final int VALUE_769 = 769;
	public static final int VALUE_33537 = 33537;
	public static final int VALUE_274 = 274;
	public static final int VALUE_33042 = 33042;
	public static final int VALUE_529 = 529;
	public static final int VALUE_33297 = 33297;
	public static final int VALUE_530 = 530;
	public static final int VALUE_33298 = 33298;
	public static final int VALUE_23 = 23;
	public static final int VALUE_32791 = 32791;
	public static final int VALUE_273 = 273;
	public static final int VALUE_33041 = 33041;
	public static final int VALUE_549 = 549;
	public static final int VALUE_33317 = 33317;
	public static final int VALUE_550 = 550;
	public static final int VALUE_33318 = 33318;
	public static final int VALUE_533 = 533;
	public static final int VALUE_33301 = 33301;
	public static final int VALUE_547 = 547;
	public static final int VALUE_33315 = 33315;
	public static final int VALUE_1025 = 1025;
	public static final int VALUE_33794 = 33794;
	public static final int VALUE_1026 = 1026;
	/**
	 * Equal to VALUE_33794 above, with the same switch restriction.
	 */
	public static final int VALUE_33794_B = 33794;
	public static final int VALUE_1027 = 1027;
	public static final int VALUE_33795 = 33795;
	public static final int VALUE_1028 = 1028;
	public static final int VALUE_33796 = 33796;
}
