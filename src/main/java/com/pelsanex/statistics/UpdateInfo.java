/*
 * Holds an update description, with empty-string and zero defaults: app version, package size,
 * download address and a must-update flag, each exposed only through a plain getter and setter.
 */
package com.pelsanex.statistics;

public class UpdateInfo {
	private String AppVersion = "";
	private int ApkSize = 0;
	private String DLUrl = "";
	private int IfMust = 0;

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public int getApkSize() {
		return ApkSize;
	}

	public void setApkSize(int apkSize) {
		ApkSize = apkSize;
	}

	public String getDLUrl() {
		return DLUrl;
	}

	public void setDLUrl(String dLUrl) {
		DLUrl = dLUrl;
	}

	public int getIfMust() {
		return IfMust;
	}

	public void setIfMust(int ifMust) {
		IfMust = ifMust;
	}

}
