/*
 * Runs the handshake that must come before a payment, as a chain of asynchronous requests. init2
 * checks the stored key sequence and, when it is not legal, sends an init request with a new
 * client RSA key pair and saves the keys the server returns. beginSession then sends a fresh
 * random symmetric key, encrypted with the server keys, and receives a session token.
 * handleBegSessionResponse refreshes the cached configuration when the server version differs, and
 * authenticate then logs the user in. Each step starts the next from its TaskListener callback,
 * and the caller hears back through one ResultListener. State is shared through the MyApplication
 * singleton (RANDOM_KEY, TOKEN_ID, mUID, IFACTIVE), InitKeyStore and PrefsHelper.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.RandomUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.BegSessionParamList;
import com.pelsanex.pay.mobile.message.request.BegSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.ConfigMessageRequest;
import com.pelsanex.pay.mobile.message.request.EndSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.InitMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.BegSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.ConfigMessageResponse;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.util.Map;

/**
 * 会话管理器：负责初始化、开启session、鉴权、关闭session对应的请求
 */
public class PaySessionManager {

    private Context mContext;
    private String mUserId;
    /**
     * This flag is static, so every instance shares it. It allows one automatic re-run of init2
     * after a begSession failure with RetCode 15, and nothing in this class sets it back to true.
     */
    public static boolean mRetryAllowed = true;
    private PrefsHelper mPrefs;
    /**
     * Holds the locally cached configuration version at first. When the server reports a different
     * version it holds the server's version instead, which fetchConfig then sends and saves.
     */
    private String CfgVersion;
    /**
     * beginSession sets this from the package name. init2 reads it when an init response carries a
     * VersionURL.
     */
    private boolean mIsServiceApp = true;
    
    /**
     * Receives the outcome of the whole chain. The steps in this class report only through
     * onResponse: on failure they pass either a BaseResponse with RetCode -1 or the server's
     * response or code.
     */
    public interface ResultListener{
        /**
         * 响应返回码
         * @param retCode
         */
        void onError(int retCode);
        /**
         * 响应封装对象
         * @param response
         */
        void onResponse(BaseResponse response);
    }
    /**
     * 配置项返回码
     */
    public interface ConfigCallback{
        /**
         * 成功
         */
        int SUCCESS = 0;
        /**
         * 失败
         */
        int FAILED = 1;
        
        /**
         * fetchConfig calls this once per request. It passes SUCCESS only after the new version
         * has been written to prefs.
         */
        void onConfigResult(int retCode);
    }
    
    /**
     * mContext is an instance field and is still null at this point, so both assignments run for
     * every new manager.
     */
    public PaySessionManager(Context activity) {
        if (mContext == null) {
            mContext = activity;
            mPrefs = new PrefsHelper(mContext);
        }
    }
    public void generateRandomKey() {
        // The key is kept in MyApplication so that later requests can read it. beginSession calls
        // this before each begSession, so every session gets a new key.
        MyApplication.getInstance().RANDOM_KEY = RandomUtil.randomString(24, 24);
    }
    /**
     * 交易前的准备工作 1.init 2.begSession 3.getConfig 4.userAuth
     * 
     * @param listener
     */
    private void beginSession(final ResultListener listener, final boolean goon) {
        // Call this only after InitKeyStore holds the server public and module keys. They encrypt
        // the new RANDOM_KEY into the temp key. When goon is false, the begSession result goes
        // straight to the listener instead of continuing to config and auth.
        Logger.n("StartTask", "begSession()", "begSession start");

        // 生成随机数，作为对称密钥
        generateRandomKey();

        // 步骤1：创建请求
        BegSessionMessageRequest request = new BegSessionMessageRequest();

        // 步骤2：填充请求
        request.setClientName(ToolUtils.getUniqueId(mContext));

        // 加密对称密钥
        String publicKey = InitKeyStore.getInstance().getServPublicKey();
        String moduleKey = InitKeyStore.getInstance().getServModuleKey();
        request.setTempKey(DesProxy.signBegMsg(MyApplication.getInstance().RANDOM_KEY,
                publicKey, moduleKey));

        // 填充paramList
        BegSessionParamList schema = new BegSessionParamList();
        // 无账户时加密IMSI
        if (TextUtils.isEmpty(MyApplication.getInstance().mUID)) {
            Logger.e("begsession 无账户需传imsi");
            if (TextUtils.isEmpty(ToolUtils.getImsi(mContext))) {
                schema.setIMSI(DesProxy.encryptDes("NOIMSI",
                        MyApplication.getInstance().RANDOM_KEY));
            } else {
                schema.setIMSI(DesProxy.encryptDes(ToolUtils.getImsi(mContext),
                        MyApplication.getInstance().RANDOM_KEY));
            }
            request.setParamNum(4);
        } else {
            Logger.e("begsession 有账户不用传imsi");
            request.setParamNum(3);
        }
        // 手机操作系统平台：2表示Android
        schema.setOSType("2");
        // 服务中心号码
        schema.setSMSC("0");
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            String clientPackageName = info.packageName;
            String clientVersion = null;
            // The client version string depends on whether the running package is the standalone
            // service package or any other package. mIsServiceApp records which one it is.
            if ("com.pelsanex.pay.mobile.iapppaysecservice".equals(clientPackageName)) {
                mIsServiceApp = true;
                clientVersion = "AndroidService_2.3.1";
            } else {
                mIsServiceApp = false;
                clientVersion = "AndroidPlug_2.3.1";
            }
            schema.setClientVersion(clientVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.n("StartTask", "begSession()", "NameNotFoundException = "
                    + e.toString());
        }
        request.setParamList(schema);

        // 步骤3：开始执行
        PaymentRequestManager.getInstance().begSession(mContext, request, new TaskListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResponse(BaseResponse response) {
                // A response counts as failed when it is null, has a nonzero code, or has an empty
                // or missing token ID.
                if (response == null || response.getRetCode() != 0
                        || null == response.getTokenID() || "".equals(response.getTokenID())) {
                    String retcode = "error";
                    if(response != null){
                        retcode = response.getRetCode() + "";
                    }
                    // Each step reports failures as event 1104, with a step prefix and the code,
                    // or 'error' when there is no response. begSession uses 1#, while init, config
                    // and auth use 0#, 6# and 2#.
                    EventReporter.getInstance(mContext).recordEvent(1104, "1#" + retcode);
                    // A default network error message is loaded from the resources only when the
                    // server sent no message of its own.
                    if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
                        response.ErrorMsg = ResourceLoader.getInstance(mContext).getString(
                                "pay_network_unconnent");
                    }
                    // For CommandID 32768 the stored keys are reset and cleaned, so the next
                    // attempt has to redo key exchange. With RetCode 15 and a retry still allowed,
                    // init2 runs again at once with goon true. In every other case the listener
                    // gets RetCode -1.
                    if (response != null && response.CommandID == 32768) {
                        InitKeyStore.getInstance().init();
                        InitKeyStore.getInstance().clean(mContext);
                        if (mRetryAllowed && response.RetCode == 15) {
                            mRetryAllowed = false;
                            init2(listener, true);
                        }else{
                            if (listener != null) {
                                BaseResponse resp = new BaseResponse(){};
                                resp.setRetCode(-1);
                                listener.onResponse(resp);
                            }
                        }
                    } else if (listener != null) {
                        BaseResponse resp = new BaseResponse(){};
                        resp.setRetCode(-1);
                        listener.onResponse(resp);
                    }
                } else {
                    Logger.n("StartTask", "begSession()",
                            "begSession success");
                    // The chain continues to handleBegSessionResponse when goon is true and either
                    // there is no VersionURL or its IfMust is 0. In every other case the
                    // begSession response itself goes to the listener, so the caller acts on the
                    // VersionURL and IfMust values.
                    BegSessionMessageResponse bresponse = (BegSessionMessageResponse) response;
                    try {
                        String VersionURL = bresponse.getVersionURL();
                        if(null == VersionURL || "".equals(VersionURL)){
                            if(goon){
                                handleBegSessionResponse(bresponse, listener);
                            }else{
                                listener.onResponse(bresponse);
                            }
                        }else{
                            int ifMust = bresponse.getIfMust();
                            if (ifMust == 0) {
                                if(goon){
                                    handleBegSessionResponse(bresponse, listener);
                                }else if (listener != null) {
                                    listener.onResponse(bresponse);
                                }
                            } else if (listener != null) {
                                listener.onResponse(bresponse);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });

    }

    private void handleBegSessionResponse(BegSessionMessageResponse resp, 
            final ResultListener listener){
        // The session token is stored globally for later requests. The server user ID is kept for
        // silent authentication in authenticate.
        MyApplication.getInstance().isFail2Begsession = false;
        mUserId = resp.getUserID();
        String TokenId = resp.getTokenID();
        MyApplication.getInstance().TOKEN_ID = TokenId;
        // 获取配置文件，本地记录的版本文件
        String cfgVer;
        String cfgVersion = resp.getCfgVersion();
        try {
            // The local version is 1.0 when reading prefs throws, and a null result becomes 0.0.
            cfgVer = mPrefs.getString("CfgVersion", "1.0");
        } catch (Exception ex) {
            cfgVer = "1.0";
        }

        if (cfgVer == null) {
            cfgVer = "0.0";
        }

        CfgVersion = cfgVer;

        // 配置文件有更新
        if (!CfgVersion.equals(cfgVersion) && !TextUtils.isEmpty(cfgVersion)) {
            CfgVersion = resp.getCfgVersion();
            fetchConfig(new ConfigCallback() {
                
                @Override
                public void onConfigResult(int retCode) {
                    if (retCode != ConfigCallback.SUCCESS) {
                        Logger.e("获取配置文件失败 ");
                        if (listener != null) {
                            BaseResponse response = new BaseResponse();
                            response.setRetCode(-1);
                            listener.onResponse(response);
                        }
                    } else {
                        // With neither an account UID nor a server user ID, no authentication is
                        // sent. This path only writes a log line and does not call the listener.
                        if (TextUtils.isEmpty(MyApplication.getInstance().mUID)
                                && TextUtils.isEmpty(mUserId)) {
                            Logger.e("静默注册 ");
                        } else {
                            Logger.e("用户登录 ");
                            authenticate(listener);
                        }
                    }
                    
                }
            });
        } else {
            // The same rule applies when no config fetch was needed: without any user identity the
            // chain stops here with no listener callback.
            if (TextUtils.isEmpty(MyApplication.getInstance().mUID)
                    && TextUtils.isEmpty(mUserId)) {
                Logger.e("静默注册 ");
            } else {
                authenticate(listener);
            }
        }        
    }
    
    /**
     * The request asks for the version held in CfgVersion, which handleBegSessionResponse has
     * already set to the server's version.
     */
    private void fetchConfig(final ConfigCallback callback) {
        Logger.n("StartTask", "getConfig()", "getConfig start");
        ConfigMessageRequest request = new ConfigMessageRequest();
        request.setCfgVersion(CfgVersion);
        PaymentRequestManager.getInstance().config(mContext, request, new TaskListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResponse(BaseResponse response) {
                // A null response prints as null here and then takes the failure branch, which
                // reports FAILED.
                System.out.println("config = " + response);
                if (response == null || response.getRetCode() != 0) {
                    String retcode = "error";
                    if(response != null){
                        retcode = response.getRetCode() + "";
                    }
                    EventReporter.getInstance(mContext).recordEvent(1104, "6#" + retcode);
                    callback.onConfigResult(ConfigCallback.FAILED);
                } else {
                    Logger.n("StartTask", "getConfig()", "getConfig success");
                    ConfigMessageResponse cresponse = (ConfigMessageResponse) response;

                    System.out.println("config = " + cresponse.toString());
                    // The new version is saved before the parameters. The parameters and
                    // client_version are stored only when the list is non-empty, so an empty list
                    // still marks the version as fetched.
                    mPrefs.put("CfgVersion", CfgVersion);

                    Map<String, String> params = cresponse.getParamList();

                    if (params != null && params.size() > 0) {
                        mPrefs.putAll(params);
                        mPrefs.put("client_version", "2.3.1");
                    }
                    
                    callback.onConfigResult(ConfigCallback.SUCCESS);
                }
            }

        });
    }

    /**
     * AuthType 1 authenticates a named account by mUID and user name. AuthType 2 uses the user ID
     * saved from begSession, so it relies on handleBegSessionResponse having run first.
     */
    private void authenticate(final ResultListener listener) {
        Logger.n("StartTask", "userAuth()", "userAuth start");
        UserAuthMessageRequest request = new UserAuthMessageRequest();

        // 判断是用户名用户还是静默用户，用不同字段发送消息
        if (!TextUtils.isEmpty(MyApplication.getInstance().mUID)) {
            Log.e("---", "用户鉴权使用名：" + MyApplication.getInstance().mUID
                    + "  " + MyApplication.getInstance().mUserName);
            request.setAuthType(1);
            request.setAuthName(MyApplication.getInstance().mUID);
            request.setUserName(MyApplication.getInstance().mUserName);
            Logger.e("用户名登录 ");
        } else {
            request.setAuthType(2);
            request.setAuthName(mUserId);
            Logger.e("静默登录 ");
        }

        PaymentRequestManager.getInstance().userAuth(mContext, request, new TaskListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response == null || response.getRetCode() != 0) {
                    Logger.e("鉴权失败 ");
                    String retcode = "error";
                    if(response != null){
                        retcode = response.getRetCode() + "";
                    }
                    EventReporter.getInstance(mContext).recordEvent(1104, "2#" + retcode);
                    if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
                        response.ErrorMsg = ResourceLoader.getInstance(mContext).getString(
                                "pay_network_unconnent");
                    }

                    // Codes 15 and 102 reset and clean the stored keys, so the next init2 redoes
                    // key exchange. The method then returns right after passing the failed
                    // response to the listener.
                    if (response != null
                            && (15 == response.getRetCode() || 102 == response.getRetCode())) {
                        InitKeyStore.getInstance().init();
                        InitKeyStore.getInstance().clean(mContext);
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                        return;
                    }
                } else {
                    Logger.n("StartTask", "userAuth()", "userAuth SUCCESS");
                    UserAuthMessageResponse uresponse = (UserAuthMessageResponse) response;
                    // A balance of -1 or less leaves the stored balance unchanged. IfActive 1
                    // marks the account active, and any other value marks it inactive.
                    if (uresponse.Balance > -1) {
                        MyApplication.getInstance().setmBalance(uresponse.Balance);
                    }
                    Logger.e("用户鉴权成功 " + "是否激活 " + (uresponse.IfActive == 1) + " 用户名 " + uresponse.LoginName + " 金额 "
                            + uresponse.Balance);
                    if (uresponse.IfActive == 1) {
                        MyApplication.getInstance().IFACTIVE = true;// 账户是否激活
                    } else {
                        MyApplication.getInstance().IFACTIVE = false;
                    }
                }
                
                // Other failures fall through to here, so the listener gets the server response
                // whatever its code. A null response produces no callback.
                if(listener != null && response != null){
                    listener.onResponse(response);
                }
            }
        });
    }

    /**
     * 关闭交易凭证,无需回发
     */
    public void endSession2() {
        // The end-session request is sent without setting any fields, and every callback is empty,
        // so its result is ignored.
        Logger.n("StartTask", "endSession()", "endSession...");
        EndSessionMessageRequest request = new EndSessionMessageRequest();

        PaymentRequestManager.getInstance().endSession(mContext, request, new TaskListener() {
            
            @Override
            public void onResponse(BaseResponse response) {
                
            }
            
            @Override
            public void onPreExecute() {
                
            }
            
            @Override
            public void onComplete() {
                
            }
        });
    }
    
    /**
     * 基于Activity的对话框监听类
     * 
     */
    public static class LoadingDialogListener implements ResultListener {
        /**
         * Shows a non-cancelable loading dialog from construction until the chain reports back.
         * The dialog is not shown if the activity is already finishing, and errors from show or
         * dismiss are swallowed.
         */
        private Activity mActivity;
        private IPayLoadingDialog mDialog;
        
        public LoadingDialogListener(Activity activity, int txtId) {
            if (null != activity) {
                mActivity = activity;
                mDialog = new IPayLoadingDialog(mActivity);
                mDialog.setCancelable(false);
                mDialog.setMessage(activity.getString(txtId));
                if (!mActivity.isFinishing()) {
                    try {
                        mDialog.show();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        
        public LoadingDialogListener(Activity activity, String  txt) {
            if (null != activity) {
                mActivity = activity;
                mDialog = new IPayLoadingDialog(mActivity);
                mDialog.setCancelable(false);
                mDialog.setMessage(txt);
                if (!mActivity.isFinishing()) {
                    try {
                        mDialog.show();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * Without an activity no dialog is created, so dismiss does nothing.
         */
        public LoadingDialogListener() {
        }
        public void dismiss(){
            if (mDialog != null && mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onError(int retCode) {
            // onError closes the dialog only when the activity is finishing. onResponse closes it
            // only while the activity is still alive.
            if (mActivity != null && mActivity.isFinishing()) {
                try {
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onResponse(BaseResponse reponse) {
            if (mActivity != null && !mActivity.isFinishing()) {
                try {
                    dismiss();
                } catch (Throwable ignored) {
                }
            }
        }

    }

    /**
     * 检测密钥交换
     * 
     * @param begSessionListener
     * @param goon
     *            :true，会话开启后继续获取配置并鉴权；false，直接回调会话结果
     */
    public void init2(final ResultListener begSessionListener, final boolean goon) {
        Logger.n("StartTask", "init()", "init start");

        // A legal stored key sequence skips key exchange and goes straight to beginSession with
        // the same listener and goon flag.
        boolean isLelagal = InitKeyUtil.isLegalKeySeq(mContext);
        Logger.n("StartTask", "init()", "key seq is lelagal = " + isLelagal);
        Logger.e("init start key seq is lelagal = " + isLelagal);
        if (!isLelagal) {
            // 非法密钥，确认密钥交换
            int signKeySeq = DesProxy.getEncIndex();
            String terminalID = ToolUtils.getUniqueId(mContext);

            DesProxy.KeyRange keyRange = DesProxy.getKeyRange();
            int keyBegSeq = keyRange.getMin();
            int keyEndSeq = keyRange.getMax();

            // 获取rsa 公私秘钥
            DesProxy.ClientRsaKeys clientRsaKey = DesProxy.createClientRsaKeys();

            String clientPublicKey = clientRsaKey.getPublicKey();
            String clientModKey = clientRsaKey.getModuleKey();
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                String clientPackageName = info.packageName;
                String clientVersion = null;
                if("com.pelsanex.pay.mobile.iapppaysecservice".equals(clientPackageName)){
                    clientVersion = "AndroidService_2.3.1";
                }else{
                    mIsServiceApp = false;
                    clientVersion = "AndroidPlug_2.3.1";
                }

                InitMessageRequest initMessageRequest = new InitMessageRequest(terminalID,
                        signKeySeq, keyBegSeq, keyEndSeq, clientPublicKey, clientModKey,
                        clientVersion);
                PaymentRequestManager.getInstance().init(mContext, initMessageRequest,
                        new TaskListener() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response == null || response.getRetCode() != 0) {
                                    Logger.e("init 返回结果失败 退出");
                                    // On failure the loading dialog is closed here. The listener
                                    // gets a new BaseResponse that holds only the server code, or
                                    // -1 when there was no response.
                                    if (begSessionListener != null
                                            && begSessionListener instanceof LoadingDialogListener) {
                                        try {
                                            ((LoadingDialogListener)begSessionListener).dismiss();
                                        } catch (Throwable e) {
                                        }
                                    }
                                    String retcode = "error";
                                    if(response != null){
                                        retcode = response.getRetCode() + "";
                                    }
                                    if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
                                        response.ErrorMsg = ResourceLoader.getInstance(mContext)
                                                .getString("pay_network_unconnent");
                                    }
                                    EventReporter.getInstance(mContext).recordEvent(1104, "0#" + retcode);
                                    BaseResponse resp = new BaseResponse();
                                    resp.setRetCode(response != null ? response.getRetCode() : -1);
                                    if (begSessionListener != null) {
                                        begSessionListener.onResponse(resp);
                                    }
                                } else {
                                    Logger.n("StartTask", "init()", "init SUCCESS");
                                    int keySeq;
                                    InitMessageResponse initRes = (InitMessageResponse) response;
                                    String VersionURL = initRes.VersionURL;
                                    // A non-empty VersionURL ends the chain here: the init
                                    // response goes to the listener, and no keys are stored or
                                    // session begun.
                                    if(!TextUtils.isEmpty(VersionURL)){
                                        if(!mIsServiceApp){
                                            if (begSessionListener != null
                                                    && response != null) {
                                                begSessionListener.onResponse(response);
                                            }
                                        } else if (begSessionListener != null) {
                                            begSessionListener.onResponse(response);
                                        }
                                    }else{
                                        // 服务器返回密钥信息，重新初始化
                                        // 清空缓存
                                        Logger.e("init resp 清空缓存并初始化");
                                        // Old key prefs are cleared first. The new key sequence,
                                        // the client private and module keys and the server public
                                        // and module keys are then saved together before
                                        // beginSession reads them.
                                        InitKeyUtil.clearAllPrefs(mContext);

                                        keySeq = DesProxy.initKey();
                                        InitKeyStore.getInstance().setKeySeq(keySeq);
                                        InitKeyStore.getInstance().setClientPrivateKey(
                                                clientRsaKey.getPrivateKey());
                                        InitKeyStore.getInstance().setClientModuleKey(
                                                clientRsaKey.getModuleKey());
                                        InitKeyStore.getInstance().setServPublicKey(
                                                initRes.ServPublicKey);
                                        InitKeyStore.getInstance().setServModuleKey(
                                                initRes.ServModKey);
                                        InitKeyStore.getInstance().save(mContext);
                                        // 确认交换，beginSession
                                        beginSession(begSessionListener, goon);
                                    }
                                }
                            }
                        });
                Logger.n("StartTask", "init()", "init end");
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not found, no init request is sent and the listener is not
                // called.
                Logger.n("StartTask", "init()", "NameNotFoundException" + toString());
            }
        } else {
            Logger.n("StartTask", "init()", "init end");
            // 合法密钥，直接开始会话
            beginSession(begSessionListener, goon);
        }
    }
}
