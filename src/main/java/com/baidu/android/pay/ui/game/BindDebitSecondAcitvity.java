/*
 * Collects a debit card number, real name, ID card number, mobile phone, SMS code and agreement
 * tick so the card can be bound and paid with in one request. onCreate builds the views, then
 * wires listeners so that each edit or agreement toggle calls checkNext, which enables the
 * inherited pay button only when every field is non-empty and the box is ticked. Tapping the
 * get-code text, or focusing the code field in landscape, runs getMessageCode, which validates the
 * fields and hands them to the inherited SMS request. The SMS callbacks lock and restore that
 * text. isFormValid then validates strictly and stores the space-free card number in mCardNoText,
 * which doPay sends with the other fields to depositBindAndPay.
 */
package com.baidu.android.pay.ui.game;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.WebViewActivity;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PayUtil;

/**
 * 绑定借记卡第二页面
 */
public class BindDebitSecondAcitvity extends AbstractPayActivity implements TextWatcher {

    /**
     * 卡号
     */
    private EditText mCardNo;
    /**
     * 卡号清除按钮
     */
    private ImageView mClear;

    /**
     * 手机号清除按钮
     */
    private ImageView mPhoneClear;

    /**
     * 身份证清除按钮
     */
    private ImageView mIdCardClear;

    /**
     * 姓名
     */
    private EditText mTrueName;

    /**
     * 身份证
     */
    private EditText mIdCard;

    /**
     * 手机号
     */
    private EditText mMobilePhone;

    /**
     * 获取验证码按钮
     */
    private TextView mGetVcode;

    /**
     * 手机验证码
     */
    private EditText mMessageNcode;

    /**
     * 协议选框
     */
    private CheckBox mProtocol;

    /**
     * 协议文字
     */
    private TextView mPortocolText;

    /**
     * 去空格的卡号
     */
    private String mCardNoText;

    /**
     * Setup steps run in a fixed order. The layout must be added before any findViewById call.
     * initView must fill the fields before initEvent attaches listeners that use them. checkNext
     * runs last because text placed during initView fires no watcher yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first; fields such as mPayContent, mPayBtn and mOrderInfoView used
        // below belong to it.
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);

        addContentView(Res.layout(this, "ebpay_layout_bind_debit_second"));

        initTextTipWidth();
        initView();
        initEvent();
        checkNext();
        checkSmsSend();
    }

    private void initData(Bundle savedInstanceState) {

    }

    /**
     * 字体放大时按标签文字调整各提示宽度
     */
    private void initTextTipWidth() {
        // Widens the five label views only when the system font scale is above 1, so labels keep
        // one shared width under larger text.
        ContentResolver cv = getContentResolver();
        String scale = android.provider.Settings.System.getString(cv, Settings.System.FONT_SCALE);
        // An empty setting leaves the layout widths as they are.
        if (TextUtils.isEmpty(scale)) {
            return;
        }
        float scaleF = 0;
        // A value that is not a number, such as "abc", also leaves the widths untouched.
        try {
            scaleF = Float.parseFloat(scale);
        } catch (Exception e) {
            return;
        }
        // Example: "1.0" returns here, while "1.3" goes on to resize the labels.
        if (scaleF <= 1) {
            return;
        }

        TextView view = (TextView) findViewById(Res.id(this, "ebpay_true_name_tip"));
        // The width comes from the name label's text, measured with the name tip's paint, plus a
        // 10dp margin. That one value is then applied to all five tips so their edges line up.
        int width = (int) (view.getPaint().measureText(Res.getString(this, "ebpay_true_name")) + Res.getDimension(
                this, "ebpay_dimen_10dp"));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);

        view = (TextView) findViewById(Res.id(this, "ebpay_card_no_tip"));
        params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);

        view = (TextView) findViewById(Res.id(this, "ebpay_id_card_tip"));
        params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);

        view = (TextView) findViewById(Res.id(this, "ebpay_phone_number_tip"));
        params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);

        view = (TextView) findViewById(Res.id(this, "ebpay_vcode_tip"));
        params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    private void initView() {
        // The order summary from the base class is hidden on this page.
        mOrderInfoView.setVisibility(View.GONE);

        mCardNo = (EditText) findViewById(Res.id(this, "ebpay_card_no_id"));
        // Card-number spacing is handled by an inherited helper, which is why every read of this
        // field strips spaces before use.
        bankCardNumAddSpace(mCardNo);
        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        // All three clear buttons start hidden. The text watchers in initEvent show them once
        // their field has content.
        mClear.setVisibility(View.GONE);
        
        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_clear"));
        mPhoneClear.setVisibility(View.GONE);
        
        mIdCardClear = (ImageView) findViewById(Res.id(this, "id_card_clear"));
        mIdCardClear.setVisibility(View.GONE);

        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));

        mMobilePhone = (EditText) findViewById(Res.id(this, "ebpay_mobile_phone_id"));

        mGetVcode = (TextView) findViewById(Res.id(this, "ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(Res.id(this, "ebpay_message_vcode_id"));

        mProtocol = (CheckBox) findViewById(Res.id(this, "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this, "ebpay_protocol_text"));
        
        // Known user details from the pay content prefill the form. Either the content or its user
        // may be null, and then nothing is prefilled.
        if (mPayContent!=null&&mPayContent.user!=null) {
            if (!TextUtils.isEmpty(mPayContent.user.true_name)) {
                mTrueName.setText(mPayContent.user.true_name);
            }
            
            // The ID number is copied only when certificate_type equals 1 and a code is present.
            if (mPayContent.user.certificate_type==1&&!TextUtils.isEmpty(mPayContent.user.certificate_code)) {
                mIdCard.setText(mPayContent.user.certificate_code);
                // setText here fires no watcher, because listeners are attached later in
                // initEvent. The clear button is therefore shown by hand.
                mIdCardClear.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initEvent() {
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the card watcher, which hides this button and re-runs
                // checkNext.
                mCardNo.setText("");
            }

        });
        
        mPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobilePhone.setText("");
            }

        });
        
        mIdCardClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdCard.setText("");
            }

        });
        
        mCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Spaces are removed before the empty test, so text made only of spaces keeps the
                // clear button hidden. checkNext runs on every change so the pay button follows
                // the field.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // The check runs only when focus is gained, so losing focus leaves the clear button as it
        // was. This test uses the raw text, so a lone space still shows the button.
        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The name field uses this activity as its watcher. Its afterTextChanged only calls
        // checkNext, and the name field has no clear button.
        mTrueName.addTextChangedListener(this);

        mIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Same pattern as the card watcher, but for the ID field and its clear button.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mIdCardClear.setVisibility(View.GONE);
                } else {
                    mIdCardClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(mIdCard.getText().toString())) {
                        mIdCardClear.setVisibility(View.GONE);
                    } else {
                        mIdCardClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Same pattern for the phone field. The stripped text decides only the clear
                // button's visibility.
                String str = edit.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mPhoneClear.setVisibility(View.GONE);
                } else {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mMobilePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(mMobilePhone.getText().toString())) {
                        mPhoneClear.setVisibility(View.GONE);
                    } else {
                        mPhoneClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mGetVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageCode();
            }

        });

        // The code field also uses this activity as its watcher, so typing a code re-evaluates the
        // pay button.
        mMessageNcode.addTextChangedListener(this);
        mMessageNcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // In landscape, focusing the code field requests a code on its own. Nothing
                    // happens in portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // These checks show no toast. They move focus to the first bad field, in
                        // the order phone, card, name, ID, and then return.
                        if(!canSend())return;
                        String phone = mMobilePhone.getText().toString().trim();
                        
                        if (!CheckUtils.isMobileAvailable(phone)) {
                            mMobilePhone.requestFocus();
                            return;
                        }
                        
                        String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
                        if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
                            mCardNo.requestFocus();
                            return;
                        }

                        if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
                            mTrueName.requestFocus();
                            return;
                        }

                        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
                            mIdCard.requestFocus();
                            return;
                        }
                        // All four fields passed, so getMessageCode runs. It checks them again,
                        // this time with error toasts.
                        getMessageCode();
                    }
                }
            }
        });

        mProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or unticking the agreement changes whether the pay button may be
                // enabled.
                checkNext();
            }
        });

        mPortocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement text opens WebViewActivity with no extras added.
                startActivity(new Intent(BindDebitSecondAcitvity.this, WebViewActivity.class));
            }
        });
    }

    /**
     * 检查是否可以下一步
     */
    private void checkNext() {
        // Only presence is tested here; isFormValid does the format checks later. Only the card
        // number has spaces stripped. Example: "6222 " becomes "6222" and counts as filled, but a
        // name of " " also counts as filled.
        String tmp = mCardNo.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }

        tmp = mTrueName.getText().toString();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }

        tmp = mIdCard.getText().toString();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }

        tmp = mMobilePhone.getText().toString();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }
        
        tmp = mMessageNcode.getText().toString();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }

        // Reached only when all five fields are non-empty, so the tick is the last condition.
        if (!mProtocol.isChecked()) {
            mPayBtn.setEnabled(false);
            return;
        }

        mPayBtn.setEnabled(true);
    }

    @Override
    protected boolean isFormValid() {
        // mCardNoText is assigned only here and doPay reads it, so this must succeed before doPay
        // runs. Otherwise the card number sent would be null.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        // Checks run in the order card, name, ID, SMS code, phone. The first failure shows its
        // toast, focuses its field and returns false.
        if (!CheckUtils.isBandCardAvailable(mCardNoText)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return false;
        }

        if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return false;
        }

        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return false;
        }

        if (!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_cer")), Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
            return false;
        }

        if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void doPay() {
        // With no order string, the request is never sent.
        if (TextUtils.isEmpty(mOrder)) {
            // 未做处理
            Toast.makeText(this, "订单为空的情况还没处理", Toast.LENGTH_SHORT).show();
            return;
        }

        String id = mIdCard.getText().toString();
        String name = mTrueName.getText().toString();
        String phone = mMobilePhone.getText().toString();
        String smsCode = mMessageNcode.getText().toString();
        
        // The ID is sent upper-cased and the card number without spaces. The other values go
        // exactly as typed, along with the constant "1" and the inherited handler that receives
        // the result.
        mDopayReq.depositBindAndPay(mTotalAmount, mOrder, mCardNoText, id.toUpperCase(), name, phone,
                smsCode, "1", mDopayHandler);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Shared watcher for the name and code fields. It only recomputes the pay button state.
        checkNext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * 获取手机验证码
     */
    private void getMessageCode() {
        // Returns at once when the inherited canSend check refuses. Then each field is checked for
        // emptiness first and format second, so the toast says which problem applies. The order is
        // card, name, ID, phone, and the first failure focuses its field.
        if(!canSend())return;
        String tmpcardno = mCardNo.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(tmpcardno)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_null")), Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return;
        }
        if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_card_len")), Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mTrueName.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_name_null")), Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return;
        }
        if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_name")), Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mIdCard.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_id_null")), Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return;
        }
        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_id")), Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return;
        }

        // The phone is trimmed here before checking and sending, unlike the value doPay reads.
        String phone = mMobilePhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone_null")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }
        if (!CheckUtils.isMobileAvailable(phone)) {
            Toast.makeText(this, getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }

        // Passes the stripped card number, the upper-cased ID and the trimmed phone, together with
        // the constants 2 and false, the order, the sp number from the PayUtil singleton and the
        // total amount, to the inherited request.
        getMessageCode(phone, tmpcardno, mTrueName.getText().toString(), mIdCard.getText().toString().toUpperCase(), 2,
                false, mOrder, PayUtil.getInstance().getSpNo(), mTotalAmount);
    }

    @Override
    public void sendSmsStart() {
        // Disabling the get-code text blocks repeat requests while a send is running. Focus moves
        // to the code field so the user can type as soon as the code arrives.
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
    }

    @Override
    public void changeSmsText(String str) {
        // The text shown on the get-code view while sending comes entirely from the caller.
        mGetVcode.setText(str);
    }

    @Override
    public void sendSmsEnd(boolean succeed, boolean timeout) {
        // The label and enabled state are restored whatever the succeed and timeout flags say.
        mGetVcode.setText(Res.getString(this, "ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }

    @Override
    protected void verifySmsError(String msg) {
        // Clearing the field fires its watcher, so checkNext disables the pay button before the
        // base class handles the error message.
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        super.verifySmsError(msg);
    }
}
