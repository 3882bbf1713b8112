package com.pelsanex.openid.baidu;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpConnectWrapper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the sign-in server's open API (token check, revoke) for the user center.
 */
public class Baidu {

	/**
	 * The context is not kept; each request takes its own.
	 */
	public Baidu(Context context) {
	}

	/**
	 * Sends the request and returns the body of the answer; an error status throws IOException.
	 */
	public String request(Context context, String url, String method) throws IOException {
		// The given path becomes a full address through the server settings in AppConfig.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(url)).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(AppConfig.CONNECT_TIMEOUT);
			conn.setReadTimeout(AppConfig.READ_TIMEOUT);
			// getInputStream throws IOException for an error status, so only a successful body is
			// read.
			InputStream in = conn.getInputStream();
			try {
				return HttpConnectWrapper.readStream(in);
			} finally {
				in.close();
			}
		} finally {
			// Disconnect runs even when reading fails, after the stream is closed.
			conn.disconnect();
		}
	}
}
