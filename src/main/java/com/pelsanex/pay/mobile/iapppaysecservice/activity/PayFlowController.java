/*
 * Runs one in-app payment on a host Activity, from the caller's parameter map to a single result
 * callback. startPay keeps the activity and the IPayResultCallback, then initParams checks the map
 * into MyApplication's shared fields, builds the screen and logs the user in. After login,
 * enterPayHub opens a session and remotePricing2 prices the order: a transaction id leads to
 * startCashHub, which picks the pay-type tab (PayTypeTab) or the cash/fast-pay tab (FastPayTab) by
 * posting message 1 or 2 to PayMessageHandler, while an empty id means nothing is due. Balance
 * payments, pay confirmation, activity results and the back key all end in finishPay, which
 * finishes the activity and hands back a code and an MD5 sign. The host activity must forward its
 * key, dialog, result and destroy calls here; onDestroy sends the transaction and event reports.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.PopupManager;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.pay.mobile.iapppaysecservice.PaySessionManager;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.FastPayTab;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.event.LoadingTask;
import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout.LayoutProvider;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialogBuilder;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.DismissClickListener;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.HintDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.YDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ResourceHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.request.GetChargeListMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayConfirmMessageRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PayMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.AppInfo;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.PayReporter;
import com.pelsanex.statistics.TransInfo;
import com.pelsanex.statistics.TransInfoReporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HandlerLeak is suppressed because PayMessageHandler is an inner, non-static Handler that reads
 * firstEntry and calls showPayTab and showCashTab on this controller.
 */
@SuppressLint("HandlerLeak")
public class PayFlowController {
    /**
     * Id passed to mActivity.showDialog when pricing finds nothing to pay; onCreateDialog builds
     * the fee tip dialog for this id.
     */
    private static final int DIALOG_TIP_ID = 1001;

    /**
     * Created in enterPayHub only when the network is available; onDestroy ends its session only
     * while isFail2Begsession is false.
     */
    private PaySessionManager sessionManager;

    /**
     * mFeeType, freeUseCount and endTime are filled only in the no-pay branch of remotePricing2,
     * and onCreateDialog reads them to choose and fill the tip text.
     */
    public int mFeeType;
    private int freeUseCount;
    private String endTime;
    /**
     * Sent unchanged as CacheAuthTimes in every pricing request.
     */
    public int cacheAuthTimes;

    public Activity mActivity;
    private boolean localAuth;

    private PayTypeTab payTabHub;
    private FastPayTab cashTabView;
    /**
     * -1 until a tab is shown, 0 after showPayTab, 1 after showCashTab. The cashdesk listener
     * ignores late callbacks while it is 0, startFastPay refreshes the cash tab only while it is
     * 1, and onKeyDown uses it to decide what the back key closes.
     */
    private int payState = -1;

    /**
     * Full-screen container set as the activity's content view by initLayout; each tab clears it
     * and draws into it.
     */
    private RelativeLayout rootLayout;

    /**
     * Makes event 1201 be recorded only for the first message 1, even if the pay-type tab is shown
     * again later.
     */
    private boolean firstEntry = true;

    /**
     * Runs on the looper of the thread that called initParams. Message 1 shows the pay-type tab.
     * Message 2 shows the cash tab, with arg1 as the tab's pay type and obj as optional cashdesk
     * data.
     */
    class PayMessageHandler extends Handler {
        public PayMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (firstEntry) {
                    firstEntry = false;
                    EventReporter.getInstance(mActivity).recordEvent(1201, MyApplication.getInstance().acid);
                }
                showPayTab();
                break;
            case 2:
                CashdeskResponse.Content data = null;
                // The balance path in startCashHub sends message 2 without obj, so data stays null
                // there and FastPayTab.prepareData decides whether the tab can open.
                if (msg.obj != null && msg.obj instanceof CashdeskResponse.Content) {
                    data = (CashdeskResponse.Content) msg.obj;
                }

                EventReporter.getInstance(mActivity).recordEvent(1204, msg.arg1 + "");
                showCashTab(msg.arg1, data);
                break;
            }
        }
    }

    /**
     * Receives the code, sign and result string from finishPay after the activity is finished.
     */
    private IPayResultCallback payResultCallback;
    /** The pay in progress, which the result query hands a pending end to (PayResultQueryManager). */
    public static PayFlowController sCurrent;

    /**
     * Keeps the activity and callback, registers this controller as sCurrent, then runs initParams
     * on the calling thread. The caller's thread must have a Looper because initParams builds its
     * Handler from Looper.myLooper().
     */
    public void startPay(Activity activity, boolean isFirstEntry, Map<String, String> parmaMap, Handler handler,
            IPayResultCallback callback) {
        LogUtil.d("####. startpay2.");
        this.mActivity = activity;
        payResultCallback = callback;
        sCurrent = this;

        initParams(parmaMap);
    }

    public void initParams(Map<String, String> param) {

        LogUtil.d("####. PayActivity. onCreate.");
        Looper looper = Looper.myLooper();
        mainHandler = new PayMessageHandler(looper);

        // Clears the last pay transaction id so an earlier payment's id is not sent as
        // OldPayTransID in this payment's balance requests.
        PayResultQueryManager.sLastPayTransId = "";
        // onDestroy ends the session only after this flag has been turned false, so it starts true
        // for each payment.
        MyApplication.getInstance().isFail2Begsession = true;

        prefs = new PrefsHelper(mActivity);

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prefs = new PrefsHelper(mActivity);
        // Separate preference file for fee records of orders that needed no payment; startCashHub
        // clears it whenever a payment is due.
        payFeeCache = new PrefsHelper(mActivity, "pay_feefile");

        // Must run before any tab is shown, because showPayTab and showCashTab both clear and fill
        // rootLayout.
        initLayout();
        Logger.logStep("PayActivity", "onCreate()", "onCreate. 2");
        TransInfoReporter.saveTransFlag(mActivity);
        EventReporter.refreshSendSwitch(mActivity);
        EventReporter.getInstance(mActivity).recordEvent(1101,
                ToolUtils.getNetworkType(mActivity) + "_" + ToolUtils.getOperatorName(mActivity));

        MyApplication.getInstance().IFACTIVE = false;
        MyApplication.getInstance().RANDOM_KEY = "";

        InitKeyStore.getInstance().load(mActivity);

        // A null map reports failure at once through onPayFailed, which calls finishPay.
        if (param == null) {
            onPayFailed();
            Logger.logStep("PayActivity", "onCreate()", "intent is null");
        } else {
            MyApplication.getInstance().WaresId = param.get("appid");
            // Map keys land in fields under their own names: appid goes to WaresId and waresid to
            // ChargePoint. A missing or non-numeric waresid, quantity or price makes
            // Integer.parseInt throw NumberFormatException, and the payment fails before login.
            try {
                MyApplication.getInstance().ChargePoint = Integer.parseInt(param
                        .get("waresid"));
                MyApplication.getInstance().Quantity = Integer
                        .parseInt(param.get("quantity"));
                MyApplication.getInstance().exOrderNo = param
                        .get("exorderno");
                MyApplication.getInstance().price = Integer
                        .parseInt(param.get("price"));
            } catch (NumberFormatException e) {
                Logger.e("lose needness init params!");
                onPayFailed();
                return;
            }
            MyApplication.getInstance().signValue = param
                    .get("signvalue");
            MyApplication.getInstance().cpPrivateInfo = param
                    .get("cpprivateinfo");
            // asyncflag is optional; an empty or missing value leaves syncflag at 0.
            if (!TextUtils.isEmpty(param
                    .get("asyncflag"))) {
                MyApplication.getInstance().syncflag = Integer
                        .parseInt(param
                                .get("asyncflag"));
            } else {
                MyApplication.getInstance().syncflag = 0;
            }

            MyApplication.getInstance().acid = AcidChecker.getInstance().getAcid(mActivity);
            MyApplication.getInstance().notifyUrl = param
                    .get("notifyurl");
            // A null acid becomes an empty string, so later string joins and the ACID emptiness
            // check in remotePricing2 need no null check.
            if (MyApplication.getInstance().acid == null) {
                MyApplication.getInstance().acid = "";
            }

            // notifyUrl and cpPrivateInfo are set to an empty string when they are null, empty or
            // the literal text null in any case. remotePricing2 then leaves NotifyUrl out of the
            // request, while CpPrivate is always sent.
            if (TextUtils.isEmpty(MyApplication.getInstance().notifyUrl)
                    || MyApplication.getInstance().notifyUrl.equalsIgnoreCase("null")) {
                MyApplication.getInstance().notifyUrl = "";
            }

            if (TextUtils.isEmpty(MyApplication.getInstance().cpPrivateInfo)
                    || MyApplication.getInstance().cpPrivateInfo.equalsIgnoreCase("null")) {
                MyApplication.getInstance().cpPrivateInfo = "";
            }

            MyApplication.getInstance().setChannel(MyApplication.getInstance().acid);

            // The app_flag cache file is optional; when present, its appuseseq becomes appUseSeq,
            // which recordTrans puts into the transaction record and its transseq hash.
            String encodeCnt = ToolUtils.readFileFromCache(mActivity, "app_flag");
            if (!TextUtils.isEmpty(encodeCnt)) {
                AppInfo appInfo = new AppInfo();
                appInfo.parseJson(encodeCnt);
                appUseSeq = appInfo.appuseseq;

                Logger.e("key: appuseseq value: " + appUseSeq);
            }

            Logger.logParam("PayActivity", "onCreate()", "waresId:"
                    + MyApplication.getInstance().WaresId);
            Logger.logParam("PayActivity", "onCreate()", "chargepoint:"
                    + MyApplication.getInstance().ChargePoint);
            Logger.logParam("PayActivity", "onCreate()", "quantity:"
                    + MyApplication.getInstance().Quantity);
            Logger.logParam("PayActivity", "onCreate()", "exorderno:"
                    + MyApplication.getInstance().exOrderNo);
            Logger.logParam("PayActivity", "onCreate()", "price:"
                    + MyApplication.getInstance().price);
            Logger.logParam("PayActivity", "onCreate()", "cpPrivateInfo:"
                    + MyApplication.getInstance().cpPrivateInfo);
            Logger.logParam("PayActivity", "onCreate()", "notifyUrl:"
                    + MyApplication.getInstance().notifyUrl);
            Logger.logParam("PayActivity", "onCreate()", "acid:"
                    + MyApplication.getInstance().acid);

            // Required fields: non-empty WaresId, exOrderNo and signValue, a non-zero ChargePoint
            // and a Quantity above zero. For example, quantity 0 fails here, while price is not
            // checked at all.
            if (TextUtils.isEmpty(MyApplication.getInstance().WaresId)
                    || MyApplication.getInstance().ChargePoint == 0
                    || MyApplication.getInstance().Quantity <= 0
                    || TextUtils.isEmpty(MyApplication.getInstance().exOrderNo)
                    || TextUtils.isEmpty(MyApplication.getInstance().signValue)) {

                Logger.e("lose needness init params!");
                onPayFailed();
                return;
            }
        }

        // The uid and name stored here are what userAuth2 later sends after a balance shortfall.
        // Either way the flow continues into enterPayHub.
        loginBeforeEnter(mActivity, MyApplication.getInstance().WaresId, new IAccountCallback() {
            @Override
            public void onCallBack(int retcode, String username, long id, String activeToken) {
                if (retcode == 34950) {
                    MyApplication.getInstance().mUID = id + "";
                    MyApplication.getInstance().mUserName = username;
                } else {
                    MyApplication.getInstance().mUID = "";
                    MyApplication.getInstance().mUserName = "";
                }
                
                Logger.e("回调账户的账号MyApplication.getInstance().mUID:  " + MyApplication.getInstance().mUID + "用户名:"
                        + MyApplication.getInstance().mUserName);
                enterPayHub();
            }
        });
    }

    /**
     * Dismiss errors are swallowed and the field is nulled, so a second call does nothing. Callers
     * run it before opening a new loading dialog so only one is kept.
     */
    void closeProgress() {
        LogUtil.d("closeProgress.");
        try {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Throwable t) {
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network, a dialog that cannot be cancelled is shown, and dismissing it fails the
     * payment. With a network, a session is opened and a loading dialog stays up until pricing
     * answers.
     */
    private void enterPayHub() {

        LogUtil.d("###. enter2PayHub");
        // Resets the static PaySessionManager.mRetryAllowed to true at the start of each payment.
        PaySessionManager.mRetryAllowed = true;

        Logger.e("remote pricing");

        if (ToolUtils.isNetworkAvailable(mActivity)) {
            sessionManager = new PaySessionManager(mActivity);

            // Acts as a version stamp: when the stored client_version is not 2.3.1, every key in
            // prefs is dropped. Keys read elsewhere, such as tip, yingyongdou_rate and
            // is_aipay_show_confirm_dlg, then fall back to their defaults.
            String clientVersion = prefs
                    .getString("client_version", "");
            Logger.e("client_version =2.3.1 cache=" + clientVersion);
            if (!"2.3.1".equals(clientVersion)) {
                prefs.clear();
            }
            // The result and any callback are not used here; startCashHub later makes the same
            // cashdesk call with payInfoListener and reads its returned content.
            PayUtil.getInstance().getCashdesk(mActivity, 1, MyApplication.getInstance().mAccessToken,
                    PayConfigHelper.getInstance(mActivity).getEbPayConfig().partnerId, 0, null, true);
            Logger.e("Read app info fail !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            closeProgress();
            loadingDialog = new IPayLoadingDialog(mActivity);
            loadingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_connect_paycenter")));
            try {
                // show() can throw, for example while the activity is finishing; the error is
                // ignored and the flow goes on without the dialog.
                loadingDialog.show();
            } catch (Exception e) {

            }

            // Only return code 0 from the session start leads to pricing, with isInitSend true so
            // a pricing failure ends the payment. Any other code closes the loading dialog and
            // fails the payment.
            sessionManager.init2(new PaySessionManager.LoadingDialogListener() {

                @Override
                public void onResponse(BaseResponse response) {
                    super.onResponse(response);
                    int retCode = response.getRetCode();
                    if (0 == retCode) {
                        remotePricing2(true);
                    } else {
                        Logger.e("beging session fail");
                        closeProgress();
                        onPayFailed();
                    }
                }
            }, true);

        } else {
            try {
                new ConfirmDialogBuilder(mActivity).setMessage(ResourceLoader.getInstance(mActivity).getString("pay_network_unconnent"))
                        .setCancelable(false).setListener(new DismissClickListener() {

                            @Override
                            public void handleClick(View v) {
                                onPayFailed();
                            }
                        }).show();
            } catch (Throwable e) {
            }
        }
    }
    
    /**
     * On 34950 the caller's callback gets that code, the user name and uid with an empty token,
     * and the optional mSuccessCallback is told 0. Any other code ends the payment through
     * onPayError with a fixed message, and the caller's callback is never invoked.
     */
    public void loginBeforeEnter(Activity activity,String appidStr, IAccountCallback callBack ){
        AccountManager.getInstance().login4PreEnterHub(activity, new IAccountCallback(){
            @Override
            public void onCallBack(int retcode, String userName, long uid,String activeToken) {
                Logger.e("openId retCode " + retcode + " userName " + userName + ", uid = " + uid);
                if (retcode == 34950) {
                    Log.e("---", "登录成功：" + userName + "#" + uid);
                    callBack.onCallBack(34950, userName, uid, "");


                    if (MyApplication.getInstance().mSuccessCallback != null) {

                        MyApplication.getInstance().mSuccessCallback.onCallBack(0);
                    }
                } else {
                    onPayError("登录失败");
                }
            

            }
        });
        
    }

    /**
     * The success path passes 1001 to finishPay; that code alone triggers the success reports in
     * finishPay and the result "0" in recordTrans.
     */
    public void onPaySuccess() {
        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
        finishPay(1001);
    }

    /**
     * Uses the same code, 1004, that the pending notice's dismiss button passes.
     */
    public void finishPending() {
        finishPay(1004);
    }

    /**
     * Keeps a pay type only if it passes isAliablePaytype and, for accounts 2 and 8, if its
     * computed price is within range. Account 2 needs 100 up to getMaxCardPrice, and account 8
     * needs 100 up to 100000, both ends inclusive. For example, account 8 is dropped at a total of
     * 99 or 100001 and kept at 100000, while other accounts skip the price check.
     */
    public ArrayList<PaytypeSchema> getAvailablePayTypes() {
        ArrayList<PaytypeSchema> newTypeList = new ArrayList<PaytypeSchema>();
        for (PaytypeSchema schema : MyApplication.getInstance().mPricingMessageResponse.getPaytypeList()) {
            int total = OrderManager.computePayPrice(schema, MyApplication.getInstance().mPricingMessageResponse);
            // Pay types 2 and 8 are only offered within their amount limits
            if ((schema.getPayAccount() == 2 ? total < 100
                    || total > PayConfigHelper.getInstance(mActivity).getMaxCardPrice()
                    : schema.getPayAccount() == 8 && (total < 100 || total > 100000))
                    || !PaytypeSchema.isAliablePaytype(schema.getPayAccount())) {
                continue;
            }

            newTypeList.add(schema);
        }
        return newTypeList;
    }

    /**
     * Configuration changes and the lifecycle hooks below only write log steps; no flow state is
     * saved or restored through them.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logStep("PayActivity", "onConfigurationChanged()", "");
        Logger.logStep("PayActivity", "onConfigurationChanged()", "");
    }

    public void onPause() {
        Logger.logStep("PayActivity", "onPause()", "");
    }

    public void onResume() {
        Logger.logStep("PayActivity", "onResume()", "");
    }

    public void onRestart() {
        Logger.logStep("PayActivity", "onRestart()", "");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.logStep("PayActivity", "onRestoreInstanceState()", "");
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.logStep("PayActivity", "onSaveInstanceState()", "");
    }

    public void onStart() {
        Logger.logStep("PayActivity", "onStart()", "");
    }

    public void onStop() {
        Logger.logStep("PPayActivity", "onStop()", "");
    }

    /**
     * Builds the pricing request from the fields initParams stored in MyApplication. isInitSend
     * decides whether dismissing the failure dialog ends the payment or only closes the dialog.
     */
    public void remotePricing2(final boolean isInitSend) {
        Logger.e("批价开始");
        Logger.logStep("PayActivity", "remotePricing()", "pricing start");
        PricingMessageRequest request = new PricingMessageRequest();

        request.setWaresID(MyApplication.getInstance().WaresId);
        request.setChargePoint(MyApplication.getInstance().ChargePoint);
        request.setQuantity(MyApplication.getInstance().Quantity);
        request.setPrice(MyApplication.getInstance().price);
        request.setCPOrderID(MyApplication.getInstance().exOrderNo);
        request.setAppSign(MyApplication.getInstance().signValue);
        request.setCacheAuthTimes(cacheAuthTimes);
        request.setCpPrivate(MyApplication.getInstance().cpPrivateInfo);
        // NotifyUrl and ACID are added only when non-empty, matching the empty-string defaults set
        // in initParams.
        if (TextUtils.isEmpty(MyApplication.getInstance().notifyUrl) == false) {
            request.setNotifyUrl(MyApplication.getInstance().notifyUrl);
        }

        if (TextUtils.isEmpty(MyApplication.getInstance().acid) == false) {
            request.setACID(MyApplication.getInstance().acid);
        }

        // The IMSI is preferred and the ICCID is the fallback, either DES-encrypted with
        // RANDOM_KEY. When both are empty, the IMSI field is not set.
        if (TextUtils.isEmpty(ToolUtils.getImsi(mActivity)) == false) {
            request.setIMSI(DesProxy.encryptDes(ToolUtils.getImsi(mActivity), MyApplication.getInstance().RANDOM_KEY));
        } else if (TextUtils.isEmpty(ToolUtils.getIccid(mActivity)) == false) {
            request.setIMSI(DesProxy.encryptDes(ToolUtils.getIccid(mActivity), MyApplication.getInstance().RANDOM_KEY));
        }

        PaymentRequestManager.getInstance().pricing(mActivity, request, new LoadingTask() {
            @Override
            public void onResponse(BaseResponse response) {
                super.onResponse(response);
                
                // Runs before the result is checked, so the loading dialog from enterPayHub closes
                // on both success and failure.
                closeProgress();

                // On failure, event 1104 records "5#" plus the return code, or "5#error" when
                // there is no response. The dialog shows the server's ErrorMsg or, if that is
                // empty, the network message.
                if ((response == null) || (response.getRetCode() != 0)) {
                    Logger.e("批价失败 ");
                    String retcode = "error";

                    if (response != null) {
                        retcode = response.getRetCode() + "";
                    }

                    EventReporter.getInstance(mActivity).recordEvent(1104, "5#" + retcode);
                    String errorMsg = response != null ? response.ErrorMsg : null;
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = ResourceLoader.getInstance(mActivity).getString("pay_network_unconnent");
                    }
                    new ConfirmDialogBuilder(mActivity).setMessage(errorMsg).setCancelable(false)
                            .setListener(new DismissClickListener() {

                                @Override
                                public void handleClick(View v) {
                                    // Only the first pricing call, made from enterPayHub, fails
                                    // the payment; a later re-pricing failure leaves the current
                                    // screen in place.
                                    if (isInitSend) {

                                        Logger.logStep("PayActivity", "remotePricing()", "pricing fail");
                                        onPayFailed();
                                    }
                                }
                            }).show();

                    return;
                }

                Logger.e("批价成功 ");
                Logger.logStep("PayActivity", "remotePricing()", "pricing SUCCESS");
                // The stored response is shared through MyApplication and read by
                // getAvailablePayTypes, startCashHub, both balance pay methods and recordTrans.
                MyApplication.getInstance().mPricingMessageResponse = (PricingMessageResponse) response;

                String transid = MyApplication.getInstance().mPricingMessageResponse.getTransID();
                MyApplication.getInstance().mTransID = MyApplication.getInstance().mPricingMessageResponse.getTransID();
                // The response is expected to carry at least one FeeinfoList entry; the first
                // entry's FeeType becomes the global fee type.
                MyApplication.getInstance().mFeeType = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).FeeType;

                // payKey stays an empty string when the response has no AppRespKey; finishPay
                // wraps the result string with it before hashing.
                if (!TextUtils.isEmpty(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey())) {
                    payKey = DesProxy.decryptDes(MyApplication.getInstance().mPricingMessageResponse.getAppRespKey(),
                            MyApplication.getInstance().RANDOM_KEY);
                }

                // A non-empty transaction id means a payment is due. The prefs entry keyed
                // WaresId|ChargePoint is removed first; for example WaresId 123 and ChargePoint 5
                // give the key 123|5.
                if ((null != transid) && !"".equals(transid)) {
                    String key = MyApplication.getInstance().WaresId + "|" + MyApplication.getInstance().ChargePoint;
                    prefs.remove(key, true);
                    startCashHub();
                } else {
                    Logger.e("不需要支付 ");
                    Logger.logStep("PayActivity", "remotePricing()", "prcing success and No Pay");
                    MyApplication.getInstance().mTransID = "";

                    // No payment is due, so the fee state is cached under
                    // mUID|WaresId|ChargePoint. The value is
                    // feeType|freeuseCount|endTime|0|timestamp. freeUseCount keeps the server
                    // count plus one for the tip text, so a count of 2 shows as 3 while the cache
                    // holds 2.
                    String key = MyApplication.getInstance().mUID + "|" + MyApplication.getInstance().WaresId + "|"
                            + MyApplication.getInstance().ChargePoint;

                    mFeeType = MyApplication.getInstance().mPricingMessageResponse.getFeeType();
                    freeUseCount = MyApplication.getInstance().mPricingMessageResponse.getFreeuseCount() + 1;
                    endTime = MyApplication.getInstance().mPricingMessageResponse.getEndTime();

                    String value = "" + MyApplication.getInstance().mPricingMessageResponse.getFeeType() + "|"
                            + MyApplication.getInstance().mPricingMessageResponse.getFreeuseCount() + "|"
                            + MyApplication.getInstance().mPricingMessageResponse.getEndTime() + "|" + 0 + "|"
                            + StringUtils.getTimeStamp();

                    payFeeCache.putEncString(key, value);

                    // The tip preference is set to true only by the checked box in the tip dialog;
                    // once set, later no-pay orders finish at once with 1001.
                    if (!prefs.getBoolean("tip", false)) {
                        mActivity.showDialog(DIALOG_TIP_ID);
                    } else
                        finishPay(1001);

                }
            }
        });
    }

    /**
     * A cached charge list skips the request. The callback runs after a fetch whether or not it
     * succeeds, and on failure a toast follows it. onDestroy clears the cache, so each payment
     * fetches the list at most once while it succeeds.
     */
    public void loadChargeList(final OnActionListener iCallBack) {
        if (MyApplication.getInstance().mGetChargeListMsgResponse != null) {
            if (iCallBack != null) {
                iCallBack.onAction();
            }
            return;
        }

        GetChargeListMsgRequest getChargeListMsgRequest = new GetChargeListMsgRequest();
        getChargeListMsgRequest.IMSI = DesProxy.encryptDes(ToolUtils.getImsi(mActivity),
                MyApplication.getInstance().RANDOM_KEY);
        PaymentRequestManager.getInstance().getChargeList(mActivity, getChargeListMsgRequest,
                new LoadingTask(mActivity, "获取充值方式中") {
                    @Override
                    public void onResponse(BaseResponse response) {
                        super.onResponse(response);
                        if (response.getRetCode() == 0) {
                            MyApplication.getInstance().mGetChargeListMsgResponse = (GetChargeListMsgResponse) response;

                            if (iCallBack != null) {
                                iCallBack.onAction();
                            }

                        } else {
                            if (iCallBack != null) {
                                iCallBack.onAction();
                            }
                            Toast.makeText(mActivity, "获取充值列表失败，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Shared PrefsHelper that tabs reach through getPrefs. It holds client_version, tip, the
     * yingyongdou rate and decimal keys, and the balance dialog switch.
     */
    public PrefsHelper prefs;
    private PrefsHelper payFeeCache;
    private Handler mainHandler;
    private ConfirmDialog feeConfirmDialog;
    /**
     * Kept in a field so checkBalance and doBalancePay can skip opening a second shortfall dialog
     * while one is showing.
     */
    private ConfirmDialog balanceConfirmDialog;
    private IPayLoadingDialog loadingDialog = null;
    /**
     * Empty string until pricing returns an AppRespKey; see finishPay.
     */
    private String payKey = "";
    /**
     * Set by finishPay and read by recordTrans in onDestroy to record the result.
     */
    private int lastReturnCode;
    private String appUseSeq;
    /**
     * Computed by recordTrans and then handed to EventReporter in onDestroy, so recordTrans must
     * run first.
     */
    private String transSeq;

    public PrefsHelper getPrefs() {
        return prefs;
    }

    /**
     * Pays from the balance only if the balance is positive and covers the final price. For
     * example, balance 50 with price 50 goes to confirmBalancePay, and price 60 shows the
     * shortfall dialog. That dialog's second button sends message 2 to the pay-type tab's handler,
     * so payTabHub must already exist.
     */
    public void checkBalance(boolean isShow) {
        if (MyApplication.getInstance().mBalance > 0 && MyApplication.getInstance().mFinalPrice <= MyApplication.getInstance().mBalance) {
            confirmBalancePay(isShow);
        } else {
            if (balanceConfirmDialog != null && balanceConfirmDialog.isShowing()) {
                return;
            }
            balanceConfirmDialog = new ConfirmDialog(mActivity);
            balanceConfirmDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
            try {
                balanceConfirmDialog.show();
            } catch (Throwable t) {
            }
            balanceConfirmDialog.setBtn2OnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.getInstance(mActivity).recordEventId(1401);
                    payTabHub.messageHandler.sendEmptyMessage(2);
                    try {
                        balanceConfirmDialog.dismiss();
                    } catch (Throwable t) {
                    }
                }
            });
        }
    }

    /**
     * Uses the activity's own private preferences rather than PrefsHelper. The hint keeps showing
     * until the user cancels it once, which writes hint 1; other ways of closing it store nothing.
     */
    public void showHintDialog() {
        final SharedPreferences preferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        int hint_flay = preferences.getInt("hint", -1);
        if (hint_flay == -1) {
            HintDialog dialog = new HintDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("hint", 1);
                    editor.commit();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Divides the price by yingyongdou_rate (default 10) and formats it with yingyongdou_decimal
     * digits (default 1), then passes the result to StringUtils.formatAmount. For example, price
     * 125 gives %1.1f of 12.5, which is 12.5. The decimal setting is inserted into the format
     * pattern, so it must be a digit string.
     */
    public String calcYingyongdouText(int price) {
        double rate = Double.parseDouble(prefs.getString("yingyongdou_rate", "10"));
        String decimal = prefs.getString("yingyongdou_decimal", "1");

        String balanceStr = String.format("%1." + decimal + "f", price / rate);
        balanceStr = StringUtils.formatAmount(balanceStr);
        Logger.e("balanceStr" + balanceStr);
        return balanceStr;
    }

    /**
     * Set by startCashHub once the cashdesk call returns content at once. While true, listener
     * callbacks post no message 1 and startFastPay refreshes the open cash tab instead of posting
     * message 2.
     */
    private boolean fastPayStarted = false;

    /**
     * Shown by startCashHub while cashdesk data is loading; dismissed by whichever comes first,
     * the returned content or a listener callback.
     */
    private IPayLoadingDialog checkingDialog;

    /**
     * Registered by the cashdesk call in startCashHub and unregistered in onDestroy. Both
     * callbacks close the checking dialog first and then do nothing if the pay-type tab is already
     * showing.
     */
    private PayUtil.PayInfoChangedListener payInfoListener = new PayUtil.PayInfoChangedListener() {
        @Override
        public void onChangeSucceed(int resultMessage, CashdeskResponse.Content data) {
            if (checkingDialog != null && checkingDialog.isShowing()) {
                try {
                    checkingDialog.dismiss();
                } catch (Throwable t) {
                }
                checkingDialog = null;
            }
            if (payState == 0) {
                return;
            }

            LogUtil.d("###. onChangeSucceed. content = " + data);

            // This path needs only a non-empty bind_card_arr, unlike the direct check in
            // startCashHub, which also requires pay accounts 17 and 18.
            if (data != null && data.pay != null && data.pay.easypay != null
                    && data.pay.easypay.bind_card_arr != null && data.pay.easypay.bind_card_arr.length > 0) {

                LogUtil.d("###. startCashHub. card num = " + data.pay.easypay.bind_card_arr.length);

                startFastPay(data);
            } else {
                if (!fastPayStarted) {
                    Message message = Message.obtain();
                    message.what = 1;

                    // Any pending message 1 is removed first, so repeated callbacks queue only one
                    // pay-type tab build.
                    if (mainHandler.hasMessages(1)) {
                        mainHandler.removeMessages(1);
                    }

                    mainHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onChangeFailed(int resultMessage, int httpCode, String jsonResult) {
            if (checkingDialog != null && checkingDialog.isShowing()) {
                try {
                    checkingDialog.dismiss();
                } catch (Throwable t) {
                }
                checkingDialog = null;
            }
            if (payState == 0) {
                return;
            }

            LogUtil.d("###. onChangeFailed.");
            if (!fastPayStarted) {
                Message message = Message.obtain();
                message.what = 1;

                if (mainHandler.hasMessages(1)) {
                    mainHandler.removeMessages(1);
                }

                mainHandler.sendMessage(message);
            }
        }
    };

    /**
     * Picks the screen once a payment is due. The last pay type with PayAccount 7 supplies amount;
     * if none has it, amount stays 0 and vSchema stays null. If amount covers the computed price,
     * the cash tab opens with type 1 and no data. For example, Amount 500 against price 300 posts
     * message 2 with arg1 1; otherwise cashdesk data is requested.
     */
    private void startCashHub() {

        List<PaytypeSchema> list = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
        int amount = 0;
        PaytypeSchema vSchema = null;
        for (PaytypeSchema schema : list) {
            if (schema.PayAccount == 7) {
                amount = schema.Amount;
                vSchema = schema;
            }
        }
        int finalPrice = OrderManager.computePayPrice(vSchema, MyApplication.getInstance().mPricingMessageResponse);

        // A payment is due for this order, so the whole no-pay fee cache is cleared.
        payFeeCache.clear();
        LogUtil.d("startCashHub. amount = " + amount + ", final price = " + finalPrice);
        if (amount >= finalPrice) {
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 1;

            mainHandler.sendMessage(message);
        } else {

            // Keeps a dialog that is already showing, so a repeated call does not stack a second
            // checking dialog.
            if (checkingDialog == null || !checkingDialog.isShowing()) {
                checkingDialog = new IPayLoadingDialog(mActivity);
                checkingDialog.setMessage(mActivity.getString(Res.string(mActivity, "aipay_checking_conf")));
                try {
                    checkingDialog.show();
                } catch (Throwable t) {
                }
            }
            // Passes payInfoListener and false, unlike the call in enterPayHub. Content returned
            // here is used at once; null means the answer comes later through payInfoListener.
            CashdeskResponse.Content data = PayUtil.getInstance().getCashdesk(mActivity, 1,
                    MyApplication.getInstance().mAccessToken, PayConfigHelper.getInstance(mActivity).getEbPayConfig().partnerId, 0, payInfoListener,
                    false);

            LogUtil.d("###. startCashHub. content = " + data);
            if (data != null) {
                if (checkingDialog != null && checkingDialog.isShowing()) {
                    try {
                        checkingDialog.dismiss();
                    } catch (Throwable t) {
                    }
                    checkingDialog = null;
                }
                MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();

                boolean isC = false;
                boolean isD = false;

                // Fast pay needs both pay account 17 and pay account 18 in the pricing list, plus
                // at least one bound card.
                for (PaytypeSchema schema : list) {

                    if (schema.PayAccount == 17) {
                        isD = true;
                    } else if (schema.PayAccount == 18) {
                        isC = true;
                    }
                }

                if (isD && isC && data.pay != null && data.pay.easypay != null
                        && data.pay.easypay.bind_card_arr != null && data.pay.easypay.bind_card_arr.length > 0) {

                    LogUtil.d("###. startCashHub. card num = " + data.pay.easypay.bind_card_arr.length);

                    // startFastPay runs before the flag below is set, so it still posts message 2
                    // rather than refreshing a cash tab.
                    startFastPay(data);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;

                    mainHandler.sendMessage(message);
                }

                // Marks the choice as made, so a later listener callback cannot replace the tab
                // chosen here with the pay-type tab.
                fastPayStarted = true;
            } else {
                // No content yet, so the flag stays false and payInfoListener will choose the tab
                // when it is called.
                fastPayStarted = false;
            }
        }

    }

    /**
     * Before fast pay starts, posts message 2 with type 2 and the data, replacing any pending
     * message 2. After that, it only feeds new data to the cash tab if that tab is the one
     * showing.
     */
    private void startFastPay(CashdeskResponse.Content data) {
        LogUtil.d("###. startFastPay. content = " + data);
        if (!fastPayStarted) {

            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 2;
            message.obj = data;

            if (mainHandler.hasMessages(2)) {
                mainHandler.removeMessages(2);
            }

            mainHandler.sendMessage(message);

        } else {
            if (payState == 1) {
                if (cashTabView != null) {
                    cashTabView.setData(data);
                }
            }
        }
    }

    /**
     * Builds a new PayTypeTab each time and passes it this controller, so the tab can call back
     * for balance and confirm actions.
     */
    public void showPayTab() {
        rootLayout.removeAllViews();
        payState = 0;

        payTabHub = new PayTypeTab(mActivity, rootLayout);
        payTabHub.start(this);
    }

    /**
     * type comes from message arg1: 1 from the balance path of startCashHub and 2 from
     * startFastPay. If prepareData rejects the data, the pay-type tab is shown instead.
     */
    public void showCashTab(int type, CashdeskResponse.Content data) {
        rootLayout.removeAllViews();
        payState = 1;
        cashTabView = new FastPayTab(mActivity, rootLayout);
        cashTabView.setPayActivity(this);
        cashTabView.setPayType(type);
        if (cashTabView.prepareData(data)) {
            cashTabView.show();
        } else {
            showPayTab();
        }
    }

    /**
     * Amounts are divided by 10 only for display; for example, mFinalPrice 125 shows as 12.5. The
     * dialog appears only when isShow is true and the stored switch equals true in any case.
     * Otherwise the balance payment starts at once.
     */
    private void confirmBalancePay(boolean isShow) {
        BigDecimal price = new BigDecimal(MyApplication.getInstance().mFinalPrice).divide(new BigDecimal(10));
        BigDecimal balance = new BigDecimal(MyApplication.getInstance().mBalance).divide(new BigDecimal(10));

        String isShowDlgStr = prefs.getString("is_aipay_show_confirm_dlg", "false");
        boolean isShowDlg = "true".equalsIgnoreCase(isShowDlgStr);

        if (isShow && isShowDlg) {
            if (feeConfirmDialog != null && feeConfirmDialog.isShowing()) {
                return;
            }
            feeConfirmDialog = new ConfirmDialog(mActivity);
            feeConfirmDialog.setText(String.format(Res.getString(mActivity, "aipay_v_balance_tips"), balance.toString(), price.toString()));
            // Only the second button stays, and it starts the balance payment.
            feeConfirmDialog.hideBtn1();
            try {
                feeConfirmDialog.show();
            } catch (Throwable t) {
            }
            feeConfirmDialog.setBtn2OnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayFlowController.this.doBalancePay();
                    try {
                        feeConfirmDialog.dismiss();
                    } catch (Throwable t) {
                    }
                }
            });
        } else {
            doBalancePay();
        }
    }

    /**
     * Sends a pay request for the final price with pay account 7, the first fee id and any
     * transaction id kept from a cancelled or failed payment. Code 0 completes the payment. Code
     * 106 records the event, refreshes the balance through userAuth2 and shows the shortfall
     * dialog. Other codes are not handled in this callback.
     */
    private void doBalancePay() {
        PayMessageRequest request = new PayMessageRequest();
        request.setOldPayTransID(PayResultQueryManager.sLastPayTransId);
        request.setTransID(MyApplication.getInstance().mPricingMessageResponse.getTransID());
        request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).getFeeID());
        request.setFee(MyApplication.getInstance().mFinalPrice);
        request.setPayAccount(7);

        PayReporter.reportPayRequest(this);
        new OrderManager().sendPayRequest(mActivity, request, new OrderCallback() {
            @Override
            public void onData(Object object) {
                PayMessageResponse payResponse = (PayMessageResponse) object;
                if (payResponse.RetCode == 0) {
                    onBalancePaid();
                    EventReporter.getInstance(mActivity).recordEvent(1404, "0");
                } else if (payResponse.getRetCode() == 106) {
                    EventReporter.getInstance(mActivity).recordEvent(1404, payResponse.getRetCode() + "");
                    userAuth2();
                    if (balanceConfirmDialog != null && balanceConfirmDialog.isShowing()) {
                        return;
                    }
                    balanceConfirmDialog = new ConfirmDialog(mActivity);
                    balanceConfirmDialog.setText(Res.getString(mActivity, "aipay_v_balance_laking"));
                    try {
                        balanceConfirmDialog.show();
                    } catch (Throwable t) {
                    }
                    balanceConfirmDialog.setBtn2OnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.getInstance(mActivity).recordEventId(1401);
                            // The second button asks the pay-type tab, through message 2, for its
                            // next step, while the first button returns that tab to its root.
                            payTabHub.messageHandler.sendEmptyMessage(2);
                            try {
                                balanceConfirmDialog.dismiss();
                            } catch (Throwable t) {
                            }
                        }
                    });
                    balanceConfirmDialog.setBtn1OnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payTabHub.clearToRoot();
                            try {
                                balanceConfirmDialog.dismiss();
                            } catch (Throwable t) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same request as doBalancePay, sent with sendPayRequestNoError, with problems reported to the
     * caller's handler instead of dialogs. Code 106 sends what 255 with the server message, or
     * aipay_not_enough when that is empty, and refreshes the balance. Any other non-zero code
     * sends what 254 with the server's error message.
     */
    public void balancePayWithHandler(final Handler handler) {
        LogUtil.d("balancePay. price = " + MyApplication.getInstance().mFinalPrice);
        PayMessageRequest request = new PayMessageRequest();
        request.setOldPayTransID(PayResultQueryManager.sLastPayTransId);
        request.setTransID(MyApplication.getInstance().mPricingMessageResponse.getTransID());
        request.setFeeID(MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).getFeeID());
        request.setFee(MyApplication.getInstance().mFinalPrice);
        request.setPayAccount(7);

        PayReporter.reportPayRequest(this);
        new OrderManager().sendPayRequestNoError(mActivity, request, new OrderCallback() {
            @Override
            public void onData(Object object) {
                BaseResponse baseResponse = (BaseResponse) object;
                if (baseResponse.RetCode == 0) {
                    onBalancePaid();
                    EventReporter.getInstance(mActivity).recordEvent(1404, "0");
                } else if (baseResponse.getRetCode() == 106) {

                    handler.sendMessage(handler.obtainMessage(255,
                            TextUtils.isEmpty(baseResponse.getErrorMsg()) ? ResourceLoader.getInstance(mActivity).getString("aipay_not_enough") : baseResponse.getErrorMsg()));

                    EventReporter.getInstance(mActivity).recordEvent(1404, baseResponse.getRetCode() + "");
                    userAuth2();
                } else {
                    handler.sendMessage(handler.obtainMessage(254, baseResponse.getErrorMsg()));
                }
            }
        });
    }

    /**
     * Runs only when login stored a uid, using auth type 1 with that uid and the user name. On
     * success, any Balance of 0 or more replaces the stored balance; a failed response changes
     * nothing.
     */
    private void userAuth2() {
        Logger.logStep("StartTask", "userAuth()", "userAuth start");
        UserAuthMessageRequest request = new UserAuthMessageRequest();
        if (!TextUtils.isEmpty(MyApplication.getInstance().mUID)) {
            Log.e("---", "用户鉴权使用名：" + MyApplication.getInstance().mUID + "  " + MyApplication.getInstance().mUserName);
            request.setAuthType(1);
            request.setAuthName(MyApplication.getInstance().mUID);
            request.setUserName(MyApplication.getInstance().mUserName);

            Logger.e("用户名登录 ");
            PaymentRequestManager.getInstance().userAuth(mActivity, request,new TaskListener() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onResponse(BaseResponse response) {
                    if (response != null && response.getRetCode() == 0) {
                        Logger.logStep("StartTask", "userAuth()", "userAuth SUCCESS");
                        UserAuthMessageResponse uresponse = (UserAuthMessageResponse) response;
                        if (uresponse.Balance > -1)
                            MyApplication.getInstance().setmBalance(uresponse.Balance);

                    }

                }


                @Override
                public void onComplete() {

                }

            });
        }

    }

    /**
     * Without a network, a dialog leads back to the pay-type tab. With a network, a null or
     * non-zero response also returns to the pay-type tab, and code 0 completes the payment.
     */
    public void confirmPay(PayConfirmMessageRequest request) {
        if (ToolUtils.isNetworkAvailable(mActivity)) {
            PaymentRequestManager.getInstance().payConfirm(mActivity, request,
                    new LoadingTask(mActivity, ResourceLoader.getInstance(mActivity).getString("pay_paying_confirm")) {
                        @Override
                        public void onResponse(BaseResponse response) {
                            super.onResponse(response);
                            if ((response == null) || (response.getRetCode() != 0)) {
                                showPayTab();
                                return;
                            }
                            onPaySuccess();
                        }
                    });
        } else {
            new ConfirmDialogBuilder(mActivity).setMessage(ResourceLoader.getInstance(mActivity).getString("pay_network_unconnent"))
                    .setCancelable(false).setListener(new DismissClickListener() {

                        @Override
                        public void handleClick(View v) {
                            showPayTab();
                        }
                    }).show();
        }
    }

    public void onBalancePaid() {
        onPaySuccess();
    }

    /**
     * A notice that cannot be cancelled; dismissing it finishes with 1004, like finishPending.
     */
    public void showPendingNotice() {
        new ConfirmDialogBuilder(mActivity).setMessage("支付请求已提交,到账需要两到三分钟时间，请稍候查询充值是否到账").setCancelable(false)
                .setListener(new DismissClickListener() {

                    @Override
                    public void handleClick(View v) {
                        finishPay(1004);
                    }
                }).show();
    }

    public void onPayFailed() {
        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
        finishPay(1002);
    }

    /**
     * A non-empty message is toasted and finishes with 1002; an empty one falls back to the
     * generic failure toast in onPayFailed, which uses the same code.
     */
    public void onPayError(String str) {
        if (!TextUtils.isEmpty(str)) {
            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
            finishPay(1002);
        } else
            onPayFailed();
    }

    /**
     * resultInfo joins WaresId, ChargePoint and exOrderNo with &, for example 123&5&A1. The sign
     * is the MD5 of payKey, resultInfo and payKey again. The activity is finished before the
     * callback runs, and the code is kept for recordTrans.
     */
    public void finishPay(int retCode) {
        PayResultQueryManager.sLastPayTransId = "";
        if (retCode == 1001) {
            PayReporter.reportPaySuccess(this);
            EventReporter.getInstance(mActivity).recordEvent(1104, "99#0");
        }

        lastReturnCode = retCode;

        String resultInfo = MyApplication.getInstance().WaresId + '&' + MyApplication.getInstance().ChargePoint + '&'
                + MyApplication.getInstance().exOrderNo;
        String signValue = DesProxy.md5Digest2(payKey + resultInfo + payKey);
        mActivity.finish();
        if (payResultCallback != null) {
            payResultCallback.onPayResult(retCode, signValue, resultInfo);
        }
    }

    /**
     * A semi-transparent black (alpha 0x70) layout fills the window and becomes the activity's
     * content view, so the tabs draw over a dimmed background.
     */
    private void initLayout() {
        rootLayout = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(Color.parseColor("#70000000"));
        mActivity.setContentView(rootLayout);
    }

    private long lastKeyTime;

    /**
     * lastKeyTime is set only while it is 0, so key events within four seconds of the first key
     * event are swallowed and later ones are handled. Back closes an open tab level or more panel
     * first, and otherwise asks before leaving. Other keys return false so the activity handles
     * them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (System.currentTimeMillis() - lastKeyTime > 4 * 1000) {
            if (lastKeyTime == 0) {
                lastKeyTime = System.currentTimeMillis();
            }
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                // Back key: close the open panel, or ask before leaving the payment
                if (payState == -1 || (payState == 0 && !payTabHub.popPrevious() || (payState == 1))) {
                    if (null != payTabHub && null != payTabHub.payTypeView && payTabHub.payTypeView.isMorePanelShowing()) {
                        // 8 is View.GONE, so the first back press only hides the more panel.
                        payTabHub.payTypeView.setMorePanelVisibility(8);
                        return true;
                    }
                    ConfirmDialog dialog = new ConfirmDialog(mActivity);
                    dialog.setBt2Bg(Res.drawable(mActivity, "aipay_bt_wt_selector"));
                    dialog.setBt2TextColor(Res.getColor(mActivity, "aipay_text_555555"));
                    dialog.setText(Res.getString(mActivity, "aipay_exit"));
                    dialog.setBtn2OnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.getInstance(mActivity).recordEvent(1104, "98#0");
                            // Code 1003 marks a payment the user left through this exit dialog.
                            PayFlowController.this.finishPay(1003);
                        }
                    });

                    try {
                        dialog.show();
                    } catch (Throwable t) {
                    }
                }
                return true;
            }
        }else{
            return true;
        }

        return false;
    }

    /**
     * sCurrent is cleared only if it still points here, so a newer controller's registration
     * survives. recordTrans must run before setTransseq because it computes transSeq. Both
     * cashdesk listeners are unregistered so late callbacks do not reach this finished flow.
     */
    public void onDestroy() {
        if (sCurrent == this) {
            sCurrent = null;
        }
        MyApplication.getInstance().mGetChargeListMsgResponse = null;

        if ((sessionManager != null) && (MyApplication.getInstance().isFail2Begsession == false)) {
            sessionManager.endSession2();
        }

        PopupManager.getInstance().cancelPendingDismiss();
        recordTrans(lastReturnCode);
        EventReporter.getInstance(mActivity).setTransseq(transSeq);
        EventReporter.getInstance(mActivity).setWaresid(MyApplication.getInstance().WaresId);

        EventReporter.getInstance(mActivity).sendCachedEvents();

        PayUtil.getInstance().unregisterPayInfoChange(payInfoListener);

        if (payTabHub != null && payTabHub.payInfoListener != null) {
            PayUtil.getInstance().unregisterPayInfoChange(payTabHub.payInfoListener);
        }
    }

    /**
     * transseq is the MD5 of chargepoint, appuseseq and begtime joined as strings. Result 0 is
     * recorded only for code 1001, and 1 for any other code. In the server-auth branch, a priced
     * transaction id sets authtype 1 and copies the first fee type, the final price and the pay
     * type. Without one, authtype is 0.
     */
    private void recordTrans(int returnCode) {
        TransInfo transInfo = new TransInfo();
        transInfo.begtime = TransInfoReporter.readTransFlag(mActivity);
        transInfo.changre = "0";
        transInfo.appuseseq = appUseSeq;
        transInfo.waresid = MyApplication.getInstance().WaresId;
        transInfo.chargepoint = MyApplication.getInstance().ChargePoint;
        transInfo.channelid = MyApplication.getInstance().acid;
        transInfo.transseq = DesProxy.md5Digest2(transInfo.chargepoint + transInfo.appuseseq + transInfo.begtime);

        transSeq = transInfo.transseq;
        if (returnCode == 1001) {
            transInfo.result = "0";
        } else {
            transInfo.result = "1";
        }

        if (localAuth) {
            transInfo.localauth = 1;
        } else {
            transInfo.localauth = 0;

            String transId = null;

            if (MyApplication.getInstance().mPricingMessageResponse != null) {
                transId = MyApplication.getInstance().mPricingMessageResponse.getTransID();
            }

            if ((!TextUtils.isEmpty(transId))) {
                transInfo.transid = transId;
                transInfo.authtype = 1;
                transInfo.feetype = MyApplication.getInstance().mPricingMessageResponse.FeeinfoList.get(0).FeeType;
                transInfo.money = MyApplication.getInstance().mFinalPrice;
                transInfo.paytype = MyApplication.getInstance().mPayType;

                if ("0".equals(transInfo.result)) {
                }
            } else {
                transInfo.authtype = 0;
            }
        }
        TransInfoReporter.reportTransInfo(mActivity, transInfo);
    }

    /**
     * Returns a YDialog that cannot be cancelled for any id; only the tip id gets a view. The text
     * depends on mFeeType; for example, type 6 with freeUseCount 3 says three uses are left. An
     * unknown fee type leaves the text empty and finishes at once with 1001. The sure button saves
     * the checkbox into tip, then finishes with 1001.
     */
    public Dialog onCreateDialog(int id) {
        YDialog dialog = new YDialog(mActivity);

        View view = null;
        switch (id) {
        case PayFlowController.DIALOG_TIP_ID:

            view = LayoutProvider.getView(mActivity);
            View titlebar = view.findViewById(ResourceHelper.getResId("titlebar"));
            TextView title = (TextView) titlebar.findViewById(ResourceHelper.getResId("t_title"));
            title.setText("百度钱包提醒");

            TextView tvMsg = (TextView) view.findViewById(ResourceLoader.getInstance(mActivity).getId("tv_msg"));

            String tipStr = "";

            // Date and time of endTime; only fee types 3 and 101 show it.
            String timeStr = ToolUtils.formatDate(endTime) + "  " + ToolUtils.formatTime(endTime);

            switch (mFeeType) {
            case 100:// 免费试用业务
                tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您还可以免费试用" + freeUseCount + "次。";
                break;
            case 5:// 已经买断的业务
                tipStr = "您已经买断该业务，本次消费无需再支付！";
                break;
            case 4:// 包帐期业务
                tipStr = "您已经订购了包帐期业务，本次消费无需再支付。";
                break;
            case 8:// 包时长业务
                tipStr = "您已经订购了包时长业务，本次消费无需再支付！";
                break;
            case 3:// 包时长业务，带到期时间
                tipStr = "您已经订购了包时长业务，本次消费无需再支付。\n\n您可以使用到" + timeStr;
                break;
            case 6:// 包次数业务
                tipStr = "您已经订购了包次数业务，本次消费无需再支付。\n\n您还可以使用" + freeUseCount + "次。";
                break;
            case 101:// 免费试用业务，带到期时间
                tipStr = "您正在使用免费试用业务，本次消费无需支付。\n\n您可以免费试用到" + timeStr;
                break;
            }

            if ("".equals(tipStr)) {
                finishPay(1001);
            }

            tvMsg.setText(tipStr);

            dialog.setView(view);

            View sure = view.findViewById(ResourceLoader.getInstance(mActivity).getId("btn_sure"));
            final CheckBox rb = (CheckBox) view.findViewById(ResourceLoader.getInstance(mActivity).getId("rb_tip"));

            sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rb.isChecked()) {
                        prefs.put("tip", true);
                    } else {
                        prefs.put("tip", false);
                    }

                    finishPay(1001);

                }
            });

            break;

        }

        if (dialog != null) {
            dialog.setCancelable(false);
        }

        return dialog;
    }

    /**
     * Results without an Intent are ignored; others carry a pay_result extra. In a charge flow,
     * success adds OrderManager.payAmount to the balance and returns the pay-type tab to its root,
     * so payTabHub must exist there. Cancel and failure return without ending the payment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        String msg = "";
        String str = data.getExtras().getString("pay_result");

        if (OrderManager.isChargeFlow) {
            if (str.equalsIgnoreCase("success")) {
                Logger.logStep("PayActivity", "onActivityResult()", "charge success");
                Toast.makeText(mActivity, "充值成功", Toast.LENGTH_LONG).show();
                MyApplication.getInstance().mBalance += OrderManager.payAmount;
                payTabHub.clearToRoot();

            } else if (str.equalsIgnoreCase("cancel")) {
                Logger.logStep("PayActivity", "onActivityResult()", "user cancel charge");
                return;
            } else {
                Logger.logStep("PayActivity", "onActivityResult()", "charge fail");
                Toast.makeText(mActivity, "充值失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (str.equalsIgnoreCase("success")) {
            Logger.logStep("PayActivity", "onActivityResult()", "pay success");

            if (payTabHub != null) {
                // 在此缓存结果，然后finish掉自己，付款流程本质上已经结束
                payTabHub.prefs.put("last_pety_type_key", 25);
            }
            onPaySuccess();
        } else {
            if (str.equalsIgnoreCase("cancel")) {

                // The cancelled transaction id is kept so the next balance request sends it as
                // OldPayTransID; the activity stays open for another try.
                PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;

                Logger.logStep("PayActivity", "onActivityResult()", "user cancel pay");
                Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
                return;
            } else {

                // As with a cancel, the failed transaction id is kept and the activity stays open
                // instead of reporting failure to the callback.
                PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;

                Logger.logStep("PayActivity", "onActivityResult()", "pay fail");
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }

        Logger.logStep("PayActivity", "onActivityResult()", "");
    }

}
