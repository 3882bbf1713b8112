/*
 * Constants for the plugin path, version, package and checksum, plus the plugin APK file name.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

public class PluginConfig {
	public static final String PLUGIN_PATH = "";
	public static final String PLUGIN_VERSION = "";
	public static final String PLUGIN_PACKAGE = "";
	public static final String PLUGIN_CHECKSUM = "";
    public static final String PLUGIN_APK_NAME = "alipay_plugin.apk";
}
