/*
 * Sends a POST body to a server and wraps the reply text and its Body-Sign response header in an
 * HttpPkg. request chooses the transport with isWapNetwork: a non-Wi-Fi network with a system
 * proxy host uses the Apache HttpClient path in postByHttpClient, and any other network uses
 * HttpURLConnection through openPostConnection, openInputStream and readStream. The reply is
 * parsed as a BaseResponse before the header is read. The fields urlConnection, responseStream and
 * httpResponse keep the latest call's objects, so getContentType and getContentLength report on
 * the most recent request.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP连接封装类
 *
 */
public class HttpConnectWrapper {
	private static final String TAG = "HttpConnectWrapper";
	private Context mContext;
	private HttpURLConnection urlConnection = null;
	private InputStream responseStream = null;
	private static final String URL = "http://pay.example:5988/";

	private HttpPkg response = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private HttpResponse httpResponse = null;

	public HttpConnectWrapper(Context context) {
		mContext = context;
	}

	/**
	 * 根据输入的参数和url信息，向服务器请求数据
	 * 
	 * @param url
	 *            请求地址
	 * @param postString
	 *            http post发生的body数据
	 * @param requestProperty
	 *            http请求的属性hash表
	 * @param commandId
	 *            命令字
	 * @return HttpPkg 封装的http返回包
	 */
	public HttpPkg request(String url, String postString,
			Hashtable<String, String> requestProperty, int commandId)
			throws IOException {
		InputStream is = null;
		url = NetworkUtils.handleUrl(url);
		String resString = null;
		try {
			// 再通过http发送数据给服务器,并等待服务器回应
			boolean isWap = isWapNetwork();
			if (isWap) {
				resString = postByHttpClient(url, postString, requestProperty);
			} else {
				// Any failure while opening, sending or reading in this branch returns null at
				// once, skipping the disconnect done in the outer catch.
				try {
					urlConnection = openPostConnection(url, requestProperty,
							postString.getBytes("UTF-8"));
					is = openInputStream(urlConnection);
					if (urlConnection == null) {
						return null;
					}
					resString = readStream(is);
				} catch (Exception e) {
					return null;
				}
			}

			System.out.println("\n========================");
			System.out.println("url = " + url);

			// 解析返回的数据
			BaseResponse baseResponse = new BaseResponse();
			baseResponse.parseJson(resString);
			// A reply whose CommandID is 0x8000 is returned body-only, with its command id set and
			// no Body-Sign header read.
			if (baseResponse.CommandID == 0x8000) {
				HttpPkg tempHttpPkg = new HttpPkg(resString);
				tempHttpPkg.setCommandID(0x8000);
				return tempHttpPkg;
			}
			String headProperty = "";
			if (isWap) {
				// If the reply has no Body-Sign header, the array is empty and indexing it throws,
				// which the outer catch turns into a null result.
				headProperty = httpResponse.getHeaders("Body-Sign")[0].getValue();
			} else {
				// getHeaderField gives null when the header is absent, and HttpPkg then leaves its
				// signature unset.
				headProperty = urlConnection.getHeaderField("Body-Sign");
			}
			response = new HttpPkg(headProperty, resString);

		} catch (Exception e) {
			// Any exception, including the RuntimeException from postByHttpClient, clears the
			// result, drops the connection and makes request return null.
			response = null;
			try {
				if (urlConnection != null)
					urlConnection.disconnect();
			} catch (Exception ex) {
			} finally {
				if(urlConnection != null)
				urlConnection.disconnect();
				urlConnection = null;
			}
		}

		return response;
	}

	private String postByHttpClient(String url,String jsonString,
			Hashtable<String, String> requestProperty){
		// Both timeouts are 30 seconds; the response is stored in httpResponse so request can read
		// its Body-Sign header afterwards.
		httpPost = new HttpPost(url);
		String response = null;
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("charset","UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		httpClient = new DefaultHttpClient(httpParameters);
		try{
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("charset","UTF-8");
			httpPost.setEntity(new StringEntity(jsonString.toString(),"UTF-8"));
			
			if (requestProperty != null) {
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);
					// Keys are ignored and each value is written to Body-Sign; setHeader replaces,
					// so with several entries the last one enumerated wins.
					httpPost.setHeader("Body-Sign", value);
				}
			}
			httpResponse = httpClient.execute(httpPost);
			// A status other than 200 leaves the result null without throwing.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
    		    response = EntityUtils.toString(entity);
			}
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
		return response;
	}
	
	public String getContentType() {
		// Reflects only the last HttpURLConnection request; null before one, after a failure
		// cleared it, or on the HttpClient path.
		if (urlConnection != null) {
			return urlConnection.getContentType();
		}
		return null;
	}

	/**
	 * 打开http返回数据的输入流
	 * 
	 * @param httpConn
	 *            http请求连接
	 * @return InputStream http返回数据输入流
	 */
	public InputStream openInputStream(HttpURLConnection httpConn)
			throws IOException {
		try {
			int code = httpConn.getResponseCode();
			// Only 200 and 302 are accepted; any other code throws, after the stored stream is
			// closed and cleared.
			if (code != HttpURLConnection.HTTP_OK
					&& code != HttpURLConnection.HTTP_MOVED_TEMP) {
				throw new IOException(
						"connecting to the server error occurs,response code = "
								+ code);
			}
			responseStream = httpConn.getInputStream();
		} catch (IOException e) {
			try {
				if (responseStream != null)
					responseStream.close();
				responseStream = null;
			} catch (Exception ex) {

			}
			throw e;
		}
		return responseStream;
	}

	/**
	 * 读出http的流，返回内容的String
	 * 
	 * @return String
	 */
	public static String readStream(InputStream tInputStream) {
		BufferedReader tBufferedReader;
		if (tInputStream != null) {
			try {
				tBufferedReader = new BufferedReader(new InputStreamReader(
						tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				// readLine drops line terminators, so "a\nb" comes back as "ab"; bytes are decoded
				// with the platform default charset.
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}

				// Null input or a read error gives null rather than an exception.
				return tStringBuffer.toString();
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取数据长度
	 * 
	 * @return 数据长度
	 */
	public int getContentLength() {
		if (urlConnection != null) {
			// Returns 0 when there is no connection or the header is missing or empty; a
			// non-numeric value makes parseInt throw.
			String length = urlConnection.getHeaderField("Content-Length");
			if (null != length && !"".equals(length)) {
				return Integer.parseInt(length);
			}
		}
		return 0;
	}

	/**
	 * 创建POST请求，代理上网时通过系统代理连接
	 * 
	 * @param requestProperty
	 *            http请求的属性hash表
	 * @param postdata
	 *            要发送的数据
	 * @return HttpURLConnection
	 */
	private HttpURLConnection openPostConnection(String url,
			Hashtable<String, String> requestProperty,
			byte[] postdata, String... urls) {
		HttpURLConnection conn = null;
		OutputStream dos = null;
		String addresss = url;
		// The first optional extra URL, if given, replaces url as the target address.
		if (urls != null && urls.length > 0) {
			addresss = urls[0];
		}
		try {
			if (isWapNetwork()) {
				// The proxy is the system default host and port, the same condition isWapNetwork
				// tests.
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						android.net.Proxy.getDefaultHost(),
						android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(addresss)
						.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) new URL(addresss).openConnection();
			}

			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// This path sends application/octet-stream, while the HttpClient path sends
			// application/json.
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (requestProperty != null) {
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while (perpertyKeys.hasMoreElements()) {
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);
					conn.setRequestProperty("Body-Sign", value);
				}
			}
			// 发送数据
			if (postdata != null) {
				// Content-Length is the byte count of the UTF-8 body; the output stream is closed
				// in finally once written.
				conn.setRequestProperty("Content-Length",
						Integer.toString(postdata.length));
				dos = conn.getOutputStream();
				dos.write(postdata, 0, postdata.length);
			}

		} catch (Exception e) {
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
		}
		return conn;
	}

	/**
	 * @return 非WIFI且系统代理不为NULL时说明是手机代理上网
	 */
	private boolean isWapNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// 如果是WIFI
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			return true;
		}
		return false;
	}

}
