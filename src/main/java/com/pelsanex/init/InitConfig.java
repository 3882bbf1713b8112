package com.pelsanex.init;

/**
 * All fields are static, so every instance shares the same values.
 */
public class InitConfig {
	public static String appId; 
	
	public static String AfficheInfo;//sdk通知信息
	public static String DLUrl;// 更新升级的APK地址
	public static int   ApkSize;//apk大小
	public static String AppVersion;//新版本信息
	public static int   IfMust;//0非强制更新  1强制更新
}
