/*
 * Resolves the app's acid and runs the startup check against the backend. getAcid prefers the
 * private "acid" file and otherwise reads the value from the installed APK through AcidReader,
 * falling back to "999". checkAppInfo builds a CheckAppInfoRequest and starts a background fetch
 * of server info into MyApplication. It then initialises the SDK and records its udid, the local
 * IPs and the channel meta-data on MyApplication before sending the request. A successful response
 * saves the returned acid, may show the update dialog on the calling Activity, and stores the
 * notice text in afficheInfo.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.service.SecurityRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.CheckAppInfoRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CheckAppInfoResponse;
import com.pelsanex.plat.MyApplication;
import com.duoku.platform.DkPlatform;
import com.fentenix.tool.AcidReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcidChecker {

	public static final String SIGN_RESULT_KEY = "cp_sign_result";
	private static final String DEFAULT_ACID = "999";
	private static AcidChecker instance;

	public String userId;
	public String sdkVersion;
	public String afficheInfo;
	public InitConfig initInfo;

	
	/**
	 * Synchronized so that two threads making the first call at the same time still share one
	 * instance.
	 */
	public static synchronized AcidChecker getInstance() {
		if (instance == null) {
			instance = new AcidChecker();
		}
		return instance;
	}
	
	//获取的acid
	public String getAcid(Context context) {
		// Once the cached file exists it always wins, so the APK is consulted only while no file
		// has been saved yet.
		if (hasAcidFile(context)) {
			return readAcidFile(context);
		} else {
			return readAcidFromApk(context);
		}
	}
	
	/**
	 * Two different fallbacks apply. If package info cannot be loaded, the result is "". If
	 * AcidReader throws or yields an empty value, the acid stays "" and is then replaced by
	 * DEFAULT_ACID, giving "999".
	 */
	private String readAcidFromApk(Context context) {
		String acid = "";
		PackageManager pckMan = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pckMan.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return acid;
		}
		if (!TextUtils.isEmpty(packageName)) {
			try {
				Logger.e("sourceDir: " + packageInfo.applicationInfo.sourceDir);
				acid = AcidReader.readAcid(new File(packageInfo.applicationInfo.sourceDir));
			} catch (Exception e) {
				Logger.e(e.toString());
			}
		}
		Logger.e("读取apk中的acid：" + acid);
		if (TextUtils.isEmpty(acid)) {
			acid = DEFAULT_ACID;
		}
		return acid;
	}

	private boolean hasAcidFile(Context context) {
		// Matches an exact file name in the app's private files directory, the same place
		// openFileOutput and openFileInput use.
		String[] fileArray = context.fileList();
		for (String string : fileArray) {
			if (string.equals("acid")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The file is only created when it does not exist yet. Every exception is swallowed, so a
	 * failed save just leaves getAcid reading the APK on later calls.
	 */
	private void saveAcidFile(Context context, String acid) {

		FileOutputStream fileos;

		try {

			boolean isFileExit = hasAcidFile(context);
			if (isFileExit) {
				fileos = null;
			} else {
				fileos = context.openFileOutput("acid", Context.MODE_PRIVATE);
				Logger.e("创建acid文件成功！");
			}
			

			byte[] bytes = acid.getBytes();
			fileos.write(bytes);
			fileos.close();

		} catch (FileNotFoundException e) {
			Logger.e("can't create FileOutputStream");
		} catch (Exception e) {
		}
	}

	private String readAcidFile(Context context) {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput("acid");

			// available() is taken as the whole file length, so the buffer is sized for a single
			// read of the small file.
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			res = EncodingUtils.getString(buffer, "UTF-8");

			fin.close();

		} catch (Exception e) {
			// Any read error leaves res as "", and getAcid returns that empty string rather than
			// the default.
			e.printStackTrace();
		}
		Logger.e("读取文件中的acid：" + res);
		return res;
	}

	public void checkAppInfo(final Activity context, String appID) {
		initInfo = new InitConfig();

		String acid = "";
		// Without a cached file the APK value is sent. Otherwise ACID goes out as an empty string.
		if (!hasAcidFile(context)) {
			Logger.e("acid 缓存文件不存在 需要报告acid");
			acid = readAcidFromApk(context);
		} else {
			Logger.e("acid 缓存文件已经存在 不需要报告acid");
		}

		CheckAppInfoRequest req = new CheckAppInfoRequest();
		req.ACID = acid;
		req.AppID = appID;
		req.TerminalID = ToolUtils.getUniqueId(context);
		req.AppVersion = ToolUtils.getAppVersionName2(context);
		req.SdkID = 0;

		// Runs on its own thread with an empty uid, so it neither delays nor depends on the check
		// request sent below.
		requestServerInfoAsync(appID, "");

		DkPlatform df = DkPlatform.getInstance();
		df.DkInit(context, "102", "5t6y7u8i");
		MyApplication.getInstance().mDKudid = df.DkGetUdid();

		// 获取ip地址
		MyApplication.getInstance().mIp = getLocalIpAddress(); // 获取ip地址
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object msg = appInfo.metaData.get("DUOKUSDK_CHANNEL");
			if (null != msg) {
				// Appending "" only forces a String. When the key is absent, mDKchannelid keeps
				// its previous value.
				MyApplication.getInstance().mDKchannelid = msg.toString() + "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SecurityRequestManager.getInstance().checkAppInfo(context, req, new TaskListener() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onResponse(BaseResponse response) {

				// Only retCode 0 counts as success. Code 15 is ignored silently, and any other
				// code or a null response is logged and shown as a toast.
				if (response != null && response.getRetCode() == 0) {
					CheckAppInfoResponse resp = (CheckAppInfoResponse) response;

					String acid = resp.ACID;
					Logger.e("到后台获取ACID成功 acid:" + acid);

					// 保存acid到文件
					saveAcidFile(context, acid);

					// 更新操作
					int IfMust;// 是否强制更新
					int ApkSize;// apk大小
					String DLUrl;// apk 地址

					IfMust = resp.IfMust;
					ApkSize = resp.ApkSize;
					DLUrl = resp.DLUrl;

					// An empty download URL means the server offers no update.
					if (!TextUtils.isEmpty(DLUrl)) {
						ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						// The dialog appears only when this activity is the top of the front task.
						// This way a response that arrives after the user has moved on does not
						// open a dialog over another screen.
						ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
						if (cn.getClassName().equals(context.getComponentName().getClassName())) {
							showUpdateDialog(context, IfMust, ApkSize, DLUrl);
						}
						Logger.o("", "", "获取下载地址:" + DLUrl);
					} else {
						Logger.o("", "", "获取下载地址为空！");
					}

					// 存储通知信息
					AcidChecker.this.afficheInfo = resp.AfficheInfo;
				} else {
					if (response != null && response.getRetCode() == 15) {
					} else {
						Logger.o("", "", "获取init信息失败:" + (response != null ? response.ErrorMsg : null));
						Toast.makeText(context, "未获取到初始化信息！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onPreExecute() {

			}
				});
	}

	/**
	 * Chooses the prompt from the update mode and the network. For example, with IfMust 1, a
	 * non-wifi network and ApkSize 5, the forced-update text gets the large-download warning
	 * appended. With ApkSize 1 there is no warning, because the test is strictly greater than 1.
	 */
	public static void showUpdateDialog(Activity activity,int IfMust, int ApkSize, String DLUrl) {
		String msg = "";
		if (IfMust == 1) {
			if (!ToolUtils.getNetworkType(activity).equals("wifi") && ApkSize > 1) {
				msg = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";
				msg = "当前版本过低，需更新后才能继续使用！" + msg;
			} else {
				msg = "当前版本过低，需更新后才能继续使用！";
			}
		} else {
			if (!ToolUtils.getNetworkType(activity).equals("wifi") && ApkSize > 1) {
				msg = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";
				msg = "检测到新版本，建议更新后再使用。" + msg;
			} else {
				msg = "检测到新版本，建议更新后再使用。";
			}
		}

		// A fresh UpdateManager per prompt holds the URL and mode used by the later download.
		UpdateManager updateManager = new UpdateManager(activity);
		updateManager.showUpdatePrompt(msg, activity, IfMust, DLUrl);
	}

	private void requestServerInfoAsync(final String appid, final String uid) {
		// Failures are only logged; the caller gets no result, and the only effect is the
		// mServiceInfo set during parsing.
		new Thread() {
			public void run() {
				try {
					fetchServerInfo(appid, uid);
				} catch (Exception e1) {
					Logger.e(e1.toString());
					return;
				}
			}
		}.start();
	}

	/**
	 * Returns the HTTP status, or -1 when anything throws. The body is read and parsed only on
	 * status 200.
	 */
	private int fetchServerInfo(String appid, String uid) {
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter("charset", "UTF-8");
			String url = "http://game-server.example/sdk_interface/server_info/";
			// app_id is added only when given; the finished URL passes through
			// AppConfig.toServerUrl before the request.
			if (!TextUtils.isEmpty(appid)) {
				url += "?app_id=" + appid;
			}

			HttpGet httpGet = new HttpGet(AppConfig.toServerUrl(url));
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("charset", "UTF-8"); // 设置客户端编码

			DefaultHttpClient httpClient = new DefaultHttpClient(params);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				InputStream instream = httpResponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
				StringBuffer buf = new StringBuffer();
				String line;
				// Joins lines with '\n' between them and no trailing newline, so "a", "b" becomes
				// "a\nb".
				while (null != (line = br.readLine())) {
					if (buf.length() > 0) {
						buf.append('\n').append(line);
					} else {
						buf.append(line);
					}
				}
				instream.close();

				String str = buf.toString();
				// A JSON error thrown here lands in the catch below, so a 200 reply with a bad
				// body still returns -1.
				parseJson(str);
			}
			return statusCode;
		} catch (Exception e) {
			Logger.e(e.toString());
		}

		return -1;
	}

	/**
	 * Expects an object with a "list" array of objects that carry "service_info". Each element
	 * overwrites mServiceInfo, so the last entry wins, and an empty list leaves the value
	 * unchanged.
	 */
	private void parseJson(String strResult) throws JSONException {
		JSONObject jobj = new JSONObject(strResult);
		JSONArray jsonobjs = jobj.getJSONArray("list");

		for (int i = 0; i < jsonobjs.length(); i++) {
			JSONObject jsonobj = (JSONObject) jsonobjs.opt(i);
			MyApplication.getInstance().mServiceInfo = jsonobj.getString("service_info");
		}

	}

	// 获取ip地址
	private String getLocalIpAddress() {
		// Builds a ";"-prefixed list of every non-loopback address on all interfaces. Two
		// addresses a and b give ";a;b", and none gives "".
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						ipaddress += ";" + ip.getHostAddress().toString();

					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return ipaddress;
	}
}
