/*
 * Holds the build mode flag, which defaults to static mode.
 */
package com.pelsanex.mpay.ifmgr;

public class PublishMode{
	// 发布版
	public static final int MODE_STATIC = 0;
	// 动态版
	public static final int MODE_DYNAMIC = 1;

	//当前版本类型
	public static int DEBUG_MODE = MODE_STATIC;
}
