/*
 * Static helpers that read device, SIM, network, hardware and storage facts through Android system
 * services and /proc and /sys files, and that keep short text markers either in a hidden folder on
 * external storage or in the app's private files. readFile, writeFile and cleanFile pick one of
 * those two stores by whether external storage is mounted at the moment of the call, so a value
 * written while mounted is not found by a later read made while unmounted, and the reverse.
 * Several getters catch their own failures and fall back to an empty string, null, 0, -1 or "N/A"
 * instead of throwing. gzipCompress and the date and time formatters are pure string transforms
 * that touch no Android state.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and takes any Context it needs as a parameter.
 */
public class ToolUtils {

	/**
	 * 
	 * @Title: getImsi
	 * @Description: 获取Imsi
	 * @param context
	 * @return String
	 */
	public static String getImsi(Context context) {
		Logger.e("context ="+context);
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the telephony service reports, which can be null; unlike getImei there
		// is no empty-string fallback, and the carrier checks below treat null as no match.
		return telephonyManager.getSubscriberId();
	}

	public static String getUniqueId(Context context) {
		// Joins IMEI, Android ID and MAC with no separator and hashes the result with
		// DesProxy.md5Digest2; since each part falls back to "", a hash is still produced when
		// some or all parts are missing, and devices missing all three get the same id.
		return DesProxy.md5Digest2(getImei(context) + getAndroidId(context)
				+ getMacAddress(context));
	}

	/**
	 * 
	 * @Title: getImei
	 * @Description: 手机的唯一标识
	 * @param context
	 * @return String
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		return imei == null ? "" : imei;
	}

	public static String getAndroidId(Context context) {
		// Reads ANDROID_ID through the Settings.System table and maps null to "" so getUniqueId
		// never concatenates the text "null".
		String androidId = Settings.System.getString(context.getContentResolver(),
				Settings.System.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * @Title: getMacAddress
	 * @Description: 获得MAC地址
	 * @param context
	 * @return String
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// The null check on the manager avoids a NullPointerException where no WiFi service
		// exists; with no connection info, macAddress stays "".
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}

		return macAddress == null ? "" : macAddress;
	}

	/**
	 * 
	 * @Title: formatDate
	 * @Description: 格式化“yyyyMMddHHmmss” --> “yyyy-MM-dd”
	 * @param dateTime
	 * @return String
	 */
	public static String formatDate(String dateTime) {
		// Only a 14-character string is reformatted; null, empty and any other length come back
		// unchanged. Example: "abcdEFghIJklmn" becomes "abcd-EF-gh", taking characters 0-3, 4-5
		// and 6-7.
		if (dateTime == null || "".equals(dateTime) || dateTime.length() != 14) {
			return dateTime;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(dateTime.substring(0, 4)).append("-")
				.append(dateTime.substring(4, 6)).append("-")
				.append(dateTime.substring(6, 8));

		return buffer.toString();
	}

	/**
	 * 
	 * @Title: formatTime
	 * @Description: 格式化“yyyyMMddHHmmss” --> “HH:mm:ss”
	 * @param dateTime
	 * @return String
	 */
	public static String formatTime(String dateTime) {
		// Same length rule as formatDate, but takes characters 8-9, 10-11 and 12-13, so
		// "abcdEFghIJklmn" becomes "IJ:kl:mn".
		if (dateTime == null || "".equals(dateTime) || dateTime.length() != 14) {
			return dateTime;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(dateTime.substring(8, 10)).append(":")
				.append(dateTime.substring(10, 12)).append(":")
				.append(dateTime.substring(12, 14));

		return buffer.toString();
	}

	/**
	 * 
	 * @Title: isChinaMobile
	 * @Description: 判断是否是中国移动的号码
	 * @param imsi
	 * @return boolean
	 */
	public static boolean isChinaMobile(String imsi) {
		// True only for a non-empty IMSI starting with one of the three listed five-digit
		// prefixes; null and "" give false.
		if (!TextUtils.isEmpty(imsi)
				&& (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi
						.startsWith("46007"))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 
	 * @Title: isChinaUnicom
	 * @Description: 判断是否是中国联通的号码
	 * @param imsi
	 * @return boolean
	 */
	public static boolean isChinaUnicom(String imsi) {
		// True only for a non-empty IMSI with this single prefix; the three carrier checks use
		// disjoint prefixes, so at most one of them is true for a given IMSI.
		if (!TextUtils.isEmpty(imsi) && (imsi.startsWith("46001"))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 
	 * @Title: isChinaTelecom
	 * @Description: 判断是否是中国电信的号码
	 * @param imsi
	 * @return boolean
	 */
	public static boolean isChinaTelecom(String imsi) {
		if (!TextUtils.isEmpty(imsi) && (imsi.startsWith("46003"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @Title: getPhoneNumber
	 * @Description: 获得电话号码
	 * @param context
	 * @return String
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null or empty when the SIM does not store a number; no fallback is applied.
		return telephonyManager.getLine1Number();
	}

	/**
	 * @Title: isNetworkAvailable
	 * @Description: 判断是否登上网络
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, and a network that exists
		// but is still connecting also counts as unavailable here.
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isConnected()) {
			return true;
		}
		return false;

	}

	/**
	 * @Title: hasSimCard
	 * @Description: 手机是否插了sim卡
	 * @param context
	 * @return boolean
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The default label shares the ABSENT branch, so any state not listed returns false.
		// Unknown, network-locked, PIN and PUK states depend on whether an IMSI can be read; only
		// READY is true outright.
		switch (manager.getSimState()) {
		default:
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			String imsi = manager.getSubscriberId();
			if (null == imsi) {
				return false;
			} else {
				return true;
			}
		case TelephonyManager.SIM_STATE_READY:
			return true;
		}
	}

	/**
	 * 
	 * @Title: mapToString
	 * @Description: map转换为字符串
	 * @param map
	 * @return String
	 */
	public static String mapToString(HashMap<String, ? extends Object> map) {
		// Entries follow HashMap iteration order and are written as key:value with nothing between
		// entries, so {a=1, b=2} gives "[a:1b:2]" or "[b:2a:1]"; a null value throws
		// NullPointerException, and an empty or null map gives "".
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer("[");
		Set<String> keys = map.keySet();
		String key = "";
		for (String o : keys) {
			key = o;
			buffer.append(key);
			buffer.append(":");
			buffer.append(map.get(key).toString());
		}
		buffer.append("]");

		return buffer.toString();
	}

	/**
	 * 
	 * @Title: listToString
	 * @Description: 将list转化为字符串
	 * @param feeinfoList
	 * @return String
	 */
	public static String listToString(ArrayList<? extends Object> feeinfoList) {
		// Each element is followed by "~", the last one too, so [x, y] gives "[x~y~]"; a null
		// element throws NullPointerException.
		if (feeinfoList == null || feeinfoList.size() == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer("[");
		for (Object o : feeinfoList) {
			buffer.append(o.toString() + "~");
		}
		buffer.append("]");

		return buffer.toString();
	}

	public static void noop(Activity act) {

	}

	/**
	 * dpi转换成Px
	 * 
	 * @param dip
	 * @param context
	 * @return
	 */
	public static int dipToPx(int dip, Context context) {
		// Multiplies by the display density and truncates toward zero: 10 dip at density 1.5 gives
		// 15, while 3 dip gives 4.5, cut to 4.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.density * dip);
	}

	/**
	 * 
	 * @Title: writeUserFlag
	 * @Description: 标记同一机器
	 * @param flagString
	 */
	public static void writeUserFlag(String flagString) {
		// The marker lands in the hidden folder on external storage under ".userflag", the same
		// file readUserFlagFromSDCard reads and cleanFlagFromSDCard deletes.
		writeFileFromSDCard(flagString, ".userflag");
	}

	/**
	 * 
	 * @Title: writeFileFromSDCard
	 * @Description: 将文件写入sdcard
	 * @param flagString
	 * @param fileName
	 */
	public static void writeFileFromSDCard(String flagString, String fileName) {
		// Does nothing unless external storage is mounted, and every I/O error is swallowed, so
		// callers cannot tell whether the write happened.
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				// 得到File对象
				File SDFile = Environment.getExternalStorageDirectory();
				File myFile = null;
				// 创建存放文件的文件夹
				File myDir = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay");
				myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay" + File.separator + fileName);
				// Creates the folder and file on first use; the FileOutputStream below then
				// replaces any earlier content rather than appending.
				if (!myDir.exists()) {
					myDir.mkdir();
					myFile.createNewFile();
				} else {
					if (!myFile.exists()) {
						myFile.createNewFile();
					}
				}
				FileOutputStream outputStream = new FileOutputStream(myFile);
				// getBytes uses the platform default charset, which readFileFromSDCard also uses
				// when decoding.
				outputStream.write(flagString.getBytes());
				outputStream.close();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * cache中存储标记
	 * 
	 * @param flagString
	 * @param context
	 */
	public static void writePayFlagToCache(String flagString, Context context) {
		// The private file name equals the external folder name, but it is a separate file inside
		// the app's own files directory.
		writeFileFromCache(flagString, ".baidu_ebpay", context);
	}

	/**
	 * cache中存储标志
	 * 
	 * @param flagString
	 * @param fileName
	 * @param context
	 */
	public static void writeFileFromCache(String flagString, String fileName,
			Context context) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier content; an error is logged and dropped, leaving
			// the caller unaware.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(flagString.getBytes());
			fos.close();
		} catch (Exception e) {
			// 写入缓存出错
			Logger.e("write cache error");
		}
	}

	/**
	 * 清理缓存中标志
	 * 
	 * @param fileName
	 * @param context
	 */
	public static void cleanFileFromCache(String fileName, Context context) {
		// getFileStreamPath resolves the name inside the app's private files directory; a missing
		// file makes this a no-op.
		File file = context.getFileStreamPath(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean hasSDcard() {
		// Decides the store for readFile, writeFile and cleanFile at each call, so a mount change
		// between calls switches stores.
		return (Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED));
	}

	/**
	 * 清理sdcard中的标记
	 */
	public static void cleanFlagFromSDCard() {
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();
			File myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ ".baidu_ebpay" + File.separator + ".userflag");
			if (myFile.exists()) {
				myFile.delete();
			}

		}
	}

	/**
	 * 清理缓存中标志
	 * 
	 * @param context
	 */
	public static void cleanPayCache(Context context) {
		// Removes the private marker written by writePayFlagToCache and read by
		// readPayFlagFromCache.
		File file = context.getFileStreamPath(".baidu_ebpay");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 
	 * @Title: readPayFlagFromCache
	 * @Description: 从缓存中读取标记
	 * @param context
	 * @return String
	 */
	public static String readPayFlagFromCache(Context context) {
		return readFileFromCache(context,".baidu_ebpay");
	}

	/**
	 * Returns null when the file is missing or any read fails, otherwise the whole content with
	 * line breaks kept, decoded with the platform default charset.
	 */
	public static String readFileFromCache(Context context,String fileName) {
		String content = null;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies in 1 KB chunks until read returns -1, so files of any size are read in full.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			fis.close();
			baos.close();
			content = baos.toString();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * 
	 * @Title: readUserFlagFromSDCard
	 * @Description: 从SDcard中读取标志
	 * @return String
	 */
	public static String readUserFlagFromSDCard() {
		return readFileFromSDCard(".userflag");
	}

	public static String readFile(Context context,String file_name){
		// Both branches return null when the file is absent, but the SD branch drops line breaks
		// while the cache branch keeps them.
		return hasSDcard()?readFileFromSDCard(file_name):readFileFromCache(context, file_name);
	}
	
	public static void writeFile(Context context,String content,String file_name){
		if(hasSDcard()){
			writeFileFromSDCard(content,file_name);
		}else{
			writeFileFromCache(content,file_name,context);
		}
	}
	/**
	 * 
	 * @Title: readFileFromSDCard
	 * @Description: 从sdcard中读取文件内容
	 * @param fileName
	 * @return String
	 */
	public static String readFileFromSDCard(String fileName) {
		// Drops line breaks and skips blank or whitespace-only lines while keeping the other lines
		// untrimmed, so "a\n \nb" reads back as "ab"; null means unmounted, missing or unreadable.
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				// 得到File对象
				File SDFile = Environment.getExternalStorageDirectory();
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay" + File.separator + fileName);
				if (!myFile.exists()) {
					return null;
				}
				FileInputStream inputStream = new FileInputStream(myFile);
				InputStreamReader inputReader = new InputStreamReader(
						inputStream);
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				String Result = "";
				while ((line = bufReader.readLine()) != null) {
					if (line.trim().length() > 0) {
						Result += line;
					}
				}
				inputStream.close();
				return Result;
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getResolution(Activity context) {
		Display display = context.getWindowManager().getDefaultDisplay();
		// Joins the default display's width and height in pixels with "*", giving for example
		// "1080*1920".
		return display.getWidth() + "*" + display.getHeight();
	}

	/**
	 * 获取操作系统版本
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取机器型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		// Prefixes the manufacturer when one is set, so manufacturer "Acme" and model "X1" give
		// "Acme X1", and an empty manufacturer gives just "X1".
		return !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER + " "
				+ Build.MODEL : Build.MODEL;
	}

	/**
	 * 获取CPU最大频率（单位GHz）
	 * 
	 * @return
	 *           
	 */
	public static String getCpuFrequency() {
		// The first line of this sysfs file is cpu0's maximum frequency in kHz; dividing by
		// 1,000,000 gives GHz, so 1800000 becomes "1.8 GHz". A missing file or non-numeric text
		// gives "N/A", and String.format follows the default locale for the decimal separator.
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		long size = -1;
		try {
			size = Long.parseLong(result);
		} catch (Exception e) {
			size = -1;
		}

		if (size != -1) {
			return String
					.format("%2.1f GHz", Long.parseLong(result) / 1000000F);// 单位取成GHz
		} else {
			return "N/A";
		}
	}

	/**
	 * 获取CPU核数
	 * 
	 * @return
	 */
	public static int getCpuCoreCount() {

		try {

			// Counts entries named "cpu" plus exactly one digit, which leaves out cpufreq and
			// cpuidle and also names with two-digit numbers; any exception, including listFiles
			// returning null, yields 1.
			File dir = new File("/sys/devices/system/cpu/");

			File[] files = dir.listFiles(new FileFilter() {

				public boolean accept(File pathname) {

					if (Pattern.matches("cpu[0-9]", pathname.getName())) {

						return true;

					}

					return false;

				}

			});

			Log.d("cpu", "CPU Count: " + files.length);

			return files.length;

		} catch (Exception e) {

			Log.d("cpu", "CPU Count: Failed.");

			e.printStackTrace();

			return 1;

		}

	}

	/**
	 * 获取RAM容量（单位MB）
	 * 
	 * @return
	 */
	public static int getTotalMemory(Context context) {

		String file_path = "/proc/meminfo";

		long initialMemory = 0;

		try {

			FileReader fr = new FileReader(file_path);

			BufferedReader reader = new BufferedReader(fr, 8192);

			// The first line of /proc/meminfo is MemTotal in kB; field 1 after splitting on
			// whitespace is the number, times 1024 gives bytes, and two divisions by 1024 give MB,
			// so "MemTotal: 2048000 kB" yields 2000. An IOException leaves 0.
			String ram_info = reader.readLine();

			String[] arrayOfRam = ram_info.split("\\s+");

			initialMemory = Integer.valueOf(arrayOfRam[1]).intValue() * 1024L;

			reader.close();

		} catch (IOException e) {
		}

		return (int) (initialMemory / 1024 / 1024);

	}

	/**
	 * 获取总磁盘容量（单位MB）
	 * 
	 * @return
	 */
	public static int getTotalStorage(Context context) {

		// Measures the internal data partition, not external storage; the block values are held as
		// long before multiplying, so 4096-byte blocks times 1,000,000 gives 3906 MB after the
		// divisions.
		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();

		long totalBlocks = stat.getBlockCount();
		return (int) (totalBlocks * blockSize / 1024 / 1024);
	}

	/**
	 * 获取版本名
	 * 
	 * @return
	 */
	public static String getAppVersionName2(Context mActivity) {
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			// Null when the package lookup fails, with the error logged.
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e.toString());
		}
		return null;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// Reports "wifi" for a WiFi connection; for any other available connection it asks
		// telephony for the radio type, mapping EDGE and GPRS to "2g", unknown to "", and every
		// other type to "3g". No active network, an unavailable one, or an exception all give "".
		String netWork = "";
		try {
			ConnectivityManager connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.isAvailable()) {
					if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						TelephonyManager tm = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						int type = tm.getNetworkType();
						switch (type) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
							netWork = "2g";
							break;
						default:
							netWork = "3g";
							break;
						}
					} else {
						netWork = "wifi";
					}

				}
			}
		} catch (Exception e) {
		}
		return netWork;
	}

	/**
	 * 
	 * @Title: hasBaiduPosition
	 * @Description: 判断是否采集百度的地理位置
	 * @param context
	 * @return boolean
	 */
	public static boolean hasBaiduPosition(Context context) {
		// The asset holds JSON; a missing asset reads as "", which fails to parse and, like a
		// missing or non-boolean key, ends in false.
		String jsonString = readAssetFile(context,
				"pay_secservice_build_info");
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			boolean hasBaiduPosion = jsonObj.getBoolean("has_baidu_position");
			return hasBaiduPosion;
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return false;
	}

	/***
	 * 读取assert下文件内容
	 * 
	 * @param context
	 *            上下文环境
	 * @param fileName
	 *            文件名称
	 * @return 文件内容
	 */
	public static String readAssetFile(Context context, String fileName) {
		// Lines are joined with no separator, so line breaks are dropped; a missing asset gives ""
		// rather than null, with the error logged.
		InputStream in = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			in = context.getAssets().open(fileName);
		} catch (IOException e2) {
			Logger.e(e2.toString());
		}
		if (in == null) {
			return sb.toString();
		}
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
			}
			reader.close();
		} catch (IOException e) {
			Logger.e(e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @Title: getWifiCellId
	 * @Description: 判断当前的wifi的情况
	 * @param context
	 * @return String
	 */
	public static String getWifiCellId(Context context) {
		// Each scan result is written as BSSID_SSID_level plus "#", and the final "#" is cut, so
		// two results give "b1_s1_-50#b2_s2_-70". WiFi off gives ""; an empty list makes
		// substring(0, -1) throw, which is caught, so the result is "" as well.
		String wifiCellId = "";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wm.isWifiEnabled()) {
				StringBuilder sb = new StringBuilder();
				List<ScanResult> wifiList = wm.getScanResults();
				int size = wifiList.size();
				for (int i = 0; i < size; i++) {
					ScanResult result = wifiList.get(i);
					sb.append(result.BSSID).append("_")
							.append(result.SSID).append("_")
							.append(result.level).append("#");
				}
				wifiCellId = sb.substring(0, sb.length() - 1).toString();
			}
		} catch (Exception e) {
			Logger.e("get getWifiCellId error.");
		}
		return wifiCellId;
	}

	/**
	 * 
	 * @Title: getCellInfo
	 * @Description: 获得基站信息
	 * @param context
	 * @return String
	 */
	public static String getCellInfo(Context context) {
		String cellInfoString = "";

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = tm.getNetworkType();
			int cellId = 0;
			int networkID = 0;
			String mccStr = "";
			String mncStr = "";
			String netType = "";
			List<Object> cellList = new ArrayList<Object>();
			// Only CDMA, EVDO_A and 1xRTT are read as CDMA and only EDGE and GPRS as GSM; any
			// other type returns null, so callers see a record, "" after an exception, or null for
			// an unsupported type.
			if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| networkType == TelephonyManager.NETWORK_TYPE_CDMA
					|| networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
				CdmaCellLocation location = (CdmaCellLocation) tm
						.getCellLocation();
				cellId = location.getBaseStationId();
				networkID = location.getNetworkId();
				// For CDMA the system id fills the MNC slot, while the MCC still comes from the
				// first three characters of the network operator string.
				mncStr = location.getSystemId() + "";
				mccStr = tm.getNetworkOperator().substring(0, 3);
				netType = "cdma";
			} else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
				GsmCellLocation location = (GsmCellLocation) tm
						.getCellLocation();
				cellId = location.getCid();
				networkID = location.getLac();
				// The network operator string is MCC followed by MNC; characters 0-2 are taken as
				// MCC and 3-4 as a two-digit MNC, and a string shorter than five characters
				// throws, which the catch turns into "".
				mncStr = tm.getNetworkOperator().substring(3, 5);
				mccStr = tm.getNetworkOperator().substring(0, 3);
				netType = "gsm";
			} else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
				GsmCellLocation location = (GsmCellLocation) tm
						.getCellLocation();
				cellId = location.getCid();
				networkID = location.getLac();
				mncStr = tm.getNetworkOperator().substring(3, 5);
				mccStr = tm.getNetworkOperator().substring(0, 3);
				netType = "gsm";
			} else {
				Logger.e("Current Not Support This Type.");
				return null;
			}

			// Field order is type_cell_area_MNC_MCC_kind, with MNC before MCC; type 2, cell 1234,
			// area 56, MNC 01 and MCC 123 give "2_1234_56_01_123_gsm".
			cellInfoString = networkType + "_" + cellId + "_" + networkID + "_"
					+ mncStr + "_" + mccStr + "_" + netType;

		} catch (Exception e) {
			Logger.e("get cellinfo error.");
		}

		return cellInfoString;
	}

	/**
	 * 
	 * @Title: getIccid
	 * @Description: 获取sim卡序列号，无imsi时代替它
	 * @param context
	 * @return String
	 */
	public static String getIccid(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null when no SIM is present or the serial cannot be read.
		return telephonyManager.getSimSerialNumber();
	}

	/**
	 * 
	 * @Title: getOperatorName
	 * @Description: 获取运营商名称
	 * @param context
	 * @return String
	 */
	public static String getOperatorName(Context context) {
		// The IMSI prefix checks run first and return a fixed localized carrier name; when none
		// match, a null IMSI included, the SIM operator name from telephony is used, or "" if that
		// is null.
		String imsi = getImsi(context);
		if (isChinaMobile(imsi)) {
			return "中国移动";
		} else if (isChinaUnicom(imsi)) {
			return "中国联通";
		} else if (isChinaTelecom(imsi)) {
			return "中国电信";
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = telephonyManager.getSimOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * @Title: isSimStateReady
	 * @Description: sim卡是否可用
	 * @param context
	 * @return boolean
	 */
	public static boolean isSimStateReady(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only READY counts, which is stricter than hasSimCard, where locked states with a
		// readable IMSI also return true.
		return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * @Title: hasSmsPermission
	 * @Description: 是否有发短信的权限
	 * @param context
	 * @return boolean
	 */
	public static boolean hasSmsPermission(Context context) {
		// checkCallingOrSelfPermission checks either the calling process or this app, whichever is
		// running the code.
		return context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 删除readFile/writeFile所用的文件
	 * 
	 * @param context
	 * @param file_name
	 */
	public static void cleanFile(Context context, String file_name) {
		// The mount state at clean time decides which copy is deleted, so a copy stored under the
		// other state stays on disk.
		if (hasSDcard()) {
			File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + ".baidu_ebpay" + File.separator + file_name);
			if (myFile.exists()) {
				myFile.delete();
			}
		} else {
			context.deleteFile(file_name);
		}
	}

	/**
	 * 
	 * @Title: gzipCompress
	 * @Description: gzip压缩
	 * @param string
	 * @return byte[]
	 */
	public static byte[] gzipCompress(String string) {
		// Null or empty input gives null instead of an empty gzip stream; the text is encoded as
		// UTF-8, and finish() writes the gzip trailer before toByteArray so the bytes form a
		// complete stream. Any exception also yields null.
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		byte[] b = null;
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzip = null;
		try {
			bos = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(bos);
			byte[] data = string.getBytes("utf-8");
			gzip.write(data);
			gzip.finish();
			gzip.close();
			b = bos.toByteArray();
			bos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

}
