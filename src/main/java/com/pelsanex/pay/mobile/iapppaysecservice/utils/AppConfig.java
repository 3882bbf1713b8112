/*
 * Holds fixed settings for the payment client as static constants, plus one mutable debug flag. It
 * also has one helper, toServerUrl, that lets a system property redirect request addresses. Apart
 * from that helper, nothing here runs code, and other classes read the values directly.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

/**
 * App配置常量
 */
public class AppConfig {
    public static final String URL = "http://payserver.example:5988/";

    public final static String VERSION = "2.3.1";

    public static final String key = "abcdefghijklmnopqrstuvwx";

    public static final String ACCOUNT_PATH = "account";

    public static final String PASSPORT_PATH = "passport";

    public static final String CHARGE_PATH = "charge";

    public static final String ENTRY_PATH = "entry";

    public static final String SMSPAY_PATH = "smspay";

    public static final int CONNECT_TIMEOUT = 30000;

    public static final int READ_TIMEOUT = 30000;

    public static final String BODY_SIGN_HEADER = "Body-Sign";

    public static final String APP_NAME_FOLDER = "fentenix";

    public static final String PLATFORMID_FOLDER = ".baidu_ebpay";

    public static final String ACID_KEY = "acid";

    public static final String SDK_NAME = "SDK";

    public static final String NOTIFY_CALLBACK_PATH = "qryConfig/payment/notifyCallBackUrl";

    // 调试模式
    public static boolean DEBUG_MODE = false;

    public static final String BUILD_INFO_FILE = "build_info_file";

    public static final int MAX_RETRY = 100;

    public static final String BAIDU_INFO_FILE = "baidu_info";

    // 服务器地址设置：系统属性 pay.server.url 设置后，所有请求地址的 scheme://host[:port]/ 部分都换成它
    public static final String SERVER_URL_PROPERTY = "pay.server.url";

    public static String toServerUrl(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        // With the property unset or empty, or a null url, the input comes back unchanged.
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        // A url lacking :// has no host part to replace, so it is returned as is.
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path + 1);
        return (server.endsWith("/") ? server : server + "/") + rest;
    }
}
