/*
 * Records the start of a transaction or a charge transaction by writing an encoded marker to a
 * private file, and later reports elapsed time, device identity and network type as JSON to a
 * stats endpoint on a background thread. The two save methods and reportTransInfo first check a
 * preference switch that defaults to on, and return silently when it is off or the activity is
 * null; the two read methods skip that check. reportTransInfo needs the caller to have set
 * transInfo.begtime beforehand.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class TransInfoReporter {
	private static final String URL = "http://stats.example:5182/useractive";
	private static final String TRANS_FLAG_FILE = "trans_flag";
	private static final String CHARGE_TRANS_FLAG_FILE = "charge_trans_flag";

	/*
	 * 计算时间差，转换为秒
	 */
	private static long getUseSeconds(String dateString) {
		// Returns whole seconds from the start time to now: a start 90 s ago gives 90, while a
		// negative gap or one over 1800 s gives 0, and an unparsable string gives -1. Parsing uses
		// the default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = new Date();
			Date d2 = df.parse(dateString);
			long diff = d1.getTime() - d2.getTime();
			long seconds = diff / 1000;
			if (seconds < 0 || seconds > 30 * 60) {
				return 0;
			}
			Logger.e("TRANSINFO second: " + seconds);
			return seconds;

		} catch (Exception e) {
			Logger.e(e.toString());
		}

		return -1;
	}

	/**
	 * 记录交易开始标志，包括交易开始时间
	 * 
	 * @param context
	 */
	public static void saveTransFlag(Activity context) {
		if (!isTransInfoEnabled(context)) {
			return;
		}
		try {
			String encodeCnt = StringUtils.getEncodedContent();
			// The earlier marker is deleted before the new encoded content is written; write
			// errors inside ToolUtils are only logged.
			ToolUtils.cleanFileFromCache(TRANS_FLAG_FILE, context);
			ToolUtils.writeFileFromCache(encodeCnt, TRANS_FLAG_FILE,
					context);
		} catch (Exception e) {
			Logger.e(e.toString());
		}

	}

	/**
	 * 
	 * @Title: readTransFlag
	 * @Description: 读取交易标志，包括交易开始时间
	 * @param activity
	 * @return String
	 */
	public static String readTransFlag(Activity activity) {
		// Null when no marker exists or the read fails.
		return ToolUtils.readFileFromCache(activity,TRANS_FLAG_FILE);
	}

	/**
	 * 记录充值交易开始标志，包括交易开始时间
	 * 
	 * @param context
	 */
	public static void saveChargeTransFlag(Activity context) {
		if (!isTransInfoEnabled(context)) {
			return;
		}
		try {
			String encodeCnt = StringUtils.getEncodedContent();
			ToolUtils.cleanFileFromCache(CHARGE_TRANS_FLAG_FILE, context);
			ToolUtils.writeFileFromCache(encodeCnt, CHARGE_TRANS_FLAG_FILE,context);
		} catch (Exception e) {
			Logger.e(e.toString());
		}

	}

	/**
	 * 读取充值的标志，包括交易开始时间
	 * 
	 * @param activity
	 * @return
	 */
	public static String readChargeTransFlag(Activity activity) {
		return ToolUtils.readFileFromCache(activity,CHARGE_TRANS_FLAG_FILE);
	}

	/**
	 * 是否打开交易开关
	 * 
	 * @param activity
	 * @return
	 */
	private static boolean isTransInfoEnabled(Activity activity) {
		if (activity != null) {
			PrefsHelper mHelper = new PrefsHelper(activity);
			// A missing preference counts as on; any stored value other than "true", in any case,
			// turns reporting off.
			String flag = mHelper.getString("trans_info_switch", "true");
			return "true".equalsIgnoreCase(flag);
		}
		return false;

	}

	public static void reportTransInfo(final Activity activity, final TransInfo transInfo) {
		if (!isTransInfoEnabled(activity)) {
			return;
		}

		// begtime 格式: yyyy-MM-dd HH:mm:ss
		String begTime = transInfo.begtime;
		// Without a start time nothing is sent.
		if (TextUtils.isEmpty(begTime)) {
			return;
		}
		// 判断时间差
		String useTime = getUseSeconds(begTime) + "";
		transInfo.msgtype = 3;
		transInfo.imsi = ToolUtils.getImsi(activity);
		transInfo.terminalid = ToolUtils.getUniqueId(activity);
		transInfo.cltversion = "2.3.1";

		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			String clientPackageName = info.packageName;
			// Marks "apk" when the host package is the service's own package and "jar" otherwise;
			// a failed lookup leaves clttype as it was.
			if ("com.pelsanex.pay.mobile.iapppaysecservice".equals(clientPackageName)) {
				transInfo.clttype = "apk";
			} else {
				transInfo.clttype = "jar";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.toString());
		}
		transInfo.nettype = ToolUtils.getNetworkType(activity);

		transInfo.begtime = begTime;
		transInfo.transtime = useTime;

		// Posting runs on a new thread so network I/O does not block the caller; transInfo is
		// turned into JSON only inside that thread, so changes made to it after this call may
		// still be sent.
		new Thread() {
			@Override
			public void run() {
				try {
					postTransInfo(transInfo.getJSONObject());
				} catch (JSONException e) {
					Logger.e(e.toString());
				}
			}

		}.start();

	}

	/**
	 * 提交交易数据
	 * 
	 * @param param
	 */
	private static int postTransInfo(JSONObject param) {
		HttpPost httpPost;
		int statusCode = -1;
		try {
			// The base URL passes through AppConfig.toServerUrl before use.
			httpPost = new HttpPost(AppConfig.toServerUrl(URL));
			Logger.e("TRANSINFO: " + param.toString());
			StringEntity se = new StringEntity(param.toString());
			// setContentEncoding only sets the Content-Encoding header; it does not change how the
			// string above was turned into bytes.
			se.setContentEncoding(HTTP.UTF_8);
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 请求成功
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				Logger.e("TRANSINFO:  success");
			} else {
				Logger.e("TRANSINFO: fail status: " + statusCode);
			}
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		// Returns the HTTP status, or -1 when no response arrived because an exception was thrown.
		return statusCode;
	}

}
