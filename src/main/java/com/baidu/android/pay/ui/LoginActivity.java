/*
 * Offers one-tap SMS registration and login, plus a link to the ordinary login screen, and falls
 * back to that screen when SEND_SMS permission or a ready SIM is missing. A tap builds a unique
 * SMS body, sends it to the fast-registration number, starts a 30-second timer and asks SapiHelper
 * for the registration tied to that body, asking again while the helper answers with a retry code.
 * A bduss from any login path is handed to the SampleLoginAgent. The same Handler is given to that
 * agent and routes token success or failure to onCacheSuccess or onCacheFailed. The timeup flag
 * and the timer are state shared by the click, the timer thread and the callbacks.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.model.LoginResponse;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while no 30-second SMS window is open. clickFastReg sets it false, and the TIME_OUT
     * message or reset() sets it true again. While it is false, further clicks reuse the current
     * smsString instead of making a new one.
     */
    private boolean timeup = true;

    /**
     * Holds the timer from the latest click. It stays null until the first click, which is why
     * reset() checks it before cancelling.
     */
    private Timer timer;

    /**
     * The same string is sent as the SMS body and passed to getFastReg as the lookup key, so the
     * two must match.
     */
    private String smsString = "";// 设置平台发送短信的字符串
    private static final int MSG_LOGIN_CALL_BACK = 241;

    private static final int TIME_OUT = 243;

    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;

    public static final int MSG_ACCESS_TOKEN_FAIL = 245;

    public static final int LGOIN_REQUEST_CODE = 246;

    private RelativeLayout mFastLogin;

    private RelativeLayout mOhterLogin;

    private SampleLoginAgent mAgent;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread. The timer thread's TIME_OUT and the agent's messages therefore run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // Only the flag changes here. The next fastReg call, such as a retry after
                    // code 2, sees it and stops with the error toast.
                    timeup = true;
                    break;

                case MSG_ACCESS_TOKEN_SUCESS:
                    onCacheSuccess(msg.getData());
                    break;

                case MSG_ACCESS_TOKEN_FAIL:
                    onCacheFailed(msg.getData());
                    break;

                case MSG_LOGIN_CALL_BACK:
                    // arg1 carries the first-login marker as 1, arg2 the result code and obj the
                    // LoginResponse payload.
                    final boolean firstLogin = (msg.arg1 == 1);
                    handleLoginCallBack(firstLogin, msg.arg2, msg.obj);
                    break;

                case 3:
                    GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("LoginActivity onCreate()");
        // readSIMCard also returns false when SEND_SMS is not granted, so missing permission leads
        // to the ordinary login screen as well.
        if (!readSIMCard()) {// 没有可用的中国SIM卡时转到普通登录
            Intent intent = new Intent(this, SampleLoginActivity.class);
            startActivity(intent);
            finish();
        }

        StatService.onEvent(this,"login_statistics", Res.getString(this, "ebpay_login_key_reg_page"));
        setContentView(Res.layout(this, "ebpay_layout_login"));
        mFastLogin = (RelativeLayout) findViewById(Res.id(this, "login_view"));
        mFastLogin.setOnClickListener(this);
        mOhterLogin = (RelativeLayout) findViewById(Res.id(this, "other_login"));
        mOhterLogin.setOnClickListener(this);

        // onPrepareDialog shows this text in dialog id 1.
        mDialogMsg = getResources().getString(Res.string(this, "ebpay_passport_loading"));

        // The agent receives this handler, so its replies arrive in handleMessage.
        mAgent = new SampleLoginAgent(this,getCallingPid(),handler);// 获得一个agent实例
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                LoadingDialog prompt = (LoadingDialog) dialog;
                prompt.setMessage(mDialogMsg);
                prompt.setCancelable(true);
                prompt.setCanceledOnTouchOutside(true);
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including a return from another screen, so the listener is
        // checked again each time.
        final AccountListener listener = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener="+(listener==null));
        if (listener == null) {// 如果为空，那么关闭当前的activity
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == mFastLogin.getId()) {
            // The waiting dialog appears before the registration flow starts.
            GlobalUtil.safeShowDialog(this, 221);
            clickFastReg();

        } else if (view.getId() == mOhterLogin.getId()) {
            StatService.onEvent(this,"login_statistics", Res.getString(this, "ebpay_login_key_reg_event1"));
            Intent intent = new Intent(this, SampleLoginActivity.class);
            Bundle bundle = new Bundle();
            // The extra from=fast_login marks where the other login screen was opened from.
            // finish() then removes this screen from the back stack.
            bundle.putString("from", "fast_login");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 点击快速登录按钮
     */
    private void clickFastReg() {
        final AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if(listener != null){
            //statis
            listener.onStatistics(2606);
        }
        StatService.onEvent(this,"login_statistics",
                Res.getString(this, "ebpay_login_key_reg_event"));
        // Example: a click at 0 s creates a string, and a second click at 10 s finds timeup false
        // and resends the same string. After TIME_OUT at 30 s, the next click makes a fresh one.
        if (timeup) {
            smsString = createSMSString();
        }
        // The SIM check is repeated because its state can change after onCreate.
        if (!readSIMCard()) {// 没有可用的中国SIM卡
            return;
        }
        sendSMS();
        // 30秒后超时
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only posts TIME_OUT and the flag changes
        // on the handler's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(TIME_OUT));
            }
        }, 30 * 1000);
        // The flag is cleared after scheduling and before fastReg, so the first fastReg call gets
        // past its timeup check and sends the request.
        timeup = false;
        GlobalUtil.safeShowDialog(this, 221);
        fastReg();
    }

    /**
     * 该方法会给SDK平台发送短信
     */
    @SuppressLint("UnlocalizedSms")
    private void sendSMS() {

        SmsManager smsManager = SmsManager.getDefault();
        // The sent-status broadcast carries an empty Intent, and no delivery-report intent is
        // given.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);

        // An empty body means no SMS is sent, and nothing reports it.
        if (!TextUtils.isEmpty(this.smsString)) {
            // The destination number comes from the SAPI context, not from this class.
            smsManager.sendTextMessage(BDAccountManager.getInstance().getSapiContext().getFastRegSMSNumber(), null,
                    this.smsString, sentIntent, null);
        }
    }

    /**
     * 读SIM卡，查看是否有，且是否是中国的卡
     */
    private boolean readSIMCard() {
        // Without permission to send SMS the fast path cannot work, so this check comes first.
        if (!checkPermission("android.permission.SEND_SMS")) {
            return false;
        }
        final TelephonyManager telManager = (TelephonyManager) getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE); // 获取系统服务
        final String IMSI = telManager.getSubscriberId();// 返回唯一的用户ID;就是这张卡的编号神马的
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信
        if (TextUtils.isEmpty(IMSI) || !IMSI.startsWith("460")) {
            return false;
        }
        // Only SIM_STATE_READY gives true. Every other listed state, and any unlisted one, falls
        // through to false.
        switch (telManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;

        }
        return false;
    }

    /**
     * 检查权限
     *
     * @param permission 权限标志
     */
    private boolean checkPermission(String permission) {
        // checkCallingOrSelfPermission passes when either this process or an IPC caller holds the
        // permission.
        if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 快速登录方式
     */
    private void fastReg() {
        // Here true means the 30-second window has ended, usually reached on a code-2 retry after
        // TIME_OUT. The request stops with the error toast and the dialog is dismissed.
        if (timeup) {
            timer.cancel();
            timeup = true;

            Toast.makeText(LoginActivity.this, Res.string(LoginActivity.this, "sapi_FastReg_sms_reg_error"),
                    Toast.LENGTH_SHORT).show();
            GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
            return;
        }
        // The call is asynchronous and keyed by smsString. retCode picks the branch in onEvent.
        SapiHelper.getInstance().getFastReg(new SapiCallBack() {

            @Override
            public void onEvent(int retCode, Object result) {
                switch (retCode) {
                    case 0:
                        LoginResponse response = (LoginResponse) result;
                        StatService.onEvent(LoginActivity.this,"login_statistics",
                                Res.getString(LoginActivity.this, "ebpay_login_key_reg_success"));
                        final AccountListener listener = BaiduPay.getInstance().getAccountListener();
                        if(listener != null){
                            //statis
                            listener.onStatistics(2607);
                        }
                        // reset() runs before loginSucced so the timer is stopped and the flag is
                        // restored before the agent takes over.
                        reset();
                        loginSucced(response.mBduss);
                        break;

                    case 1:// ：短信格式错误或不合法
                        reset();
                        Toast.makeText(LoginActivity.this,
                                Res.string(LoginActivity.this, "sapi_FastReg_sms_format_error"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                        break;

                    case 2:// : 重新查询
                        // Asking again keeps polling until a final code arrives or TIME_OUT sets
                        // timeup. For example, code 2 at 5 s and at 12 s each repeat the request,
                        // and the first repeat after 30 s ends at the timeup check.
                        fastReg();
                        break;

                    case 5:// : 该手机号已经被绑定
                        reset();
                        Toast.makeText(LoginActivity.this,
                                Res.string(LoginActivity.this, "sapi_FastReg_sms_mobile_exist_error"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                        break;
                    case 16:// : 该手机号已经被绑定
                        reset();
                        Toast.makeText(LoginActivity.this,
                                Res.string(LoginActivity.this, "sapi_FastReg_sms_mobile_exist_error"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                        break;

                    case 190016:// : 请求过于频繁
                        reset();
                        Toast.makeText(LoginActivity.this,
                                Res.string(LoginActivity.this, "sapi_FastReg_sms_ask_frequently"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                        break;

                    default:
                        // Any other code resets and dismisses. The toast then tells a lost network
                        // apart from other failures through NetworkUtil.
                        reset();
                        GlobalUtil.safeDismissDialog(LoginActivity.this, 221);
                        if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                            Toast.makeText(LoginActivity.this, Res.string(LoginActivity.this, "ebpay_no_network"),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(LoginActivity.this, Res.string(LoginActivity.this, "sapi_unknown_error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }, smsString);// 去取短信信息
    }

    /**
     * 处理登录回调结果
     */
    private void handleLoginCallBack( boolean isFirstLogin,int resultCode, Object data) {
        final LoginResponse loginRes;
        // Codes -200 and -105 are both shown as a network failure. Code 0 passes the bduss on, or
        // only dismisses the dialog when the payload is null. Code 16 shows cannot-login, and
        // anything else shows unknown error.
        switch (resultCode) {
            case -200:
            case -105:
                GlobalUtil.safeDismissDialog(this, 221);
                setupErrorText(Res.string(this, "sapi_network_fail"));
                break;
            case 0:
                final AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if(listener != null){
                    //statis
                    listener.onStatistics(2619);
                }
                loginRes = (LoginResponse) data;
                if (loginRes == null) {
                    GlobalUtil.safeDismissDialog(this, 221);
                } else {
                    loginSucced(loginRes.mBduss);
                }
                break;
            case 16:
                GlobalUtil.safeDismissDialog(this, 221);
                setupErrorText(Res.string(this, "sapi_cannot_login"));
                break;
            default:
                GlobalUtil.safeDismissDialog(this, 221);
                setupErrorText(Res.string(this, "sapi_unknown_error"));
                break;
        }
    }

    /**
     * strId is a string resource id, as returned by Res.string.
     */
    private void setupErrorText(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取token成功
     *
     */
    public void onCacheSuccess( Bundle bundle) {
        LogUtil.logd("onCacheSuccess");
        // The order is: dismiss the dialog, give the bundle to the listener, log out of the local
        // account manager, then finish.
        GlobalUtil.safeDismissDialog(this, 221);
        // 用户登陆成功后会直接回调
        final AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onComplete(bundle);
        }
        BDAccountManager.getInstance().logout(false);
        finish();
    }

    /**
     * 获取token失败
     *
     */
    public void onCacheFailed( Bundle bundle) {
        GlobalUtil.safeDismissDialog(this, 221);
        // When bundle is null the message stays empty and a blank toast is shown.
        String msg = "";
        if (bundle != null) {
            int error_code = bundle.getInt("error_code");
            String error_msg = bundle.getString("error_message");
            String default_error_msg = getString(Res.string(this,
                    "sapi_FastLogin_sms_reg_error"));
            // Example: error_code 5 with message "x" shows "5:x". Code -2, or an empty message,
            // shows the default text.
            if (TextUtils.isEmpty(error_msg) || error_code < -1) {
                msg = default_error_msg;
            } else {
                msg = error_code + ":" + error_msg;
            }
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        BDAccountManager.getInstance().logout(false);
    }

    /**
     * 取到bduss之后调用agent
     *
     */
    public void loginSucced(String bduss) {
        // mAgent is created in onCreate, so this relies on onCreate having run.
        mAgent.loginSucced(bduss);
    }

    /**
     * 取消计时器并恢复超时标志
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
        }
        timeup = true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first reports onFail to the listener, then lets the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键时通知失败
            final AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onFail();
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private String createSMSString() {

        // The body reads "<random UUID>-<current epoch milliseconds>,<fixed prompt>". The UUID and
        // the timestamp make each generated body unique.
        UUID uuid = UUID.randomUUID();


        StringBuffer smsString = new StringBuffer();
        smsString.append(uuid).append("-").append(System.currentTimeMillis()).append(",").append(
                "点击发送直接注册");


        return smsString.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 carries the login-protection result. With RESULT_OK and
        // sapi_resultcode 0, the token is fetched asynchronously and passed to loginSucced. A
        // missing extra defaults to -100 and lands in the failure branch. Any other resultCode
        // only dismisses the dialog.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                int status_code = data.getIntExtra("sapi_resultcode", -100);// 0登录保护成功，非0登录保护失败
                if (status_code == 0) {
                    //登录保护成功
                    BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                        @Override
                        public void onResult(String bduss) {
                            loginSucced(bduss);
                        }
                    }, this);
                } else {
                    //登录保护失败
                    GlobalUtil.safeDismissDialog(this, 221);
                    Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                GlobalUtil.safeDismissDialog(this, 221);
            }
        }
    }
}
