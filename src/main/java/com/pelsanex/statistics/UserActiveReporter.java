package com.pelsanex.statistics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelsanex.init.AcidChecker;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;

import it.sauronsoftware.base64.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActiveReporter {

    private static final String URL = "http://stats.example:5182/useractive";
    // 发送标记
    private static final String HARD_FLAG_KEY = "terminal_hard_flag";
    private static final String SOFT_FLAG_KEY = "terminal_soft_flag";
    private static final String SYS_SOFT_FLAG_KEY = "terminal_sys_soft_flag";
    private static final String APP_FLAG_KEY = "app_flag";
    private static final String ACCOUNT_FLAG_KEY = "account_flag";

    public final static String TYPE_LAUNCH = "1";
    public final static String TYPE_LOGIN = "2";
    public final static String TYPE_LOGOUT = "3";

    private String pendingInfo = "";

    static String cachedInfo = "";

    static String appUseSeq = "";

    /**
     * 硬件信息
     * 
     * @param context
     */
    void reportTerminalHard(final Activity context) {
        String enCodeCnt = ToolUtils.readFile(context, HARD_FLAG_KEY);
        String content = "";
        if (enCodeCnt != null)
            content = Base64.decode(enCodeCnt);

        if (TextUtils.isEmpty(enCodeCnt) || (!TextUtils.isEmpty(enCodeCnt) && !HARD_FLAG_KEY.equals(content))) {

            new Thread() {
                public void run() {

                    TerminalHardInfo terminalHardInfo = new TerminalHardInfo();
                    terminalHardInfo.msgtype = 0;
                    terminalHardInfo.terminalid = ToolUtils.getUniqueId(context);
                    terminalHardInfo.androidid = ToolUtils.getAndroidId(context);

                    terminalHardInfo.imei = ToolUtils.getImei(context);
                    terminalHardInfo.macid = ToolUtils.getMacAddress(context);
                    terminalHardInfo.model = ToolUtils.getDeviceModel();
                    terminalHardInfo.resolution = ToolUtils.getResolution(context);
                    terminalHardInfo.osversion = ToolUtils.getOsVersion();
                    terminalHardInfo.cpuinfo = ToolUtils.getCpuCoreCount() + "_" + ToolUtils.getCpuFrequency();
                    terminalHardInfo.ramsize = ToolUtils.getTotalMemory(context);
                    terminalHardInfo.romsize = ToolUtils.getTotalStorage(context);
                    try {
                        int returnCode = postJson(terminalHardInfo.getJSONObject(), "TERMINAL4HARD:");
                        if (returnCode == 200) {
                            // 上传成功，写入标记
                            ToolUtils.writeFile(context, Base64.encode(HARD_FLAG_KEY), HARD_FLAG_KEY);
                        }
                    } catch (JSONException e) {

                        Logger.e(e.toString());
                    }
                };
            }.start();
        }
    }

    // 终端软件终端信息
    void reportTerminalSoft(final Activity context) {

        String enCodeCnt = ToolUtils.readFile(context, SOFT_FLAG_KEY);
        try {
            if (!TextUtils.isEmpty(enCodeCnt))
                isSoftInfoStale(Base64.decode(enCodeCnt));
        } catch (Exception e) {
            // 视为 flag 文件损坏，重新生成
            enCodeCnt = null;
        }
        if (TextUtils.isEmpty(enCodeCnt)
                || (!TextUtils.isEmpty(enCodeCnt) && isSoftInfoStale(Base64.decode(enCodeCnt)))) {

            new Thread() {
                public void run() {

                    boolean toSendSysLogFlag = false;
                    TerminalSoftInfo terminalSoftInfo = new TerminalSoftInfo();
                    terminalSoftInfo.msgtype = 1;
                    terminalSoftInfo.terminalid = ToolUtils.getUniqueId(context);
                    terminalSoftInfo.datatype = 1;

                    // 第一次需要发送系统应用
                    String sysEnCodeCnt = ToolUtils.readFile(context, SYS_SOFT_FLAG_KEY);
                    if (TextUtils.isEmpty(sysEnCodeCnt)
                            || (!TextUtils.isEmpty(sysEnCodeCnt) && !SYS_SOFT_FLAG_KEY.equals(sysEnCodeCnt))) {
                        toSendSysLogFlag = true;
                        terminalSoftInfo.datatype = 0;
                    }

                    ArrayList<AppInfo2> appinfos = new ArrayList<AppInfo2>();
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packs = pm.getInstalledPackages(0);
                    int appInfoNum = 0;
                    for (PackageInfo pi : packs) {
                        ApplicationInfo applicationInfo = pi.applicationInfo;
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                                && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            if (applicationInfo.labelRes == 0) {
                                continue;
                            }
                            if (applicationInfo.packageName.startsWith("com.android")) {
                                continue;
                            }
                            AppInfo2 appinfo = new AppInfo2();
                            appinfo.appName = applicationInfo.loadLabel(pm) + "";
                            appinfo.pkgName = applicationInfo.packageName;
                            appinfo.version = pi.versionName;
                            appinfo.appType = 0;
                            appinfos.add(appinfo);
                            appInfoNum++;
                        } else {
                            AppInfo2 appinfo = new AppInfo2();
                            appinfo.appName = applicationInfo.loadLabel(pm) + "";
                            appinfo.pkgName = applicationInfo.packageName;
                            appinfo.version = pi.versionName;
                            appinfo.appType = 1;
                            appinfos.add(appinfo);
                            appInfoNum++;
                        }
                    }
                    terminalSoftInfo.softlist = appinfos;
                    terminalSoftInfo.softnum = appInfoNum;
                    try {
                        int returnCode = postGzipJson(terminalSoftInfo.getJSONObject(), "TERMINAL4SOFT:");
                        if (returnCode == 200) {
                            if (toSendSysLogFlag) {
                                ToolUtils.writeFile(context, Base64.encode(SYS_SOFT_FLAG_KEY), SYS_SOFT_FLAG_KEY);
                            }
                            // 上传成功，更新时间戳标记
                            ToolUtils.writeFile(context, Base64.encode(StringUtils.getCurrentTime()), SOFT_FLAG_KEY);
                        }
                    } catch (JSONException e) {
                        Logger.e(e.toString());
                    }
                };
            }.start();
        }
    }

    private boolean isSoftInfoStale(String dateString) {
        final long A_WEEK_SECOND = 3600 * 24 * 7;
        long useTime = secondsSince(dateString);
        Logger.e("TERMINAL4SOFT useTime(default a week second " + A_WEEK_SECOND + "): " + useTime);
        return useTime > A_WEEK_SECOND ? true : false;
    }

    private long secondsSince(String dateString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = new java.util.Date(); // now
            Date d2 = df.parse(dateString);
            long diff = d1.getTime() - d2.getTime();
            long seconds = diff / 1000;
            return seconds;
        } catch (Exception e) {
            Logger.e(e.toString());
            return -1;
        }
    }

    private long secondsBetween(String startString, String endString) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(endString);
            Date d2 = df.parse(startString);
            long diff = d1.getTime() - d2.getTime();
            long seconds = diff / 1000;
            if (seconds < 0 || seconds > 1800)
                return 0;
            return seconds;
        } catch (Exception e) {
            Logger.e(e.toString());
            return -1;
        }
    }

    private String buildAppInfoJson(String type, String loginName, String waresId, String optime, String appuseseq,
            Context context) {
        AppInfo appInfo = new AppInfo();
        appInfo.msgtype = 2;
        appInfo.terminalid = ToolUtils.getUniqueId(context);
        appInfo.waresid = waresId;
        appInfo.version = "2.3.1";

        appInfo.appversion = ToolUtils.getAppVersionName2(context);
        appInfo.appuseseq = appuseseq;
        appInfo.type = type;
        appInfo.optime = optime;
        appInfo.channelid = AcidChecker.getInstance().getAcid(context);
        appInfo.appuserid = loginName;
        appInfo.imsi = ToolUtils.getImsi(context);
        appInfo.nettype = ToolUtils.getNetworkType(context);
        try {
            return appInfo.getJSONObject().toString();
        } catch (JSONException e) {
        }
        return "";
    }

    private void sendAppInfo(final AppInfo appInfo, final Context activity) {
        new Thread() {
            public void run() {
                try {
                    postJson(appInfo.getJSONObject(), "APPINFO:");
                } catch (final JSONException e1) {
                    Logger.e(e1.toString());
                }
                // check app 前后台
                AppForegroundMonitor.getInstance().startMonitor(activity);
            }
        }.start();
    }

    private void reportCachedAppInfo(final Activity activity) {
        String encodeCnt = ToolUtils.readFile(activity, APP_FLAG_KEY);
        if (!TextUtils.isEmpty(encodeCnt)) {
            new Thread() {
                public void run() {

                    try {
                        int resultCode = postRawJson(Base64.decode(encodeCnt), "APPINFO:");
                        if (resultCode == 200) {
                            ToolUtils.cleanFile(activity, APP_FLAG_KEY);
                        }
                        keepEndTimeUpdated(activity);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                };
            }.start();
        }
    }



    private void keepEndTimeUpdated(final Context activity) {
        new Thread() {
            public void run() {
                SharedPreferences s = activity.getSharedPreferences(APP_FLAG_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor er = s.edit();
                while (isAppInForeground((Activity) activity)) {
                    try {
                        er.putString("end_time", StringUtils.getCurrentTime());
                        er.commit();
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                }
            }
        }.start();
    }

    private boolean isAppInForeground(final Activity context) {
        boolean isAppRunning = false;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())
                    && info.baseActivity.getPackageName().equals(context.getPackageName())) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 
     * @param param
     * @param tag
     * @return -1: error, 200: success, else: fail and returnCode
     */
    private int postJson(JSONObject param, String tag) {
        try {

            // 新建HttpParams以设置HTTP参数
            HttpParams params = new BasicHttpParams();

            params.setParameter("charset", HTTP.UTF_8);

            HttpPost httpPost = new HttpPost(AppConfig.toServerUrl(URL));
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("charset", HTTP.UTF_8);

            Logger.e(tag + " " + param.toString());

            StringEntity se = new StringEntity(param.toString(), HTTP.UTF_8);
            // 设置请求参数
            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);

            // 获取HTTP客户端
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpResponse httpResponse = httpClient.execute(httpPost); // post请求
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // 若状态码为200，输出成功日志
            if (statusCode == 200) {
                Logger.e(tag + " success");

            } else {
                Logger.e(tag + " fail " + "status: " + statusCode);
            }
            return statusCode;
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return -1;
    }

    /**
     * 
     * @param param
     * @param tag
     * @return -1: error, 200: success, else: fail and returnCode
     */
    private int postRawJson(String param, String tag) {
        try {

            // 新建HttpParams以设置HTTP参数
            HttpParams params = new BasicHttpParams();

            params.setParameter("charset", HTTP.UTF_8);

            HttpPost httpPost = new HttpPost(AppConfig.toServerUrl(URL));
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("charset", HTTP.UTF_8);

            Logger.e(tag + " " + param.toString());

            StringEntity se = new StringEntity(param.toString(), HTTP.UTF_8);
            // 设置请求参数
            se.setContentEncoding("UTF-8");
            httpPost.setEntity(se);

            // 获取HTTP客户端
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpResponse httpResponse = httpClient.execute(httpPost); // post请求
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // 若状态码为200，输出成功日志
            if (statusCode == 200) {
                Logger.e(tag + " success");

            } else {
                Logger.e(tag + " fail " + "status: " + statusCode);
            }
            return statusCode;
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return -1;
    }

    /**
     * gzip 压缩发送json
     * 
     * @param param
     * @param tag
     */
    private int postGzipJson(JSONObject param, String tag) {
        try {

            HttpPost httpPost = new HttpPost(AppConfig.toServerUrl(URL));
            String jsonString = param.toString();
            Logger.e(tag + ": " + jsonString);
            byte[] bytes = ToolUtils.gzipCompress(jsonString);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);
            byteArrayEntity.setContentEncoding(HTTP.UTF_8);
            httpPost.setEntity(byteArrayEntity);

            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.addHeader("Content-Type", "application/x-gzip");

            // 获取HTTP客户端
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost); // post请求
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // 若状态码为200，输出成功日志
            if (statusCode == 200) {
                Logger.e(tag + ": " + " success");

            } else {
                Logger.e(tag + ": " + "fail " + "status: " + statusCode);
            }
            return statusCode;

        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return -1;
    }

    // 上报用户活跃
    public void reportActive(String type, Activity context, String waresId, String loginName) {
        PrefsHelper helper = new PrefsHelper(context);
        boolean isThSend = "true"
                .equalsIgnoreCase(helper.getString("terminal_hard_info_switch", "true"));
        boolean isTsSend = "true".equalsIgnoreCase(helper.getString("terminal_soft_info_switch", "true"));

        if (isThSend) {
            reportTerminalHard(context);
        }
        if (isTsSend) {
            reportTerminalSoft(context);
        }
        reportAppInfo(context, type, loginName);
    }

    // 上报应用活跃
    public void reportAppInfo(final Activity activity, String type, String loginName) {
        PrefsHelper helper = new PrefsHelper(activity);
        boolean isAppSend = "true".equalsIgnoreCase(helper.getString("app_info_switch", "true"));
        if (isAppSend) {
            writeAppInfo(type, loginName, MyApplication.getInstance().mAppID, activity);
            reportCachedAppInfo(activity);
        }
    }

    public void writeAppInfo(String type, String appUserID, String waresId, Context context) {

        String writeAppInfoStr = "";
        String opTime = StringUtils.getCurrentTime();
        if (TYPE_LAUNCH.equals(type) && TextUtils.isEmpty(appUseSeq)) {
            appUseSeq = DesProxy.md5Digest2(waresId + ToolUtils.getUniqueId(context) + opTime);
        }

        writeAppInfoStr = buildAppInfoJson(type, appUserID, waresId, opTime, appUseSeq, context);
        Logger.e("写入文件：APPINFO:" + writeAppInfoStr);
        ToolUtils.writeFile(context, Base64.encode(writeAppInfoStr), APP_FLAG_KEY);

    }

}
