/*
 * Runs a quick-registration screen where the user enters a phone number or e-mail and a code or
 * password, checks the input locally, and submits it through SapiHelper.kuaiTuiReg. Results come
 * back through SapiCallBack objects that post messages to the handler, which sends them to
 * handleRegCallBack or handleVerifyCodeCallBack. Only events from the most recently created
 * callback of each kind are forwarded. After a successful registration it fetches an auth token
 * asynchronously, records the entered user in the history list, and passes the token to
 * SampleLoginAgent, which is given the same handler. The history list is loaded in initdata and
 * written back on a background thread in onStop.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.model.HistroyUser;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.FileStore;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.mobstat.StatService;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;

import java.util.ArrayList;
import java.util.List;

public class KuaituiRegisterActivity extends BaseActivity implements OnClickListener {
    
    /**
     * The handler maps these two what-values to onCacheSuccess and onCacheFailed. They are public
     * so that code given the handler, such as the SampleLoginAgent built in loginSucced, can post
     * them with a Bundle.
     */
    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
    public static final int MSG_ACCESS_TOKEN_FAIL = 245; 
    
    private LinearLayout mTitleBack;
    private CheckBox mSendSMS;
    private Button rlLogin;
    private ImageView mClose;
    private EditText etPhone;
    private ImageView mPhoneClear;
    private EditText etSMSCode;
    private ImageView mSMSCodeClear;
    
    /**
     * What-value for registration results. arg2 carries the result code and obj carries the
     * response.
     */
    private static final int MSG_REG_DATA_CHECK_CALL_BACK = 246;
    /**
     * Holds the callback of the latest registration request. RegDataCheckCallBack compares itself
     * with this field and drops events from an older request once a newer one has replaced it.
     */
    private RegDataCheckCallBack mRegDataCheckCallBack = null;
    private static final int MSG_VERIFYCODE_CALL_BACK = 247;
    /**
     * Holds the callback of the latest captcha-image request, using the same identity check as
     * mRegDataCheckCallBack.
     */
    private VerifyCodeCallBack mVerifyCodeCallBack = null;
    @SuppressWarnings("unused")
    private boolean mIsGettingVerify = false;
    private EditText mPhoneVerifyCodeTxt = null;
    private ImageView mPhoneVerifyCodeImg = null;
    /**
     * Token for the captcha challenge, taken from a LoginResponse. It stays null until the server
     * asks for a verification code and is reset to null when setupVerifyCode(false) hides the
     * captcha row.
     */
    private String mPhoneVcodeStr = null;
    private RelativeLayout mPhone_verifycode_layout;
    private LinearLayout mGet_verify_code;
    private CountDownTimer mTimer;
    
    private SampleLoginAgent mAgent;
    
    /**
     * Users who registered or logged in before, with timestamps. It is loaded in initdata, updated
     * in loginSucced and saved in onStop, and may be null if nothing was loaded.
     */
    List<HistroyUser> mHistroyUser;
    FileStore mFileStore;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ACCESS_TOKEN_SUCESS:
                onCacheSuccess(msg.getData());
                break;
            case MSG_ACCESS_TOKEN_FAIL:
                onCacheFailed(msg.getData());
                break;
            case MSG_REG_DATA_CHECK_CALL_BACK:
                // Only arg2 (the result code) and obj are read here; arg1 is set by senders but
                // ignored.
                handleRegCallBack(msg.arg2, msg.obj);
                break;
            case MSG_VERIFYCODE_CALL_BACK:
                handleVerifyCodeCallBack(msg.arg2, msg.obj);
                break;
            default:
                break;
            }  
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the strings below are looked up by resource name at runtime through Res,
        // not through generated R constants.
        setContentView(Res.layout(this, "ebpay_layout_kuaitui_register"));
        StatService.onEvent(KuaituiRegisterActivity.this, "login_statistics", Res.getString(this, "ebpay_login_username_reg_enter"));
        setupViews();
        initdata();
    }

    /**
     * Going back reopens SampleLoginActivity with the same extras this screen was started with.
     * super.onBackPressed then finishes this activity.
     */
    public void onBackPressed() {
        final Intent intent = new Intent(this, SampleLoginActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        super.onBackPressed();
    }

    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dialog 221 is the progress dialog shown while a registration is in flight. Its message is
     * set again each time it is prepared, and other dialog ids are left unchanged.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 221:
            ProgressDialog regpdg = ((ProgressDialog) dialog);
            regpdg.setMessage(Res.string(this, "sapi_reing"));
            break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // 输入账号的时候显示X,点击X时，清除账号输入框里面的内容
        etPhone = (EditText) findViewById(Res.id(this, "sapi_dynamic_login_et_phone"));
        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_del"));
        mSendSMS = (CheckBox) findViewById(Res.id(this, "get_vercode"));
        mSMSCodeClear = (ImageView) findViewById(Res.id(this, "pass_del"));
        mTitleBack = (LinearLayout) findViewById(Res.id(this, "title_back"));
        mTitleBack.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                final Intent intent = new Intent(KuaituiRegisterActivity.this, SampleLoginActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                KuaituiRegisterActivity.this.finish();
            }
        });
        etSMSCode = (EditText) findViewById(Res.id(this, "sapi_dynamic_login_et_smscode"));
        rlLogin = (Button) findViewById(Res.id(this,"phoneRegister"));
        mClose = (ImageView) findViewById(Res.id(this,"cancel"));
        // Besides toggling the phone clear icon, each edit to the phone field reapplies the masked
        // or visible input type to the code field, following the checkbox.
        etPhone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if( mSendSMS !=null && mSendSMS.isChecked() ) {
                    // Checked means the code text is shown. Unchecked uses the class-text password
                    // variation, so the text is masked.
                    etSMSCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if( mSendSMS !=null && !mSendSMS.isChecked() ){
                    etSMSCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            };

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The clear icon shows only while the field has focus and non-blank text. Losing focus
        // hides it with GONE, while the text watcher above uses INVISIBLE for empty text.
        etPhone.setOnFocusChangeListener(new OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatService.onEvent(KuaituiRegisterActivity.this, "login_statistics", Res.getString(KuaituiRegisterActivity.this, "ebpay_login_user_reg_account"));
                    if (etPhone.getText().toString().trim().length() > 0) {
                        mPhoneClear.setVisibility(View.VISIBLE);
                    } else {
                        mPhoneClear.setVisibility(View.GONE);
                    }
                } else {
                    mPhoneClear.setVisibility(View.GONE);
                }
            }
        });
        // 输入密码的时候显示X,点击X时，清除密码输入框里面的内容
        etSMSCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The input type is applied again on every non-empty edit, and then the cursor is
            // moved to the end so typing continues after the existing text.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (mSendSMS.isChecked()) {
                        etSMSCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        etSMSCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    etSMSCode.setSelection(etSMSCode.getText().toString().length());
                    mSMSCodeClear.setVisibility(View.VISIBLE);
                } else {
                    mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        etSMSCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatService.onEvent(KuaituiRegisterActivity.this, "login_statistics", Res.getString(KuaituiRegisterActivity.this, "ebpay_login_user_reg_password"));
                    if (etSMSCode.getText().toString().trim().length() > 0) {
                        mSMSCodeClear.setVisibility(View.VISIBLE);
                    } else {
                        mSMSCodeClear.setVisibility(View.GONE);
                    }
                } else {
                    mSMSCodeClear.setVisibility(View.GONE);
                }
            }
        });

        mPhoneClear.setOnClickListener(this);
        mSMSCodeClear.setOnClickListener(this);
        // The checkbox switches the code field between visible and masked, but only when the field
        // already has text. An empty field keeps its current type until the text watcher runs.
        mSendSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!TextUtils.isEmpty(etSMSCode.getText().toString())) {
                        etSMSCode.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                } else {
                    if (!TextUtils.isEmpty(etSMSCode.getText().toString())) {
                        etSMSCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
                // show/hidden 切换后把光标移到末尾
                if (!TextUtils.isEmpty(etSMSCode.getText().toString())) {
                    etSMSCode.setSelection(etSMSCode.getText().toString().length());
                }
            }
        });

        rlLogin.setOnClickListener(this);
        mClose.setOnClickListener(this);
        
        mPhoneVerifyCodeTxt = (EditText) findViewById(Res.id(this, "ph_verifycode"));
        mPhoneVerifyCodeImg = (ImageView) findViewById(Res.id(this, "phone_verifycodeImg"));
        mGet_verify_code = (LinearLayout) findViewById(Res.id(this, "get_verify_code"));
        mGet_verify_code.setOnClickListener(this);
        mPhone_verifycode_layout = (RelativeLayout) findViewById(Res.id(this, "phone_verifycode_layout"));
        // The captcha row and its divider start hidden and appear only when the server asks for a
        // verification code (see setupVerifyCode).
        mPhone_verifycode_layout.setVisibility(View.GONE);
        mPhoneVcodeStr = null;
        findViewById(Res.id(this, "verifycode_line")).setVisibility(View.GONE);
        
    }

    /**
     * Both fields are cleared and the history list is loaded from the FileStore singleton.
     * loadUser may return null, which loginSucced handles.
     */
    private void initdata() {
        etPhone.setText("");
        etSMSCode.setText("");
        
        mFileStore = FileStore.getInstance();
        mHistroyUser = mFileStore.loadUser(this);
        
    }

    /**
     * Results are delivered to the account listener registered with BaiduPay, so without one the
     * screen closes at once on every resume.
     */
    protected void onResume() {
        super.onResume();
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener="+(listener==null));
        if (listener == null) {
            finish();
            return;
        }
    }

    @SuppressLint("InlinedApi")
    public void onClick(View v) {
        // Clicks are told apart by comparing view ids resolved by name, so each id string here
        // must match the one used in setupViews.
        if (v.getId() == Res.id(this, "phone_del")) {
            etPhone.setText("");
            etPhone.requestFocus();
        } else if (v.getId() == Res.id(this, "pass_del")) {
            etSMSCode.setText("");
            etSMSCode.requestFocus();
        } else if (v.getId() == Res.id(this, "get_verify_code")) {
            // A new captcha image can be requested only while a challenge token is held. Before
            // the server asks for one, tapping does nothing.
            if (Utils.isValid(mPhoneVcodeStr)) {
                // 获取新校验码图片
                getVerifyCode(mPhoneVcodeStr);
            }
        } else if (v.getId() == Res.id(this,"phoneRegister")){
            StatService.onEvent(KuaituiRegisterActivity.this, "login_statistics", Res.getString(KuaituiRegisterActivity.this, "ebpay_login_fasttui_reg_event1"));
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (null != listener) {
                // The registration tap is reported to the listener's statistics hook with its
                // fixed event code.
                listener.onStatistics(2608);
            }
            phoneLogin();
        } else if (v.getId() == Res.id(this,"cancel")){
            final Intent intent = new Intent(this, SampleLoginActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure: empty name, malformed e-mail,
     * short password, malformed phone number, then missing captcha. Only after all of them pass is
     * the progress dialog shown and the request sent.
     */
    private void phoneLogin() {
        String phone = etPhone.getEditableText().toString();
        String password = etSMSCode.getEditableText().toString();
        String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mPhoneVcodeStr;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, Res.string(this, "sapi_user_null"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            return;
        }
        // A malformed e-mail goes through the handler with code 110002 and arg1 set to 1, so it
        // shows the same username-format toast as a server rejection. For example, "abc@" contains
        // "@" and fails isValidEmail.
        if (Utils.isValid(phone) && phone.contains("@") && !Utils.isValidEmail(phone)) {
            handler.sendMessage(handler.obtainMessage(MSG_REG_DATA_CHECK_CALL_BACK, 1, 110002, null));
            return;
        }
        // The code or password must be at least 6 characters long. For example, "12345" is
        // rejected here, before any network call.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            etSMSCode.requestFocus();
            Toast.makeText(this, Res.string(this, "ebpay_password_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        // A phone number (input without "@") must pass the phone check; e-mail addresses are
        // checked above.
        if (Utils.isValid(phone) && !phone.contains("@") && !Utils.isValidPhone(phone)) {
            etPhone.requestFocus();
            Toast.makeText(this, Res.string(this, "sapi_username_format_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        // A verification code is required only while the captcha row is visible, which happens
        // after the server has asked for one.
        if (mPhone_verifycode_layout != null && mPhone_verifycode_layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            // 展开了验证码布局但用户没输入验证码
            Toast.makeText(this, Res.string(this, "sapi_verify_null"), Toast.LENGTH_SHORT).show();
            return;
        }
        GlobalUtil.safeShowDialog(this, 221);
        if (BDAccountManager.getInstance().isLogin()) { // 已登录时先取消进行中的请求
            SapiHelper.getInstance().cancelRequest();
        }
        // 调用kuaiTuiReg方法，完成快推注册的请求
        mRegDataCheckCallBack = new RegDataCheckCallBack();
        // The captcha token and the typed code are sent together only when the token is valid.
        // Otherwise both are null, so a code typed without a token is not sent.
        boolean ret = SapiHelper.getInstance().kuaiTuiReg(mRegDataCheckCallBack, phone, password, !Utils.isValid(vcodeStr) ? null : vcodeStr, !Utils.isValid(vcodeStr) ? null : verifyCode);
        // A false return means no request was started and no callback will arrive, so the dialog
        // must be dismissed here or it would stay on screen.
        if (ret == false) {
            GlobalUtil.safeDismissDialog(this, 221);
        }
        
    }
    
    /**
     * Adds or refreshes the history entry for the entered name, then passes the token to
     * SampleLoginAgent. The entered name is read from the phone field, so it must not be cleared
     * before this runs.
     */
    public void loginSucced(String bduss) {
        if (!TextUtils.isEmpty(etPhone.getEditableText().toString())) {
            HistroyUser user = new HistroyUser();
            user.user = etPhone.getEditableText().toString();
            user.timesap = System.currentTimeMillis();
            if (mHistroyUser != null) {
                if (!TextUtils.isEmpty(user.user)) {
                    boolean cunzai = true;
                    for (HistroyUser mUser : mHistroyUser) {
                        if (user.user.equals(mUser.user)) {
                            mUser.timesap = user.timesap;
                            cunzai = false;
                            break;
                        }
                    }
                    if (cunzai) {
                        mHistroyUser.add(user);
                    }
                }
            } else {
                // When no history was loaded, a new list is started with this user as its only
                // entry.
                mHistroyUser = new ArrayList<HistroyUser>();
                if (!TextUtils.isEmpty(user.user)) {
                    mHistroyUser.add(user);
                }
            }
        }
        
        // The agent gets this activity's handler, so its outcome returns to onCacheSuccess or
        // onCacheFailed through the message codes declared above.
        mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
        mAgent.loginSucced(bduss);
    }
    
    @Override
    protected void onStop() {
        // The history is written on a new thread so file I/O does not block stopping the activity.
        // It saves whatever mHistroyUser refers to at the moment the thread runs.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                mFileStore.saveUser(mHistroyUser, KuaituiRegisterActivity.this);
            }
        }).start();
        
        super.onStop();
    }
    
    /**
     * On success the progress dialog is dismissed, the result Bundle is passed unchanged to the
     * account listener, the local session is logged out, and the screen closes.
     */
    public void onCacheSuccess(Bundle data) {
        LogUtil.logd("onCacheSuccess:" + data.toString());
        GlobalUtil.safeDismissDialog(this, 221);
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onComplete(data);
        }
        StatService.onEvent(KuaituiRegisterActivity.this, "login_statistics", Res.getString(this, "ebpay_login_fasttui_reg_success"));
        BDAccountManager.getInstance().logout(false);
        finish();
    }
    
    /**
     * On failure the dialog is dismissed and a toast explains why. The local session is logged out
     * but the screen stays open, so the user can try again.
     */
    public void onCacheFailed(Bundle data) {
        GlobalUtil.safeDismissDialog(this, 221);
        String txtMsg = "";
        if (null != data) {
            int errorCode = data.getInt("error_code");
            String mMsg = data.getString("error_message");
            String defMsg = getString(Res.string(this, "sapi_FastReg_sms_reg_error"));
            // The server message is shown as "code:message" only when the message is non-empty and
            // the code is -1 or higher. For example, code 5 with message "x" shows "5:x", while
            // code -2 falls back to the default registration-error string.
            txtMsg = (TextUtils.isEmpty(mMsg) || errorCode < -1) ? defMsg
                    : (errorCode + ":" + mMsg);
        }
        Toast.makeText(this, txtMsg, Toast.LENGTH_SHORT).show();
        BDAccountManager.getInstance().logout(false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, only RESULT_OK together with a sapi_resultcode of 0 continues to
        // token retrieval. A missing extra defaults to -100 and is treated as a failure.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                int resultcode = data.getIntExtra("sapi_resultcode", -100);
                if (0 == resultcode) {
                    BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                        @Override
                        public void onResult(String bduss) {
                            loginSucced(bduss);
                        }
                    }, this);
                } else {
                    GlobalUtil.safeDismissDialog(this, 221);
                    // Any non-zero result code dismisses the progress dialog and shows a fixed
                    // failure toast.
                    Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
                }
            } else{
                GlobalUtil.safeDismissDialog(this, 221);
            }
        }

    }
    
    /**
     * Sends each registration result to the handler with arg1 set to 0, unless a newer request has
     * replaced this callback in mRegDataCheckCallBack.
     */
    private class RegDataCheckCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object obj) {
            if (this == mRegDataCheckCallBack) {
                handler.sendMessage(handler.obtainMessage(
                        MSG_REG_DATA_CHECK_CALL_BACK, 0, resultCode, obj));
            }
        }
    }
    
    private class VerifyCodeCallBack implements SapiCallBack {
        /**
         * Stored as 1 or 0 and sent as arg1, which handleMessage does not read.
         */
        private int isNormal = 0;
        public VerifyCodeCallBack(boolean isNormal) {
            this.isNormal = isNormal ? 1:0;
        }
        @Override
        public void onEvent(int resultCode, Object obj) {
            if (this == mVerifyCodeCallBack) {
                handler.sendMessage(handler.obtainMessage(
                        MSG_VERIFYCODE_CALL_BACK, isNormal, resultCode, obj));
            }
        }
    }
    
    /**
     * Hiding the row also clears the challenge token, so the next submit sends no captcha data.
     */
    private void setupVerifyCode(boolean isShow) {
        if (isShow) { // 展开验证码布局
            mPhone_verifycode_layout.setVisibility(View.VISIBLE);
            findViewById(Res.id(this, "verifycode_line")).setVisibility(View.VISIBLE);
        } else {
            mPhoneVcodeStr = null;
            mPhone_verifycode_layout.setVisibility(View.GONE);
            findViewById(Res.id(this, "verifycode_line")).setVisibility(View.GONE);
        }
    }
    
    /**
     * Creating a new callback makes any reply still pending from an earlier image request stale,
     * so only the latest image is shown.
     */
    private void getVerifyCode(String vcodeStr) {
        if (mIsGettingVerify) {
            // 尝试取消上次的获取验证码操作
            SapiHelper.getInstance().cancelRequest();
        }
        mIsGettingVerify = true;
        
        mVerifyCodeCallBack = new VerifyCodeCallBack(false);
        SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
        mIsGettingVerify = false;
    }  
    
    /**
     * Code 0 with image bytes decodes and shows the captcha. If the bytes cannot be decoded, the
     * old image stays but the row is still shown and focused. Code 0 with a null payload does
     * nothing.
     */
    private void handleVerifyCodeCallBack(int errorCode, Object obj) {
        switch (errorCode) {
        case -200:
            Toast.makeText(this, Res.string(this, "sapi_network_fail"), Toast.LENGTH_SHORT).show();
            break;
        case 0:
            if (null != obj) {
                byte[] bimap = (byte[]) obj;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bimap, 0, bimap.length);
                if (null != bitmap) { // set verify image
                    mPhoneVerifyCodeImg.setImageBitmap(bitmap);
                }
                setupVerifyCode(true);
                mPhoneVerifyCodeTxt.requestFocus();
            }
            break;
        default:
            Toast.makeText(this, Res.string(this, "sapi_cannot_login"), Toast.LENGTH_SHORT).show();
            break;
        }
    }
    
    /**
     * Every branch except success dismisses the progress dialog and puts focus on the field the
     * error concerns. On success, the dialog stays up until the token result or the cache result
     * arrives.
     */
    private void handleRegCallBack(int resultCode, Object obj) {
        switch (resultCode) {
        case 110003:
        case 400001:
            Toast.makeText(this, Res.string(this, "sapi_username_exist"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        case 110002: // 用户名格式不对
        case 230048: // 用户名格式不对
            Toast.makeText(this, Res.string(this, "sapi_username_format_error"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        case 130007://不可用用户名
            Toast.makeText(this, Res.string(this, "sapi_username_not_use"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        case 130001:// 用户名作弊  
        case 500010: // 500010用户名作弊
            Toast.makeText(this, Res.string(this, "sapi_cheat"), Toast.LENGTH_SHORT).show();
            etPhone.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        case 110013:
        case 230052:
            Toast.makeText(this, Res.string(this, "sapi_password_wrong"), Toast.LENGTH_SHORT).show();
            etSMSCode.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        // The server needs a captcha: the row is shown, an image is requested with the response's
        // token, and that token is stored so the next submit sends it.
        case 257: // need input verification code
        case 500001: // need input verification code
        {
            GlobalUtil.safeDismissDialog(this, 221);
            LoginResponse response = (LoginResponse) obj;
            Toast.makeText(this, Res.string(this, "sapi_verifycode_hint"), Toast.LENGTH_SHORT).show();
            setupVerifyCode(true);
            if (response != null ) {
                String vcodeStr = response.mVcodeStr;
                getVerifyCode(vcodeStr);
                // The token is stored after getVerifyCode, which uses its argument rather than
                // this field.
                mPhoneVcodeStr = vcodeStr;
            }
            mPhoneVerifyCodeTxt.setText("");
            mPhoneVerifyCodeTxt.requestFocus();
        }
        break;
        // A wrong captcha gets a fresh image and token, and the typed code is cleared so the old
        // answer is not sent again.
        case 110031: // 输入的校验码错误
        case 500002:
        {
            GlobalUtil.safeDismissDialog(this, 221);
            Toast.makeText(this, Res.string(this, "sapi_verifycode_input_error"), Toast.LENGTH_SHORT).show();
            LoginResponse response = (LoginResponse) obj;
            if (response != null) {
                String vcodeStr = response.mVcodeStr;
                getVerifyCode(vcodeStr);
                mPhoneVcodeStr = vcodeStr;
            }
            mPhoneVerifyCodeTxt.setText("");
            mPhoneVerifyCodeTxt.requestFocus();
        }
        break;
        case 110012:
        case 500012:
            Toast.makeText(this, Res.string(this, "sapi_weak_password"), Toast.LENGTH_SHORT).show();
            etSMSCode.requestFocus();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        // On success the stored auth token is requested asynchronously. An empty token only
        // dismisses the dialog, while a non-empty one continues through loginSucced.
        case 0:
        case 110000:
        {
            Toast.makeText(this, Res.string(this, "sapi_regist_success"), Toast.LENGTH_SHORT).show();
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (null != listener) {
                listener.onStatistics(2609);
            }
            // 注册成功后获取bduss自动登录
            BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                @Override
                public void onResult(String bduss) {
                    if(!TextUtils.isEmpty(bduss)) {
                        loginSucced(bduss);
                    } else {
                        GlobalUtil.safeDismissDialog(KuaituiRegisterActivity.this, 221);
                    }
                }
            }, this);
        }
        break;
        // Both codes are treated as network failures and show the same toast.
        case -200:
        case -105:
            Toast.makeText(this, Res.string(this, "sapi_network_fail"), Toast.LENGTH_SHORT).show();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        // Any code not listed above shows a generic error toast.
        default:
            Toast.makeText(this, Res.string(this, "sapi_unknown_error"), Toast.LENGTH_SHORT).show();
            GlobalUtil.safeDismissDialog(this, 221);
            break;
        }
    }  
    

}
