package com.pelsanex.pay.mobile.iapppaysecservice.network;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

/**
 * 网络地址处理
 */
public class NetworkUtils {

	/**
	 * 按服务器设置（AppConfig.toServerUrl）得到实际请求地址
	 */
	public static String handleUrl(String url) {
		// No handling of its own: the address is exactly what AppConfig.toServerUrl returns.
		return AppConfig.toServerUrl(url);
	}
}
