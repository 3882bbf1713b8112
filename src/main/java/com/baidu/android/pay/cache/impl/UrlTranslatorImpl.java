/*
 * Fills a RequestInfo's mRequestParams with the name/value pairs to send. These are the request's
 * own mParams plus, when mAuthLevel is above 0, fixed client fields, device identifiers, a
 * user-agent string, an encrypted account cookie, and optionally a compression flag and a
 * signature. decodeUrl is the entry point and changes the RequestInfo in place. Device ids come
 * from the telephony and Wi-Fi services, with an empty string or a generated, persisted substitute
 * when they are missing.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.CacheConstants;
import com.baidu.android.pay.cache.IUrlTranslator;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This help class is create a URI for requested res
 * 
 *
 */
public class UrlTranslatorImpl implements CacheConstants, IUrlTranslator {

  private static final String PARAM_API_KEY = "api_key";

  private static final String PARAM_API_SIG = "sign";
  
  private static final String PARAM_FROM = "from";
  
  private static final String PARAM_FORMAT = "fromat";
  
  private static final String PARAM__IE = "_ie";
  
  private static final String PARAM_VERSION = "v";
  
  private final static String PARAM_NEED_COMPRESS = "needCompress";
  
  
  /** imei */
  private final static String PARAM_IMEI = "imei";

  /** imsi */
  private final static String PARAM_IMSI = "imsi";

  /** mac */
  private final static String PARAM_MAC = "mac";

  private static final String SDK_VERSION = "sdk1.0";

  private static final String PARAM_UA = "ua";

  private static final String PARAM_COOKIE = "atbc";

  public void decodeUrl(Context context, RequestInfo result) {
    appendUriParameter(context, result);
  }

  /**
   * append uri request params
   * 
   * @param context
   * @param result
   */
  private static void appendUriParameter(Context context, RequestInfo result) {
    int authLevel = 0; // default no need certified

    // An existing list is reused, so calling decodeUrl twice on one RequestInfo appends mParams
    // and the auth fields a second time.
    if (null == result.mRequestParams) {
      result.mRequestParams = new ArrayList<NameValuePair>();
    }

    if (null != result.mParams) {
      result.mRequestParams.addAll(result.mParams);
    }

    authLevel = result.mAuthLevel;

    // An authLevel of 0 or below sends only the caller's params, with no device data, cookie or
    // signature.
    if (authLevel > 0) {
      appendCertification(context, result, result.mRequestParams);
    }
  }

  /**
   * append device, cookie and signature params
   * 
   * @param context
   * @param requestInfo
   * @param params
   */
  private static void appendCertification(Context context, RequestInfo requestInfo,
      List<NameValuePair> params) {
  	
    params.add(new BasicNameValuePair(PARAM_API_KEY, "1"));
    params.add(new BasicNameValuePair(PARAM_FROM, "JT"));
    params.add(new BasicNameValuePair(PARAM_FORMAT, "JSON"));
    params.add(new BasicNameValuePair(PARAM__IE, "utf-8"));
    params.add(new BasicNameValuePair(PARAM_VERSION, "5"));
    
    params.add(new BasicNameValuePair(PARAM_IMEI, getImei(context)));
    params.add(new BasicNameValuePair(PARAM_IMSI, getImsi(context)));
    params.add(new BasicNameValuePair(PARAM_MAC, getMacAddress(context)));
    params.add(new BasicNameValuePair(PARAM_UA, getUA(context)));
    
    String cookie = getCookie(context);

    // With an account cookie, a key param is added unless the list already has one, so a
    // caller-supplied key wins. Without a cookie, atbc is sent empty and no key is added.
    if (!TextUtils.isEmpty(cookie)) {
    	String key = SafePay.getInstance().getpw();
    	boolean hasKey = false;
    	for (NameValuePair nameValuePair : params) {
				if ("key".equals(nameValuePair.getName())) {
					hasKey = true;
					break;
				}
			}
    	if (!hasKey) {
    		params.add(new BasicNameValuePair("key", key));
    	}
      
      // cookie is concurrent so encrypt string every time
      String encrypy_cookie = SafePay.getInstance().encrypt(cookie);
      params.add(new BasicNameValuePair(PARAM_COOKIE, encrypy_cookie));

    } else {
      params.add(new BasicNameValuePair(PARAM_COOKIE, ""));
    }

    if (requestInfo != null && requestInfo.mCompress) {
        params.add(new BasicNameValuePair(PARAM_NEED_COMPRESS, "1"));
    }
    
    // The signature is added last and covers every pair added before it, including atbc and
    // needCompress; a pair appended after this line would not be signed.
    if (requestInfo != null && requestInfo.mSign) {
        params.add(new BasicNameValuePair(PARAM_API_SIG, genAPIsig(params)));
    }
  }

  private static String getCookie(Context context) {
    StringBuffer cookie = new StringBuffer();

    Account account = Account.getInstance(context);
    // Token type 0 gives "BDUSS=<value>", type 1 gives "access_token=<value>", and any other type
    // gives nothing. For example, type 2 with getBfbToken returning t yields ";token=t" with a
    // leading semicolon, and no tokens at all yield "", which sends an empty atbc.
    if (account.getTokenType() == 0) {
        cookie.append("BDUSS=" + account.getTokenValue());
    } else if (account.getTokenType() == 1) {
        cookie.append("access_token=" + account.getTokenValue());
    } 
    if (!TextUtils.isEmpty(Account.getInstance(context).getBfbToken())) {
        cookie.append(";token=" + Account.getInstance(context).getBfbToken());
    }
    
    return cookie.toString();
}
  
  private static String getUA(Context context) {
  	String vn = "";
  	String vc = "";
  	// If the package lookup fails, the version fields keep their empty defaults.
  	try {
  		PackageManager manager = context.getPackageManager();
  		if (manager != null) {
  			PackageInfo i = null;
  			
  			i = manager.getPackageInfo(context.getPackageName(), 0);
  			if (i != null) {
  				vn = i.versionName;
  				vc = i.versionCode+"";
  			}
  		}
  	} catch (Exception e) {
  		vn = vn == null ? "" : vn;
  	}
  	
  	DisplayMetrics displayer = context.getResources().getDisplayMetrics();
  	StringBuilder sb = new StringBuilder();
  	sb.append(SDK_VERSION);
  	sb.append('_');
  	sb.append(displayer.widthPixels);
  	sb.append('_');
  	sb.append(displayer.heightPixels);
  	sb.append('_');
  	
  	// Spaces and underscores in model and device become '-', so '_' stays a field separator. The
  	// result reads
  	// sdk1.0_<width>_<height>_<model>-<device>_<sdk>_<release>_<versionName>_<versionCode>.
  	String str = Build.MODEL + '-' + Build.DEVICE;
    str = str.replace(' ', '-');
    str = str.replace('_', '-');
  	sb.append(str);
  	
  	sb.append('_');
    sb.append(Build.VERSION.SDK);
    sb.append('_');
    sb.append(Build.VERSION.RELEASE);
  	sb.append('_');
  	
  	sb.append(vn);
  	sb.append('_');
  	sb.append(vc);

  	return sb.toString();
  }
  
  /**
   * load Imsi code
   * 
   * @param context
   * @return
   */
  private static String getImsi(Context context) {
    TelephonyManager telManager = (TelephonyManager) context.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telManager) {

            // getSubscriberId can return null, for example with no SIM, which falls back to an
            // empty string.
            String imsi = telManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi))
                return imsi;
        }
    return "";
  }

  /**
   * load mac address
   * 
   * @param context
   * @return
   */
  public static String getMacAddress(Context context) {
    try {
      WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifi == null)
        return "";

      WifiInfo info;
      info = wifi.getConnectionInfo();
      // Any exception, as well as a missing Wi-Fi service, gives an empty string.
      return info.getMacAddress();
    } catch (Exception e) {
      return "";
    }
  }

  // API signature
  private static String genAPIsig(List<NameValuePair> params) {
    List<String> list = new ArrayList<String>();

    // Each pair becomes "name=value" with its raw, unencoded value; getSign then sorts them.
    for (NameValuePair param : params) {
      list.add(param.getName() + '=' + param.getValue());
    }

    String sign = getSign(list);
    return sign;
  }

  /**
   * genarate signature for online api
   * 
   * @param list
   * @return
   */
  private static String getSign(List<String> list) {
    // Sorting uses String.compareTo, so entries are ordered by UTF-16 code unit and uppercase
    // names sort before lowercase ones. For example, pairs b=2 and a=1 produce "a=1&b=2&key="
    // before hashing.
    Collections.sort(list, new StringComparator());

    StringBuffer sb = new StringBuffer();
    for (String param : list) {
      sb.append(param).append("&");
    }
    sb.append("key=");
    sb.append("");

    // The MD5 hex digest holds only 0-9 and a-f, which URLEncoder leaves unchanged.
    String decodeedSign = URLEncoder.encode(MD5.md5Hex(sb.toString()));
    return decodeedSign;
  }

  /**
   * string comparator, used to compare the S1 with S2
   * 
   * 
   */
  private static class StringComparator implements Comparator<String> {
    @Override
    public int compare(String s1, String s2) {
      return s1.compareTo(s2);
    }
  }

  public static final String getImei(Context con) {
    TelephonyManager mTelephonyMgr = (TelephonyManager) con
        .getSystemService(Context.TELEPHONY_SERVICE);
    String imei;

    if (mTelephonyMgr == null)
      imei = makeImei(con);
    else {
      imei = mTelephonyMgr.getDeviceId();

      // The real device id is used unless it is null, shorter than two characters, or one
      // character repeated, e.g. "000000000000000"; those cases fall back to makeImei.
      if (imei == null || imei.length() < 2)
        imei = makeImei(con);
      else {
        // a device id made of one repeated character is not usable
        int count = imei.length();
        int i = 1;
        char ch = imei.charAt(0);
        while (i < count) {
          if (ch != imei.charAt(i))
            break;
          i++;
        }

        if (i >= count)
          imei = makeImei(con);
      }
    }
    mTelephonyMgr = null;
    return imei;
  }

  private final static String makeImei(Context con) {
    String imei = PreferencesManager.getPreferencesManager(con).getString(
        PARAM_IMEI);

    // A previously generated id is reused from preferences, so the substitute stays the same
    // across calls and restarts.
    if (!TextUtils.isEmpty(imei)) {
      return imei;
    }

    StringBuffer sb = new StringBuffer();
    sb.append("BAIDU");
    long now = System.currentTimeMillis();
    // The id is the five-letter prefix, then the last six hex digits of the current time in
    // reverse order, then random decimal digits up to 15 characters. For example, src
    // "18A3F2B7C4D" contributes "D4C7B2", leaving four random digits.
    String src = Long.toHexString(now).toUpperCase();
    int count = src.length();
    Random r = new Random(now);
    // Pads the hex time with random digits to at least seven characters so that six can be taken
    // below.
    if (count < 7) {
      while (count < 7) {
        int n = r.nextInt(10);
        src = src + (char) (0x30 | n);
        count++;
      }
      r = null;
    }

    int len = src.length();
    for (int j = len - 1; j >= len - 6; j--) {
      sb.append(src.charAt(j));
    }

    for (int j = sb.length(); j < 15; j++) {
      // 0x30 | n maps n in 0..9 to the ASCII digits '0'..'9'.
      sb.append((char) (0x30 | r.nextInt(10)));
    }

    PreferencesManager.getPreferencesManager(con).putString(PARAM_IMEI,
        sb.toString());

    return sb.toString();
  }

}
