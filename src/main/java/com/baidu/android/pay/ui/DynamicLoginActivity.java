/*
 * Runs a login screen where the user signs in with a phone number and a one-time code sent by SMS.
 * askDynamicPassword validates the number, asks the server for a code, and on success starts a
 * countdown that blocks resending through the shared mCanSend flag and mTimer. phoneLogin
 * validates both fields, shows the wait dialog and starts the login request, whose result code
 * handleLoginCallBack turns into a message or, on success, into an async auth-token fetch. The
 * token goes to a SampleLoginAgent holding this activity's handler, whose two message codes lead
 * to onCacheSuccess or onCacheFailed, each of which dismisses the wait dialog. The back key, the
 * title bar and the close icon all return to SampleLoginActivity with this activity's launch
 * extras.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.callback.LoginCallBack;

public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resend delay in milliseconds: 60 * 1000 = 60000, counted down in one-second ticks by the
     * timer started in askDynamicPassword.
     */
    private final static int PHONE_REG_RESEND_TIMEOUT = 60 * 1000;

    // Id of the progress dialog shown while a login request is running
    private static final int DIALOG_WAIT = 221;

    private EditText etPhone, etSMSCode;

    private ImageView mClose, mPhoneClear;

    private Button rlLogin;

    private TextView mSendSMS;
    private LinearLayout mTitleBack;

    /**
     * A new timer is built on each successful code request; resetSmsCode and onDestroy cancel it
     * so its callbacks stop updating the views.
     */
    private CountDownTimer mTimer;

    /**
     * False while a resend countdown is running; askDynamicPassword returns early while it is
     * false, and resetSmsCode or the timer's onFinish set it back to true.
     */
    private boolean mCanSend = true;

    /**
     * Replaced with a new agent on every loginSucced call.
     */
    private SampleLoginAgent mAgent;

    /**
     * Message codes that handler turns into calls to onCacheSuccess and onCacheFailed; loginSucced
     * hands the handler to the agent.
     */
    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
    public static final int MSG_ACCESS_TOKEN_FAIL = 245;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * activity, the main thread here, so both cache callbacks may touch views and show toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACCESS_TOKEN_SUCESS:
                    // Message.getData creates an empty Bundle when none was set, so the bundle
                    // passed on here is never null.
                    onCacheSuccess(msg.getData());
                    break;
                case MSG_ACCESS_TOKEN_FAIL:
                    onCacheFailed(msg.getData());

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through Res, so setupViews must run after it or every
        // findViewById returns null.
        setContentView(Res.layout(this, "ebpay_dynamic_login"));
        setupViews();
        // Must follow setupViews because it writes to etPhone; setting the text fires the phone
        // watcher, which shows the clear icon when the number is non-empty.
        initdata();
        StatService.onEvent(this,
                "login_statistics",
                Res.getString(this,
                        "ebpay_login_sms_reg_enter"));
    }

    @Override
    public void onBackPressed() {
        // Reopens the password login screen with the same extras this screen was started with;
        // super.onBackPressed then finishes this activity.
        Intent intent = new Intent(this, SampleLoginActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so its ticks do not reach views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is about to be shown, so the wait dialog's message is
        // set on every login attempt, not only the first.
        switch (id) {
            case DIALOG_WAIT:
                // This cast requires the dialog created for DIALOG_WAIT to be the imported
                // ProgressDialog type.
                ProgressDialog pd = (ProgressDialog) dialog;
                pd.setMessage(Res.string(this,
                        "sapi_reing"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        etPhone = (EditText) findViewById(Res.id(this,
                "sapi_dynamic_login_et_phone"));

        mPhoneClear = (ImageView) findViewById(Res.id(this,
                "phone_del"));

        mSendSMS = (TextView) findViewById(Res.id(this,
                "get_vercode"));

        mTitleBack = (LinearLayout) findViewById(Res.id(this,
                "title_back"));

        // Same result as the back key, but finish() is called directly instead of going through
        // onBackPressed.
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicLoginActivity.this,
                        SampleLoginActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        });

        etSMSCode = (EditText) findViewById(Res.id(this,
                "sapi_dynamic_login_et_smscode"));

        rlLogin = (Button) findViewById(Res.id(this,
                "phoneRegister"));

        mClose = (ImageView) findViewById(Res.id(this,
                "cancel"));

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number ends a running countdown, so a new number can ask for a
                // code at once.
                resetSmsCode();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as text appears or disappears.
                if (s.length() > 0) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatService.onEvent(
                            DynamicLoginActivity.this,
                            "login_statistics",
                            Res.getString(
                                    DynamicLoginActivity.this,
                                    "ebpay_login_sms_reg_inputphone"));
                }
            }
        });

        etSMSCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSMSCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatService.onEvent(
                            DynamicLoginActivity.this,
                            "login_statistics",
                            Res.getString(
                                    DynamicLoginActivity.this,
                                    "ebpay_login_sms_reg_inputvode"));
                }

                // In landscape, focusing the code field asks for an SMS by itself; while a
                // countdown runs, askDynamicPassword returns at its mCanSend check and sends
                // nothing.
                if (hasFocus
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    askDynamicPassword();
                }
            }
        });

        // One listener for these four views; onClick tells them apart by resource id.
        mPhoneClear.setOnClickListener(this);
        mSendSMS.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private void initdata() {
        // Without a "phone" extra, getStringExtra returns null and the field shows empty text.
        etPhone.setText(getIntent().getStringExtra("phone"));
    }

    protected void onResume() {
        // With no AccountListener registered the login result has nowhere to go, so the screen
        // closes on every resume that finds none.
        super.onResume();
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener=" + (listener == null));
        if (listener == null) {
            finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through Res at runtime, which is why an if-chain of comparisons
        // is used instead of a switch on constants.
        if (v.getId() == Res.id(this, "phone_del")) {
            etPhone.setText("");
            etPhone.requestFocus();
        } else if (v.getId() == Res.id(this, "smscode_del")) {
            etSMSCode.setText("");
            etSMSCode.requestFocus();
        } else if (v.getId() == Res.id(this, "get_vercode")) {
            askDynamicPassword();
        } else if (v.getId() == Res.id(this, "phoneRegister")) {
            // The statistics event and the listener report are both sent before validation, so
            // they count taps, not successful logins.
            StatService.onEvent(this, "login_statistics",
                    Res.getString(this, "ebpay_login_sms_reg_event"));
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2616);
            }
            phoneLogin();
        } else if (v.getId() == Res.id(this, "cancel")) {
            Intent intent = new Intent(DynamicLoginActivity.this,
                    SampleLoginActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Acts only while a countdown is running: restores the label, re-enables the button and
     * cancels the timer, giving the same state as the timer's onFinish.
     */
    private void resetSmsCode() {
        if (!mCanSend) {
            mCanSend = true;
            mSendSMS.setText(getString(Res.string(this,
                    "ebpay_get_sms_code")));
            mSendSMS.setClickable(true);
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    private void askDynamicPassword() {
        StatService.onEvent(this, "login_statistics",
                Res.getString(this, "ebpay_login_sms_reg_getvode"));
        // The button is disabled before any checks; each failure path below turns it back on,
        // while the early return during a countdown leaves it disabled as the ticks expect.
        mSendSMS.setClickable(false);
        if (!mCanSend) {
            return;
        }
        String phone = etPhone.getEditableText().toString();
        if (!Utils.isValid(phone)) {
            Toast.makeText(this,
                    Res.string(this, "sapi_dynamic_phone_empty_error"),
                    Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            mSendSMS.setClickable(true);
            return;
        }

        if (!Utils.isValidPhone(phone)) {
            etPhone.requestFocus();
            Toast.makeText(this,
                    Res.string(this, "sapi_phone_format_error"),
                    Toast.LENGTH_SHORT).show();
            mSendSMS.setClickable(true);
            return;
        }

        // Cancels any pending request when the account manager reports a login, before the new
        // code request is sent.
        if (BDAccountManager.getInstance().isLogin()) {
            SapiHelper.getInstance().cancelRequest();
        }
        // The callback gets a numeric result: 0 starts the resend countdown, and every other code
        // shows its own message and re-enables the button; for example, 16 shows the "asked too
        // frequently" text.
        SapiHelper.getInstance().getAskDynamicPass(new SapiCallBack() {

            @Override
            public void onEvent(int resultCode, Object retData) {
                switch (resultCode) {
                    case 0:
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_sms_send_success"),
                                Toast.LENGTH_SHORT).show();
                        // 60000 ms counted in 1000 ms steps; each tick shows the seconds left,
                        // e.g. 45000 / 1000 = 45, and sets mCanSend to false again so a code
                        // request stays blocked for the whole countdown.
                        mTimer = new CountDownTimer(PHONE_REG_RESEND_TIMEOUT, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                mCanSend = false;
                                mSendSMS.setClickable(false);
                                mSendSMS.setText(getString(Res.string(
                                        DynamicLoginActivity.this,
                                        "ebpay_resend"), millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                // At the end the button returns to its initial label and can be
                                // clicked again.
                                mCanSend = true;
                                mSendSMS.setText(getString(Res.string(
                                        DynamicLoginActivity.this,
                                        "ebpay_get_sms_code")));
                                mSendSMS.setClickable(true);
                            }
                        };

                        mTimer.start();
                        break;
                    case 1:
                        etPhone.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_phone_format_error"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    case 16:
                        Toast.makeText(DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_sms_ask_frequently"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    case 3:
                        etSMSCode.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_expired_error"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    case 257:
                        etSMSCode.requestFocus();
                        Toast.makeText(
                                DynamicLoginActivity.this,
                                Res.string(
                                        DynamicLoginActivity.this,
                                        "sapi_dynamic_pwd_phone_empty_error"),
                                Toast.LENGTH_SHORT).show();
                        mSendSMS.setClickable(true);
                        break;
                    default:
                        // Any unlisted code shows the no-network text when the device has no
                        // connection, and the generic error otherwise.
                        if (!NetworkUtil.isNetworkAvailable(DynamicLoginActivity.this)) {
                            Toast.makeText(
                                    DynamicLoginActivity.this,
                                    Res.string(
                                            DynamicLoginActivity.this,
                                            "ebpay_no_network"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    DynamicLoginActivity.this,
                                    Res.string(DynamicLoginActivity.this,
                                            "sapi_unknown_error"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        mSendSMS.setClickable(true);
                        break;
                }
            }
        }, phone);

    }

    /**
     * Checks run in order: empty phone, empty code, then format checks; only when all pass is the
     * wait dialog shown and the login sent.
     */
    private void phoneLogin() {

        String phone = etPhone.getEditableText().toString();
        String password = etSMSCode.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            etPhone.requestFocus();
            Toast.makeText(this, Res.string(this,
                    "sapi_dynamic_phone_empty_error"), Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            etSMSCode.requestFocus();
            Toast.makeText(this, Res.string(this,
                    "sapi_verify_null"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isValid(phone)) {
            if (phone.contains("@") && !Utils.isValidPhone(phone)) {
                etPhone.requestFocus();
                Toast.makeText(this, Res.string(this,
                        "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (Utils.isValid(password)) {
            if (!Utils.isValidPhone(password)) {
                etSMSCode.requestFocus();
                Toast.makeText(this, Res.string(this,
                        "sapi_verify_null"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The dialog is shown before the request, so each result path in handleLoginCallBack, or
        // later in onCacheSuccess or onCacheFailed, has to dismiss it.
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT);
        if (BDAccountManager.getInstance().isLogin()) {
            SapiHelper.getInstance().cancelRequest();
        }

        // The phone and SMS code go to login with mode 2; a false return dismisses the wait dialog
        // at once, because no login request is then in progress.
        boolean isAsk = SapiHelper.getInstance().login(new LoginCallBack(this) {
            @Override
            public void onEvent(int code, Object data) {
                handleLoginCallBack(code, data);
            }
        }, 2, phone, password, null, null, true);
        if (!isAsk) {
            GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
            return;
        }
    }

    /**
     * Builds a fresh agent from the caller's pid and the handler each time; its result arrives
     * later as a handler message, not as a return value.
     */
    public void loginSucced(String bduss) {
        mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
        mAgent.loginSucced(bduss);
    }

    /**
     * Every non-zero branch dismisses the wait dialog at once; on 0 it stays up until the token
     * fetch and the cache step finish. Codes -200 and -105 share the network message, and 3 and 4
     * share the wrong-code message.
     */
    private void handleLoginCallBack(int resultCode, Object retData) {
        switch (resultCode) {
            case -200:
            case -105:
                Toast.makeText(this,
                        Res.string(this, "sapi_network_fail"), Toast.LENGTH_SHORT)
                        .show();
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                break;
            case 1:
                Toast
                        .makeText(this,
                                Res.string(this, "sapi_phone_format_error"),
                                Toast.LENGTH_SHORT).show();
                etPhone.requestFocus();
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                break;
            case 16:
                Toast.makeText(this,
                        Res.string(this, "sapi_cannot_login"), Toast.LENGTH_SHORT)
                        .show();
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                break;
            case 3:
            case 4:
                Toast.makeText(
                        this,
                        Res.string(this,
                                "sapi_verifycode_input_error2"),
                        Toast.LENGTH_SHORT).show();
                etSMSCode.requestFocus();
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                break;
            case 0:
                Toast.makeText(this,
                        Res.string(DynamicLoginActivity.this, "sapi_regist_success"),
                        Toast.LENGTH_SHORT).show();

                // Reports the success statistic to the listener before the token fetch starts.
                AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if (listener != null) {
                    listener.onStatistics(2617);
                }

                BDAccountManager.getInstance().getAuthTokenAsync(
                        new ITokenCallback() {

                            @Override
                            public void onResult(String authtoken) {
                                // An empty token ends the attempt quietly: the dialog goes away
                                // with no message.
                                if (!TextUtils.isEmpty(authtoken)) {
                                    loginSucced(authtoken);
                                } else {
                                    GlobalUtil.safeDismissDialog(DynamicLoginActivity.this,
                                            DIALOG_WAIT);
                                }
                            }
                        }, this);
                break;
            default:
                Toast.makeText(this,
                        Res.string(this, "sapi_unknown_error"), Toast.LENGTH_SHORT)
                        .show();
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                break;
        }

    }

    /**
     * The listener gets the result bundle before the local session is logged out, and the screen
     * closes only after both steps.
     */
    public void onCacheSuccess(Bundle bundle) {
        LogUtil.logd("onCacheSuccess:" + bundle.toString());
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onComplete(bundle);
        }
        StatService.onEvent(DynamicLoginActivity.this,
                "login_statistics",
                Res.getString(DynamicLoginActivity.this, "ebpay_login_sms_reg_success"));
        BDAccountManager.getInstance().logout(false);
        finish();
    }

    /**
     * Unlike the success path, this leaves the screen open so the user can try again.
     */
    public void onCacheFailed(Bundle bundle) {
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
        // Message choice: error_code 5 with error_message "x" gives "5:x"; a code below -1 or an
        // empty message gives the generic text. A missing key reads as 0, and a null bundle leaves
        // the empty string shown.
        int errorCode = 0;
        String errorMessage = "";
        if (bundle != null) {
            errorCode = bundle.getInt("error_code");
            errorMessage = bundle.getString("error_message");
            String msgBase = getString(Res
                    .string(this,
                            "sapi_FastReg_sms_reg_error"));
            errorMessage = (!TextUtils.isEmpty(errorMessage) && errorCode >= -1) ? errorCode
                    + ":" + errorMessage
                    : msgBase;
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        // The local session is logged out on failure too, so the next attempt starts without one.
        BDAccountManager.getInstance().logout(false);
    }

    /**
     * Only request code 1000 is handled; a result that is not RESULT_OK just dismisses the wait
     * dialog.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // If the extra is absent, the default of -100 sends the flow to the failure branch
                // below.
                int resultcode = data.getIntExtra("sapi_resultcode", -100);

                if (resultcode == 0) {
                    // Result 0 fetches the auth token and hands it to loginSucced, the same path
                    // as a direct login success.
                    BDAccountManager.getInstance().getAuthTokenAsync(
                            new ITokenCallback() {
                                @Override
                                public void onResult(String authToken) {
                                    loginSucced(authToken);
                                }
                            }, this);
                } else {
                    GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
                    Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
            }
        }
    }
}
