/*
 * Runs a login screen that offers account-and-password login, SMS fast registration, a list of
 * past accounts, and hand-offs to social, dynamic-login and registration screens. Requests go to
 * SapiHelper through callback objects. Each callback posts its result as a message to the handler
 * field, so the outcome handlers run on the thread that built the activity. A reply is dropped
 * unless its callback is still the one stored in mLoginCallBack or mVerifyCodeCallBack. Successful
 * logins update mHistroyUser, which initData loads and onStop saves, and then pass the token to
 * SampleLoginAgent. Dialog 221 is the progress dialog shown while a request runs.
 */
package com.baidu.android.pay.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.model.HistroyUser;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;
import com.baidu.android.pay.util.FileStore;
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
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SampleLoginActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private static final String SINA_APPKEY = "YOUR_SINA_APPKEY";
    private static final String SINA_REDIRECTURL = "http://www.baidu.com";
    public static final String KEY_SOCIAL_TYPE = "sapi_social_type";
    public static final String KEY_SOCIAL_SSO_INFO = "sapi_social_sso_info";
    public static final String KEY_SOCIAL_OSUID = "sapi_social_osuid";
    public static final String KEY_SOCIAL_ACCESSTOKEN = "sapi_social_accesstoken";
    /**
     * Request codes for the social login screen; onActivityResult matches them to report which
     * provider returned RESULT_OK, then finishes this screen.
     */
    private static final int REQUEST_QQ_SOCIAL_LOGIN = 0x01;
    private static final int REQUEST_SINA_SOCIAL_LOGIN = 0x02;

    /**
     * Login type passed to SapiHelper.login. 3 means the user has not yet answered the 400401
     * prompt in handleLoginCallBack. The prompt stores 1 or 2, and the login button then reuses
     * that value. A second 400401 retries once with the stored value and sets it back to 3.
     */
    private int userSelectedUsernameOrPhone = 3;

    View mCancel;
    EditText mAccount, mPass;
    Button mPhoneregister, mLogin;
    TextView mGetPW;
    ImageView mPass_del, mAccout_del;
    List<HistroyUser> mHistroyUser;
    LinearLayout mListView;
    ImageView mHistroyArrow;
    ScrollView mScroView;
    RelativeLayout mInnerView;
    TextView mHelpPhoneTextView;
    /**
     * True while the history list is expanded and the arrow shows the up drawable; each handler
     * that hides mListView also clears it, so the next arrow tap expands the list again.
     */
    boolean isUp;
    RelativeLayout mThird_area, mLoginBt_area;
    TextView mSelectLogin;
    private EditText mPhoneVerifyCodeTxt = null;
    private ImageView mPhoneVerifyCodeImg = null;
    /**
     * True when no SMS registration is pending. clickFastReg builds a fresh SMS text only while it
     * is true, so a second tap during a pending attempt resends the same text. TIME_OUT sets it
     * after 30 seconds, which makes the next fastReg poll give up, and reset restores it.
     */
    private boolean timeup = true;
    private Timer timer;
    /**
     * Text of the registration SMS; the same string is sent by sendSMS and passed to getFastReg,
     * so the two must stay in step for one attempt.
     */
    private String smsString = "";
    /**
     * Set while a login request is outstanding. phoneLogin uses it to cancel the earlier request,
     * and onBackPressed uses it to choose between cancelling and leaving.
     */
    private boolean mIsLogining = false;
    private boolean mIsGettingVerify = false;
    /**
     * Latest callbacks given to SapiHelper. Each callback compares itself with these fields before
     * posting, so replies from replaced or abandoned requests are ignored; clearing mLoginCallBack
     * in onBackPressed silences a late login reply.
     */
    private LoginResultCallBack mLoginCallBack = null;
    private VerifyCodeCallBack mVerifyCodeCallBack = null;
    /**
     * Verify-code token from the last LoginResponse that asked for a code. phoneLogin sends it and
     * the typed code only when Utils.isValid accepts it, and the get-verify-code row reloads the
     * image for it.
     */
    private String mPhoneVcodeStr = null;
    private RelativeLayout mPhone_verifycode_layout;
    private LinearLayout mGet_verify_code;
    /**
     * Message what-values for the handler. 244 and 245 are public, and the handler itself is given
     * to SampleLoginAgent in initData; they route token results to onCacheSuccess and
     * onCacheFailed.
     */
    private static final int MSG_LOGIN_CALL_BACK = 241;
    private static final int MSG_VERIFYCODE_CALL_BACK = 242;
    private static final int TIME_OUT = 243;
    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
    public static final int MSG_ACCESS_TOKEN_FAIL = 245;

    private SampleLoginAgent mAgent;
    FileStore mFileStore;
    /**
     * Chooses the progress text in onPrepareDialog and the fallback message in onCacheFailed. Only
     * phoneLogin sets it, and nothing clears it, so a fast registration started before any login
     * shows the registering text.
     */
    private boolean isLogin = false;
    private TextView mSinaLogin, mQQLogin, mUserLogin;
    private LinearLayout mTitleBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView reads mHistroyUser to prefill the
        // account and build the list. initView must run before initEvent, because initEvent
        // attaches listeners to the views that initView looked up.
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this,"ebpay_laout_sample_login"));
        StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_enter_login"));
        initData();
        initView();
        initEvent();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Without an AccountListener there is nothing to report a result to. The screen closes
        // itself whenever one is missing, including on return from screens started here.
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener="+(listener==null));
        if (listener == null) {
            finish();
            return;
        }
    }
    private void initData() {
        // The agent receives this activity's handler, whose cases 244 and 245 turn token results
        // into onCacheSuccess and onCacheFailed.
        mAgent = new SampleLoginAgent(this, getCallingPid(), handler);

        mFileStore = FileStore.getInstance();
        // The list may be null; initView and initHistroyUserView check for that, and loginSucced
        // creates the list on the first success.
        mHistroyUser = mFileStore.loadUser(this);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        mLoginBt_area=(RelativeLayout)findViewById(Res.id(this, "login_bt_area"));
        mTitleBack= (LinearLayout) findViewById(Res.id(this, "title_back"));
        // The back bar shows only when the starting Intent has the extra from set to fast_login.
        // The same test in onBackPressed decides whether back returns to LoginActivity.
        if (getIntent()!=null&&getIntent().getExtras()!=null&&"fast_login".equals(getIntent().getStringExtra("from"))){
            mTitleBack.setVisibility(View.VISIBLE);
        }else {
            mTitleBack.setVisibility(View.GONE);
        }
        mHelpPhoneTextView = (TextView) findViewById(Res.id(this, "help_phone"));
        if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
            mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
        }
        mCancel = findViewById(Res.id(this, "cancel"));

        mAccount = (EditText) findViewById(Res.id(this, "account"));
        mPass = (EditText) findViewById(Res.id(this, "pass"));


        mPhoneregister = (Button) findViewById(Res.id(this, "phoneRegister"));

        // readSIMCard chooses the register button's mode. Without SEND_SMS permission or a ready
        // qualifying SIM, the button opens DynamicLoginActivity with the plain label. Otherwise it
        // starts SMS fast registration, and its tips are shown.
        if (!readSIMCard()) {
            mPhoneregister.setText(Res.string(this, "sapi_phone_re1"));
            findViewById(Res.id(this, "phoneRegister_tips")).setVisibility(View.INVISIBLE);
        } else {
            mPhoneregister.setText(Res.string(this, "sapi_phone_re"));
            findViewById(Res.id(this, "phoneRegister_tips")).setVisibility(View.VISIBLE);
        }
        mLogin = (Button) findViewById(Res.id(this, "login"));
        mGetPW = (TextView) findViewById(Res.id(this, "getPW"));
        mPhoneVerifyCodeTxt = (EditText) findViewById(Res.id(this, "ph_verifycode"));
        mPhoneVerifyCodeImg = (ImageView) findViewById(Res.id(this, "phone_verifycodeImg"));
        mGet_verify_code = (LinearLayout) findViewById(Res.id(this, "get_verify_code"));
        mPhone_verifycode_layout = (RelativeLayout) findViewById(Res.id(this, "phone_verifycode_layout"));
        // The verify-code row stays hidden until the server answers 257 or a verify image arrives;
        // phoneLogin requires a typed code only while the row is visible.
        mPhone_verifycode_layout.setVisibility(View.GONE);
        mPass_del = (ImageView) findViewById(Res.id(this, "pass_del"));
        mAccout_del = (ImageView) findViewById(Res.id(this, "accout_del"));
        mPass_del.setVisibility(View.GONE);
        mAccout_del.setVisibility(View.GONE);
        mSinaLogin = (TextView) findViewById(Res.id(this, "sina"));
        mQQLogin = (TextView) findViewById(Res.id(this, "qq"));
        mUserLogin = (TextView) findViewById(Res.id(this, "user_name"));
        mSelectLogin = (TextView) findViewById(Res.id(this, "select_login"));

        mHistroyArrow = (ImageView) findViewById(Res.id(this, "arrow"));
        // Prefills the account with the first history entry and puts the cursor after its last
        // character; which entry comes first depends on the order loadUser returns.
        if (null != mHistroyUser && mHistroyUser.size() > 0) {
            mAccount.setText(mHistroyUser.get(0).user);
            mAccount.setSelection(mHistroyUser.get(0).user.length());
            mHistroyArrow.setVisibility(View.VISIBLE);
        } else {
            mHistroyArrow.setVisibility(View.GONE);
        }

        mThird_area = (RelativeLayout) findViewById(Res.id(this, "third_area"));
        // When getIsThird is false, the third-party login area, its divider and its label are
        // hidden. The divider is looked up by id and may be absent from the layout, hence the null
        // check.
        if(!BaiduPay.getInstance().getIsThird()){
            View view = findViewById(Res.id(this, "other_line"));
            if(view!=null)
                view.setVisibility(View.GONE);
            mThird_area.setVisibility(View.GONE);
            mSelectLogin.setVisibility(View.GONE);
        }

        mListView = (LinearLayout) findViewById(Res.id(this, "histroy_user"));
        // Builds the history rows now, so the arrow's first tap only has to toggle visibility.
        initHistroyUserView();

    }
    private void initEvent() {

        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves for LoginActivity and closes this screen, without reporting onFail to the
                // AccountListener.
                startActivity(new Intent(SampleLoginActivity.this,LoginActivity.class));
                SampleLoginActivity.this.finish();
            }
        });
        mUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleLoginActivity.this.onClickUserNameLogin();
            }
        });
        mSinaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSinaSDKLogin();
            }
        });
        mQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQQSDKLogin();
            }
        });
        mAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the account field collapses the history list and resets the arrow,
                // keeping isUp in step with the list.
                mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                isUp = false;
                mListView.setVisibility(View.GONE);
            }
        });

        mHistroyArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHistroyArrow != null) {
                    // Toggles the history list; isUp is the only record of its state, so the
                    // drawable and visibility are switched together.
                    if (isUp) {
                        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                        isUp = false;
                        mListView.setVisibility(View.GONE);
                    } else {
                        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_up"));
                        isUp = true;
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mThird_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports failure to the AccountListener before closing, so the caller is
                // not left waiting.
                if (BaiduPay.getInstance() != null && BaiduPay.getInstance().getAccountListener() != null) {
                    BaiduPay.getInstance().getAccountListener().onFail();
                }
                SampleLoginActivity.this.finish();
            }
        });
        mPhoneregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SIM and permission are checked again at tap time instead of reusing the label
                // chosen in initView. The dynamic-login path copies the starting extras into the
                // new screen and closes this one.
                if (!readSIMCard()) {
                    Intent intent = new Intent(SampleLoginActivity.this, DynamicLoginActivity.class);
                    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras() != null) {
                        intent.putExtras(getIntent().getExtras());
                    }
                    StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_login_event_reg"));
                    startActivity(intent);
                    finish();
                } else {
                    clickFastReg();
                }
            }
        });
        mHelpPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mHelpPhoneTextView.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; no call is
                    // placed.
                    Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intentDial);
                }
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_login_event"));
                // Logs in with the current account type, which is 3 unless an earlier 400401
                // prompt stored 1 or 2.
                phoneLogin(userSelectedUsernameOrPhone);
            }
        });
        mGetPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_enter_login_forgetpass"));
                Intent intent = new Intent(SampleLoginActivity.this, WebViewActivity.class);
                // Forgot-password opens a web page in WebViewActivity, whose address is passed as
                // the url extra.
                intent.putExtra("url", "http://wappass.baidu.com/passport/getpass?adapter=apps");
                startActivity(intent);
            }
        });
        mGet_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the verify image for the stored token; before any server request the
                // token is null.
                getVerifyCode(mPhoneVcodeStr);
            }
        });
        mAccout_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also collapses an open history list, so the arrow and isUp
                // stay consistent.
                mAccount.setText("");
                mAccount.requestFocus();
                if (mListView.getVisibility() == View.VISIBLE) {
                    mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                    isUp = false;
                    mListView.setVisibility(View.GONE);
                }
            }
        });
        mPass_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPass.setText("");
                mPass.requestFocus();
            }
        });
        mAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus, the delete icon shows only for non-blank text, and
                // focusing a filled field also hides the history list. Losing focus hides the
                // icon.
                if (hasFocus) {
                    StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_enter_login_inputaccount"));
                    if (mAccount.getText().toString().trim().length() > 0) {
                        mAccout_del.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mAccout_del.setVisibility(View.GONE);
                    }
                } else {
                    mAccout_del.setVisibility(View.GONE);
                }
            }
        });
        mPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_enter_login_inputpassword"));
                    if (mPass.getText().toString().trim().length() > 0) {
                        mPass_del.setVisibility(View.VISIBLE);
                    } else {
                        mPass_del.setVisibility(View.GONE);
                    }
                } else {
                    mPass_del.setVisibility(View.GONE);
                }
            }
        });
        mAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete icon in step with typing. Whitespace-only text counts as empty
                // because of trim.
                if (mAccount.getText().toString().trim().length() > 0) {
                    mAccout_del.setVisibility(View.VISIBLE);
                } else {
                    mAccout_del.setVisibility(View.GONE);
                }
            }
        });

        mPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as for the account: any non-blank password shows its delete icon.
                if (mPass.getText().toString().trim().length() > 0) {
                    mPass_del.setVisibility(View.VISIBLE);
                } else {
                    mPass_del.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts SMS fast registration. It checks the network, logs the event, and builds a new SMS
     * text only if no attempt is pending. It then confirms the SIM, sends the SMS and arms a
     * 30-second timer. Finally it marks the attempt pending, shows dialog 221 and begins polling
     * in fastReg.
     */
    private void clickFastReg() {
        if (!NetworkUtil.isNetworkAvailable(SampleLoginActivity.this)) {
            Toast.makeText(SampleLoginActivity.this, Res.string(this, "ebpay_no_network"), Toast.LENGTH_SHORT).show();
            return;
        }

        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2606);
        }
        StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_login_key_reg_event"));
        // For example, a tap, then a second tap ten seconds later before any reply: timeup is
        // still false, so the second SMS repeats the first text and the server sees one
        // registration token.
        if (timeup) {
            smsString = createSMSString();
        }
        // Returns before sending if the SIM became unusable after initView labelled the button for
        // SMS.
        if (!readSIMCard()) {
            return;
        }
        sendSMS();
        // The TimerTask runs on the timer's own thread, so it only posts TIME_OUT and lets the
        // handler change timeup on the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(TIME_OUT));
            }
        }, 30 * 1000);
        // Must be cleared before fastReg runs; otherwise fastReg would treat the attempt as
        // already timed out.
        timeup = false;
        GlobalUtil.safeShowDialog(SampleLoginActivity.this, 221);

        fastReg();
    }
    /**
     * Polls the server until it matches the sent SMS. Reply 2 calls fastReg again, and every other
     * reply resets the attempt and ends it. After TIME_OUT has set timeup, the next call stops the
     * timer, shows the error, closes the dialog and stops polling.
     */
    private void fastReg() {

        if (timeup) {
            timer.cancel();
            timeup = true;
            Toast.makeText(SampleLoginActivity.this, Res.string(this, "sapi_FastReg_sms_reg_error"),
                    Toast.LENGTH_SHORT).show();
            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
            return;
        }

        // Each reply resets the attempt before any toast or login, so a later TIME_OUT cannot mark
        // a finished attempt.
        SapiHelper.getInstance().getFastReg(new SapiCallBack() {
            @Override
            public void onEvent(int code, Object obj) {

                switch (code) {
                    case 0:
                        LoginResponse response = (LoginResponse) obj;
                        StatService.onEvent(SampleLoginActivity.this, "login_statistics", Res.getString(SampleLoginActivity.this, "ebpay_login_key_reg_success"));
                        AccountListener listener = BaiduPay.getInstance().getAccountListener();
                        if (listener != null) {
                            listener.onStatistics(2607);
                        }
                        // The timer is stopped before loginSucced, which records the typed account
                        // in history and passes the token in mBduss to the agent.
                        reset();
                        loginSucced(response.mBduss);
                        break;

                    case 2:
                        // SMS not yet received by the server; poll again
                        fastReg();
                        break;

                    case 1:
                        reset();
                        Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this, "sapi_FastReg_sms_format_error"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                        break;

                    // Each known code maps to its own string resource: 1 to
                    // sapi_FastReg_sms_format_error, 190016 to sapi_FastReg_sms_ask_frequently,
                    // and 5 and 16 to sapi_FastReg_sms_mobile_exist_error.
                    case 190016:
                        reset();
                        Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this, "sapi_FastReg_sms_ask_frequently"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                        break;

                    case 5:
                    case 16:
                        reset();
                        Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this, "sapi_FastReg_sms_mobile_exist_error"),
                                Toast.LENGTH_SHORT).show();
                        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                        break;
                    default:
                        reset();
                        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                        // Unknown codes are checked against connectivity, so a dropped network
                        // shows ebpay_no_network instead of sapi_unknown_error.
                        if (!NetworkUtil.isNetworkAvailable(SampleLoginActivity.this)) {
                            Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this, "ebpay_no_network"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this, "sapi_unknown_error"),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, smsString);
    }
    /**
     * Ends the pending attempt. It stops the timer so no stray TIME_OUT arrives, and marks timeup
     * so the next clickFastReg builds a new SMS text.
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
        }
        timeup = true;
    }
    /**
     * Sends smsString to the fast-registration number held by the sapi context. An empty text
     * sends nothing, and no delivery report is requested.
     */
    @SuppressLint("UnlocalizedSms")
    private void sendSMS() {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentIntent = PendingIntent.getBroadcast(SampleLoginActivity.this, 0, new Intent(), 0);
        if (!TextUtils.isEmpty(smsString)) {
            smsManager.sendTextMessage(BDAccountManager.getInstance().getSapiContext().getFastRegSMSNumber(), null, smsString, sentIntent, null);
        }
    }

    /**
     * Builds a unique text: a random UUID, a hyphen, the millisecond clock, a comma, then a fixed
     * phrase. A UUID's 36 characters plus 13 clock digits give 51 characters before the comma.
     */
    private String createSMSString() {
        UUID uuid = UUID.randomUUID();
        StringBuffer smsString = new StringBuffer();
        smsString.append(uuid).append("-").append(System.currentTimeMillis()).append(",").append("点击发送直接注册");
        return smsString.toString();
    }
    /**
     * Outside an incoming IPC call this checks only this app's own grant.
     */
    private boolean checkPermission(String permission) {
        if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    /**
     * Checks, in order, an e-mail-like account, an empty account, an empty password, and a missing
     * verify code while the row is shown. Only then does it start the request with dialog 221
     * open.
     */
    private void phoneLogin(int loninType) {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2618);
        }
        String account = mAccount.getEditableText().toString();
        String password = mPass.getEditableText().toString();

        String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mPhoneVcodeStr;

        if (Utils.isValid(account) && account.contains("@")
                && !Utils.isValidPhone(account)) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1, null));
            return;
        } else {
            if (TextUtils.isEmpty(account)) {
                setupErrorText(Res.string(this, "sapi_phone_null"));
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            setupErrorText(Res.string(this, "sapi_pass_null"));
            return;
        }
        if (mPhone_verifycode_layout != null && mPhone_verifycode_layout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifyCode)) {
            setupErrorText(Res.string(this, "sapi_verify_null"));
            return;
        }
        // Only one login runs at a time: the earlier request is cancelled, and replacing
        // mLoginCallBack below drops any reply still in flight.
        if(mIsLogining){
            SapiHelper.getInstance().cancelRequest();
        }
        // The false flag becomes arg1 0, so handleLoginCallBack receives isNormal false.
        mLoginCallBack = new LoginResultCallBack(this, false);
        isLogin = true;
        mIsLogining = true;
        GlobalUtil.safeShowDialog(SampleLoginActivity.this, 221);


        // The token and the typed code are sent together, or both as null when the token is not
        // valid, so a stale typed code is not sent without its token.
        SapiHelper.getInstance().login(mLoginCallBack, loninType, account, password, !Utils.isValid(
                vcodeStr) ? null : vcodeStr, !Utils.isValid(vcodeStr) ? null : verifyCode, false, null);
    }

    /**
     * Forwards verify-image replies to the handler only while it is still the current
     * mVerifyCodeCallBack. normalFlag goes into arg1, which handleVerifyCodeCallBack does not
     * read.
     */
    private class VerifyCodeCallBack implements SapiCallBack {
        private int normalFlag = 0;

        public VerifyCodeCallBack(boolean isNormal) {
            this.normalFlag = isNormal ? 1 : 0;
        }

        @Override
        public void onEvent(int code, Object obj) {
            if (this == mVerifyCodeCallBack) {
                handler.sendMessage(handler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, normalFlag, code, obj));
            }
        }
    }

    /**
     * Runs on the main thread for each login reply. It clears mIsLogining first so back and a new
     * login work again. Except for success with a response, and the 400401 retry, each case closes
     * dialog 221, shows a string resource and often moves focus to the field concerned.
     */
    private void handleLoginCallBack(boolean isNormal, int code, Object obj) {
        mIsLogining = false;
        switch (code) {
            case 0:
                AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if (listener != null) {
                    listener.onStatistics(2619);
                }

                LoginResponse response = (LoginResponse) obj;
                StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_event_success"));
                // A success with no response only closes the dialog; without a token, nothing is
                // recorded or passed on.
                if (response != null) {
                    loginSucced(response.mBduss);
                } else {
                    GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                }
                break;

            case 1:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_username_format_error"));
                mAccount.requestFocus();
                break;

            case 2:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_username_not_exists"));
                mAccount.requestFocus();
                break;

            case 120013:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_password_format_error"));
                mPass.requestFocus();
                break;

            case 4:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_password_wrong"));
                mPass.requestFocus();
                break;
            // Code 6 brings a new token with the reply. The image is requested for it and the
            // token is stored, so the next phoneLogin sends the matching pair; the old typed code
            // is cleared.
            case 6:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_verifycode_input_error"));
                LoginResponse loginResponse = (LoginResponse) obj;
                if (loginResponse != null) {
                    String vcodeStr = loginResponse.mVcodeStr;
                    getVerifyCode(vcodeStr);
                    mPhoneVcodeStr = vcodeStr;
                }
                mPhoneVerifyCodeTxt.setText("");
                mPhoneVerifyCodeTxt.requestFocus();
                break;

            // Code 110031 keeps the current image and token and only asks for the code again.
            case 110031:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_verifycode_input_error"));
                mPhoneVerifyCodeTxt.requestFocus();
                break;
            // Code 257 is where the verify row first appears. Once it is visible, phoneLogin
            // refuses an empty code.
            case 257:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                LoginResponse r = (LoginResponse) obj;
                setupErrorText(Res.string(this, "sapi_verifycode_hint"));
                setupVerifyCode(true);
                if (r != null) {
                    String vcodeStr = r.mVcodeStr;
                    getVerifyCode(vcodeStr);
                    mPhoneVcodeStr = vcodeStr;
                }
                mPhoneVerifyCodeTxt.setText("");
                mPhoneVerifyCodeTxt.requestFocus();
                break;
            case 16:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_cannot_login"));
                break;

            case 110024:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_account_not_activate"));
                break;

            // Both -200 and -105 show the same network failure text.
            case -200:
            case -105:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_network_fail"));
                break;
            case 400401:
                // the account may be a user name or a phone number; let the user choose
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                // For example: first attempt with type 3 gets 400401, the user taps the positive
                // button, and phoneLogin(2) runs. If that also gets 400401, the else branch
                // retries with 2 and puts the type back to 3.
                if (userSelectedUsernameOrPhone == 3) {
                    mAccount.requestFocus();
                    new AlertDialog.Builder(this)
                            .setTitle("安全提示")
                            .setMessage(Res.string(this, "sapi_username_or_phone"))
                            .setPositiveButton("是"
                                    , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // phoneLogin runs before the field is updated, so this request
                                    // uses the explicit 2 and later taps of the login button reuse
                                    // it.
                                    phoneLogin(2);
                                    userSelectedUsernameOrPhone = 2;
                                }
                            })
                            .setNegativeButton("否"
                                    , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    phoneLogin(1);
                                    userSelectedUsernameOrPhone = 1;
                                }
                            }).show();
                } else {
                    phoneLogin(userSelectedUsernameOrPhone);
                    userSelectedUsernameOrPhone = 3;
                }
                break;
            default:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(this, "sapi_unknown_error"));
                break;
        }
    }

    /**
     * Shows the verify image from the reply bytes. Undecodable bytes leave the old image in place
     * but still reveal the row. A success with no data changes nothing.
     */
    private void handleVerifyCodeCallBack(int code, Object obj) {
        switch (code) {
            case 0:
                if (obj != null) {
                    byte[] data = (byte[]) obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        mPhoneVerifyCodeImg.setImageBitmap(bitmap);
                    }
                    setupVerifyCode(true);
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                break;

            case -200:
                setupErrorText(Res.string(this, "sapi_network_fail"));
                break;

            default:
                setupErrorText(Res.string(this, "sapi_cannot_login"));
                break;
        }
    }
    private void setupVerifyCode(boolean show) {
        if (show) {
            mPhone_verifycode_layout.setVisibility(View.VISIBLE);
        } else {
            mPhone_verifycode_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Replacing mVerifyCodeCallBack makes any reply from an earlier image request get dropped by
     * its identity check.
     */
    private void getVerifyCode(String vcodeStr) {
        if(mIsGettingVerify){
            SapiHelper.getInstance().cancelRequest();
        }
        mIsGettingVerify = true;
        mVerifyCodeCallBack = new VerifyCodeCallBack(false);
        SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
        mIsGettingVerify = false;
    }

    /**
     * Takes a string resource id, so callers pass Res.string ids instead of text.
     */
    private void setupErrorText(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached through handler message 244 with the message's data Bundle. It closes the dialog,
     * hands the Bundle to the AccountListener, signs out of BDAccountManager without the true flag
     * and closes the screen.
     */
    public void onCacheSuccess(Bundle bundle) {
        LogUtil.logd("onCacheSuccess:" + bundle.toString());
        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onComplete(bundle);
        }
        BDAccountManager.getInstance().logout(false);
        finish();
    }

    /**
     * Reached through handler message 245. It shows the server message as code:message. The
     * default text is used for an empty message or a code below -1: code 5 with message x shows
     * 5:x, while code -2 shows the default. Login and registration have different defaults, chosen
     * by isLogin.
     */
    public void onCacheFailed(Bundle bundle) {
        GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
        String errorMsg = "";
        if (bundle != null) {
            int code = bundle.getInt("error_code");
            String msg = bundle.getString("error_message");
            String defaultMsg = "";
            if (isLogin) {
                defaultMsg = getString(Res.string(this, "sapi_FastLogin_sms_reg_error"));
            } else {
                defaultMsg = getString(Res.string(this, "sapi_FastReg_sms_reg_error"));
            }
            // With a null Bundle, errorMsg stays empty and an empty toast is shown.
            errorMsg = TextUtils.isEmpty(msg) || code < -1 ? defaultMsg : (code + ":" + msg);
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        BDAccountManager.getInstance().logout(false);
    }
    /**
     * Records the typed account in history and hands the token to the agent. An existing entry
     * with the same text only gets a new timestamp, so the list holds no duplicates. A new account
     * is appended, and a null list is created first.
     */
    public void loginSucced(String bduss) {
        if (!TextUtils.isEmpty(mAccount.getEditableText().toString())) {
            HistroyUser user = new HistroyUser();
            user.user = mAccount.getEditableText().toString();
            user.timesap = System.currentTimeMillis();
            if (mHistroyUser != null) {
                boolean bf = true;
                if (!TextUtils.isEmpty(user.user)) {
                    for (HistroyUser mUser : mHistroyUser) {
                        if (user.user.equals(mUser.user)) {
                            mUser.timesap = user.timesap;
                            bf = false;

                            break;
                        }
                    }
                }
                if (bf) {
                    mHistroyUser.add(user);
                }
            } else {
                mHistroyUser = new ArrayList<>();
                if (!TextUtils.isEmpty(user.user)) {
                    mHistroyUser.add(user);
                }

            }

        }
        // The agent is called even when the account field is empty, as after social or
        // fast-registration logins.
        mAgent.loginSucced(bduss);

    }
    /**
     * When idle, back either returns to LoginActivity for the fast_login entry or reports onFail,
     * then closes. While a request runs, back only cancels it, drops the login callback so a late
     * reply is ignored, and closes dialog 221.
     */
    @Override
    public void onBackPressed() {
        if (!mIsLogining && !mIsGettingVerify) {
            if (getIntent() != null && getIntent().getExtras() != null && "fast_login".equals(getIntent().getStringExtra("from"))) {
                startActivity(new Intent(SampleLoginActivity.this, LoginActivity.class));
            } else {
                AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if (listener != null) {
                    listener.onFail();
                }
            }
            super.onBackPressed();

            if (this != null) {
                finish();
            }
        } else {
            SapiHelper.getInstance().cancelRequest();
            mIsLogining = false;
            mLoginCallBack = null;
            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
        }
    }

    /**
     * Sets dialog 221's text each time it is shown, so it follows isLogin as it is at that moment.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 221:
                ProgressDialog pd = (ProgressDialog) dialog;
                if (isLogin) {
                    pd.setMessage(Res.string(this, "sapi_logining"));

                } else {
                    pd.setMessage(Res.string(this, "sapi_reing"));
                }
                break;

            default:
                break;
        }

    }


    /**
     * Every result reaches the activity through this handler, so UI changes happen on the thread
     * that created it. Message 3 only closes dialog 221.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                    break;

                case MSG_LOGIN_CALL_BACK:
                    // arg1 carries the callback's normal flag and arg2 the result code; the object
                    // is the LoginResponse or other payload.
                    handleLoginCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                    break;

                case MSG_VERIFYCODE_CALL_BACK:
                    handleVerifyCodeCallBack(msg.arg2, msg.obj);
                    break;
                // The timeout only marks the attempt; the next fastReg poll stops the timer and
                // shows the error.
                case TIME_OUT:
                    timeup = true;
                    break;
                case MSG_ACCESS_TOKEN_SUCESS:
                    SampleLoginActivity.this.onCacheSuccess(msg.getData());
                    break;

                case MSG_ACCESS_TOKEN_FAIL:
                    SampleLoginActivity.this.onCacheFailed(msg.getData());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The activity is passed to LoginCallBack. onEvent forwards a reply only while this object is
     * still mLoginCallBack.
     */
    private class LoginResultCallBack extends LoginCallBack {
        private int normalFlag = 0;

        public LoginResultCallBack(Activity activity, boolean isNormal) {
            super(activity);
            this.normalFlag = isNormal ? 1 : 0;
        }
        @Override
        public void onEvent(int code, Object obj) {
            if (this == mLoginCallBack) {
                handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK, normalFlag, code, obj));
            }
        }

    }

    /**
     * Saves the history on a separate thread so onStop does not wait on file writes. The list is
     * read there after the activity may have moved on.
     */
    @Override
    protected void onStop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFileStore.saveUser(mHistroyUser, SampleLoginActivity.this);
            }
        }).start();
        super.onStop();
    }

    /**
     * Social results with RESULT_OK log the provider's statistic and close the screen. Request
     * code 1000 with sapi_resultcode 0 fetches the token asynchronously and feeds it to
     * loginSucced; any other outcome closes dialog 221.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QQ_SOCIAL_LOGIN && resultCode == Activity.RESULT_OK) {
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2611);
            }
            StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_qq_reg_success"));
            finish();
        }
        if (requestCode == REQUEST_SINA_SOCIAL_LOGIN && resultCode == Activity.RESULT_OK) {
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2613);
            }
            StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_sina_reg_success"));
            finish();
        }


        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                int errorCode = data.getIntExtra("sapi_resultcode", -100);
                if (errorCode == 0) {
                    BDAccountManager.getInstance().getAuthTokenAsync(
                            new ITokenCallback() {
                                @Override
                                public void onResult(String bduss) {
                                    loginSucced(bduss);
                                }
                            }, this);
                } else {
                    GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                    Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
            }
        }
    }

    /**
     * Opens KuaituiRegisterActivity with the starting extras forwarded, and closes this screen.
     */
    private void onClickUserNameLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2608);
        }

        StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_fasttui_reg_event"));
        Intent intent = new Intent(this, KuaituiRegisterActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();

    }
    /**
     * Starts SocialLoginAcitivity with the Sina Weibo type, and waits for its result under
     * REQUEST_SINA_SOCIAL_LOGIN.
     */
    private void onClickSinaSDKLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2612);
        }
        StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_sina_reg_event"));
        Intent intent = new Intent(this, SocialLoginAcitivity.class);
        intent.putExtra(KEY_SOCIAL_TYPE, SocialType.SINA_WEIBO.getType());
        startActivityForResult(intent, REQUEST_SINA_SOCIAL_LOGIN);

    }
    /**
     * Same flow as the Sina login, but with the QQ type and REQUEST_QQ_SOCIAL_LOGIN.
     */
    private void onClickQQSDKLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2610);
        }
        StatService.onEvent(this, "login_statistics", Res.getString(this, "ebpay_login_qq_reg_event"));
        Intent intent = new Intent(this, SocialLoginAcitivity.class);
        intent.putExtra(KEY_SOCIAL_TYPE, SocialType.QQ.getType());
        startActivityForResult(intent, REQUEST_QQ_SOCIAL_LOGIN);
    }

    /**
     * Posts the scroll so it runs after the current message, when measured heights are current.
     * For example, inner 1200 px and scroll 800 px scroll to y 400; an offset of 0 or less leaves
     * the position unchanged. The Handler needs a Looper on the calling thread.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
                if (offset > 0) {
                    scroll.scrollTo(0, offset);
                }
            }
        });
    }


    /**
     * The NEXT action from the account field collapses the history list and moves focus to the
     * password field. Returning true consumes every action, including ones this method ignores.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                if (mAccount.getId() == v.getId()) {
                    mHistroyArrow.setImageResource(Res.drawable(this, "ebpay_user_arror_down"));
                    isUp = false;
                    mListView.setVisibility(View.GONE);
                    mPass.requestFocus();
                }
                break;
        }
        return true;
    }

    /**
     * Rebuilds the history rows from mHistroyUser and tags each row and its del image with its
     * index. Thin dividers go between rows only, so three users give row, line, row, line, row. An
     * empty or null list hides both the list and the arrow.
     */
    private void initHistroyUserView() {
        mListView.removeAllViews();
        if (null != mHistroyUser) {
            if (mHistroyUser.size() == 0) {
                mListView.setVisibility(View.GONE);
                mHistroyArrow.setVisibility(View.GONE);
                return;
            }
            int index = 0;
            LayoutInflater inflater = LayoutInflater.from(this);
            // Dividers are 1 dp high, converted to pixels for this screen.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1.0F));
            for (HistroyUser user : mHistroyUser) {
                View mView = inflater.inflate(Res.layout(this, "ebpay_item_account"), null);
                mView.setTag(index);
                ((TextView) mView.findViewById(Res.id(this, "user"))).setText(user.user);
                ((ImageView) mView.findViewById(Res.id(this, "del"))).setTag(index);
                ((RelativeLayout)mView.findViewById(Res.id(this,"del_area"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the index from the del image's tag inside the tapped area. The
                        // bounds check skips an index that no longer fits the list.
                        if (mHistroyUser.size() > 0 && mHistroyUser.size()
                                > Integer.parseInt(view.findViewById(Res.id(SampleLoginActivity.this, "del")).getTag().toString())) {
                            // Integer.parseInt yields an int, so this removes by position, not by
                            // object. The rows are then rebuilt so every tag matches the new
                            // positions.
                            mHistroyUser.remove(Integer.parseInt(view.findViewById(Res.id(SampleLoginActivity.this, "del")).getTag().toString()));
                            initHistroyUserView();
                        }

                    }
                });
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a row copies its account into the field with the cursor at the
                        // end, then collapses the list.
                        int index = (Integer) v.getTag();
                        if (index < mHistroyUser.size()) {
                            HistroyUser user = mHistroyUser.get(index);
                            mAccount.setText(user.user);
                            mAccount.setSelection(user.user.length());
                        }
                        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                        isUp = false;
                        mListView.setVisibility(View.GONE);
                    }
                });
                View line = new View(this);
                line.setLayoutParams(params);
                line.setBackgroundResource(Res.drawable(this, "ebpay_histroy_line"));

                mListView.addView(mView);
                // A divider is added after every row except the last.
                if (mHistroyUser.size() > 0 && index < mHistroyUser.size() - 1) {

                    mListView.addView(line);
                }
                index++;

            }
        } else {
            mListView.setVisibility(View.GONE);
            mHistroyArrow.setVisibility(View.GONE);
        }
    }

    // SMS registration needs the SEND_SMS permission and a ready SIM with a mainland China IMSI (MCC 460)
    private boolean readSIMCard() {
        // Only SIM_STATE_READY returns true; each other state, including unknown, returns false,
        // as does an empty subscriber id.
        if(!checkPermission(Manifest.permission.SEND_SMS)){
            return false;
        }else{
            TelephonyManager telManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            String imsi = telManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi) && imsi.startsWith("460")) {
                switch (telManager.getSimState()) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        return false;
                    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                        return false;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        return false;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        return false;
                    case TelephonyManager.SIM_STATE_READY:
                        return true;
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        return false;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }

    }
}
