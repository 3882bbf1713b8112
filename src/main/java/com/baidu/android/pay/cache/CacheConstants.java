/*
 * Shared constants for the pay cache: package name, the URL prefix, log switches, cache lifetimes
 * in milliseconds, size and count limits, status codes and storage destinations. Fields of an
 * interface are implicitly static and final.
 */
package com.baidu.android.pay.cache;

import android.text.format.DateUtils;

import com.baidu.android.pay.util.IOUtils;

public interface CacheConstants {

    String PACKAGE_NAME = "com.baidu.android.pay";

    String API_SECRET = "";

    /** debug tag **/
    String TAG = "PayCache";

    /** debug & verbose log **/
    boolean LOGV = false;

    /** debug log **/
    boolean LOGD = false;

    /** info log **/
    boolean LOGI = false;

    /** warn log **/
    boolean LOGW = false;

    // default cache lifetime for 3 days
    long DEF_FOR_IMG = DateUtils.DAY_IN_MILLIS * 3;

    /**
     * Raw responses stay fresh for three hours, much shorter than images or API data.
     */
    long DEF_FOR_RAW = DateUtils.HOUR_IN_MILLIS * 3;

    long DEF_FOR_API = DateUtils.DAY_IN_MILLIS * 3;

    boolean DATA_COMPRESS = true;

    /**
     * removeExpiredEntries trims the cache table to this many rows.
     */
    int MAX_CACHES = 2000;

    int BUFFER_SIZE = 2048;

    String DEFAULT_USER_AGENT = "Apache-HttpClient/Android";

    int STATUS_SUCCESS = 200;

    int STATUS_UNKNOWN_ERROR = 491;

    int STATUS_FILE_ERROR = 492;

    String FILENAME_SEQUENCE_SEPARATOR = "-";

    /**
     * Computed from IOUtils.getExternalDir() when the interface is first initialized.
     */
    public static final String DEFAULT_DL_SUBDIR = IOUtils.getExternalDir().getAbsolutePath() + "/cache";

    public static final int DESTINATION_EXTERNAL = 0;

    public static final int DESTINATION_CACHE = 1;
}
