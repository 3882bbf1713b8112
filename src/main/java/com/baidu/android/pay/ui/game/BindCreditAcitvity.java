/*
 * Collects a credit card's number, expiry, CVV, holder name, ID number, mobile number and SMS
 * code, then binds the card and pays in one request through the inherited mDopayReq. initView
 * finds the widgets and prefills name and ID from mPayContent. initEvent wires listeners so nearly
 * every edit or checkbox change reruns checkNext, which keeps mPayBtn in step with the form.
 * Requesting an SMS code goes through getMessageCode, which validates each field before calling
 * the inherited overload, and the sendSms callbacks drive the label of the get-code view.
 * isFormValid checks formats with CheckUtils and reports the first failure, and doPay builds the
 * request from the field texts.
 */
package com.baidu.android.pay.ui.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.SupportedCreditsActivity;
import com.baidu.android.pay.ui.WebViewActivity;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.SafeEditText;

/**
 * Also acts as the shared TextWatcher for fields that need no clear icon, so their edits only
 * refresh the pay button.
 */
public class BindCreditAcitvity extends AbstractPayActivity implements
        TextWatcher {

    /**
     * Tapping it requests an SMS code; while a send is in progress its text is replaced through
     * changeSmsText and it stays disabled until sendSmsEnd.
     */
    private TextView mGetVcode;

    private EditText mMessageNcode;

    private EditText mCardNo;

    /**
     * Clear icon for the card-number field, shown only while that field holds something other than
     * spaces.
     */
    private ImageView mClear;

    private ImageView mPhoneClear;

    private EditText mDate;

    private SafeEditText mCvv2;

    private EditText mMobilePhone;

    /**
     * Card number with all spaces removed, as sent by doPay.
     */
    private String mCardNoText;

    private TextView mPortocolText;

    private View showCredits;

    private CheckBox mProtocol;

    private EditText mTrueName;

    private EditText mIdCard;

    private ImageView mIdCardClear;

    /**
     * The steps run in a fixed order: the layout must be added before initView can find its views,
     * and initEvent needs those views. checkNext runs last because initView may prefill name and
     * ID before any watcher is attached, so no watcher has yet set the button state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);

        addContentView(Res.layout(this, "ebpay_layout_bind_credit"));

        initView();
        initEvent();
        checkNext();
    }

    private void initData(Bundle savedInstanceState) {
    }

    private void initView() {
        // The inherited order summary view is hidden on this screen.
        mOrderInfoView.setVisibility(View.GONE);
        showCredits = findViewById(Res.id(this, "show_all_credit"));
        mCardNo = (EditText) findViewById(Res.id(this, "ebpay_card_no_id"));
        // Every later read of this field strips spaces, so the number is used without any
        // separators the field shows.
        bankCardNumAddSpace(mCardNo);

        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        mClear.setVisibility(View.GONE);

        mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_clear"));
        mPhoneClear.setVisibility(View.GONE);

        mDate = (EditText) findViewById(Res.id(this, "valid_data"));

        mCvv2 = (SafeEditText) findViewById(Res.id(this, "ebpay_cvv2_id"));

        mMobilePhone = (EditText) findViewById(Res
                .id(this, "ebpay_mobile_phone_id"));

        mProtocol = (CheckBox) findViewById(Res.id(this, "ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this,
                "ebpay_protocol_text"));

        mGetVcode = (TextView) findViewById(Res.id(this, "ebpay_get_vcode_id"));

        mMessageNcode = (EditText) findViewById(Res.id(this,
                "ebpay_message_vcode_id"));

        mIdCardClear = (ImageView) findViewById(Res.id(this, "id_card_clear"));
        mIdCardClear.setVisibility(View.GONE);

        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));

        // Prefilling happens before initEvent adds watchers, so these setText calls trigger
        // neither checkNext nor the clear-icon logic.
        if (!TextUtils.isEmpty(mPayContent.user.true_name)) {
            mTrueName.setText(mPayContent.user.true_name);
        }
        // The ID is prefilled only when certificate_type is 1 and a code exists. Its clear icon is
        // shown by hand because the watcher that would normally show it is not attached yet.
        if (mPayContent.user.certificate_type == 1
                && !TextUtils.isEmpty(mPayContent.user.certificate_code)) {
            mIdCard.setText(mPayContent.user.certificate_code);
            mIdCardClear.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        showCredits.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCreditAcitvity.this,
                        SupportedCreditsActivity.class);
                startActivity(intent);
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCardNo.setText("");
            }
        });

        mIdCardClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIdCard.setText("");
            }
        });
        // The watchers on card number, phone and ID each rerun checkNext and show the clear icon
        // only when the text, minus spaces, is non-empty; for example "  " hides it.
        mCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Icon visibility is recomputed each time focus arrives, from the raw text, so a field
        // that holds only spaces still shows the icon here.
        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils
                            .isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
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

        // The SMS code, CVV, date and true-name fields share this activity's own watcher, which only
        // re-runs checkNext.
        mMessageNcode.addTextChangedListener(this);

        // In landscape, request the SMS code as soon as the code field gains
        // focus, provided the card details already look valid.
        mMessageNcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    String phone = mMobilePhone.getText().toString().trim();
                    if (!CheckUtils.isMobileAvailable(phone)) {
                        return;
                    }
                    String tmpcardno = mCardNo.getText().toString()
                            .replace(" ", "").trim();
                    // Each failed check returns silently, with no toast, unlike getMessageCode, so
                    // focusing the field never shows an error.
                    if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
                        return;
                    }
                    if (!CheckUtils.isBandCardEndAvailable(mCvv2.getText()
                            .toString())) {
                        return;
                    }
                    String time = mDate.getText().toString();
                    if (TextUtils.isEmpty(time)) {
                        return;
                    }
                    // Only a four-character expiry, such as "1129", counts as filled in here.
                    if (time.length() != 4) {
                        return;
                    }
                    getMessageCode();
                }
            }
        });

        mCvv2.addTextChangedListener(this);
        mDate.addTextChangedListener(this);

        mMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().replace(" ", "").trim();
                checkNext();
                if (TextUtils.isEmpty(str)) {
                    mPhoneClear.setVisibility(View.GONE);
                } else {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mPhoneClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMobilePhone.setText("");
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

        // Ticking or unticking the agreement box changes whether the pay button can be enabled.
        mProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                checkNext();
            }
        });

        mPortocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCreditAcitvity.this,
                        WebViewActivity.class);
                startActivity(intent);
            }
        });

        mTrueName.addTextChangedListener(this);
        // mTrueName uses the shared watcher, while the ID field needs its own so it can also
        // toggle mIdCardClear.
        mIdCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().replace(" ", "").trim();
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

    }

    /**
     * Only emptiness is tested here, not format: the button is enabled only when card number,
     * expiry, CVV, phone, SMS code, name and ID are all non-empty and the agreement box is
     * checked. The first empty input disables it and returns. Only the card number has spaces
     * stripped, so a phone of " " counts as filled. Format checks wait for isFormValid.
     */
    private void checkNext() {
        String tmp = mCardNo.getText().toString().replace(" ", "").trim();
        if (TextUtils.isEmpty(tmp)) {
            mPayBtn.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(mDate.getText().toString())) {
            mPayBtn.setEnabled(false);
            return;
        }
        tmp = mCvv2.getText().toString();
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

        if (!mProtocol.isChecked()) {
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

        mPayBtn.setEnabled(true);
    }

    /**
     * Checks run in a fixed order: card, expiry, CVV, name, ID, phone, SMS code. The first failure
     * shows a toast and returns false. Most failures also move focus to the offending field, but
     * expiry failures leave focus where it is.
     */
    @Override
    protected boolean isFormValid() {
        // mCardNoText is set only here, and doPay reads it. Payment therefore depends on
        // isFormValid having run first.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        if (!CheckUtils.isBandCardAvailable(mCardNoText)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_card_len")),
                    Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return false;
        }

        String time = mDate.getText().toString();
        if (TextUtils.isEmpty(time)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_date")),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Exactly four characters are required because doPay splits the text at positions 2 and 4.
        if (time.length() != 4) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_format_date")),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_cvv")),
                    Toast.LENGTH_SHORT).show();
            mCvv2.requestFocus();
            return false;
        }

        if (!CheckUtils
                .isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_name")),
                    Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return false;
        }
        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_id")),
                    Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return false;
        }

        if (!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_phone")),
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return false;
        }
        if (!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_cer")),
                    Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The four-character expiry is read as month then year and sent as year then month: "1129"
     * gives month "11", year "29" and is passed as "2911". The card number comes from mCardNoText,
     * not the field, and the ID is upper-cased before sending.
     */
    @Override
    protected void doPay() {
        String time = mDate.getText().toString();
        String month = time.substring(0, 2);
        String year = time.substring(2, 4);

        String id = mIdCard.getText().toString();
        String name = mTrueName.getText().toString();

        String smsCode = mMessageNcode.getText().toString();

        String cvv = "";
        cvv = mCvv2.getText().toString();

        mDopayReq.creditBindAndPay(mTotalAmount, mOrder, mCardNoText, year
                + month, cvv, mMobilePhone.getText().toString(), "1",
                id.toUpperCase(), name, smsCode, mDopayHandler);
    }

    /**
     * canSend is checked first, so nothing is validated or shown while it refuses. Each input is
     * then tested for emptiness and then for format, in the order phone, card, CVV, expiry, name,
     * ID. The first failure shows a field-specific toast, focuses that field and returns. The SMS
     * code itself is not required here.
     */
    private void getMessageCode() {
        if (!canSend()) {
            return;
        }
        String phone = mMobilePhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_phone_null")),
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }
        if (!CheckUtils.isMobileAvailable(phone)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_phone")),
                    Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }
        String tmpcardno = mCardNo.getText().toString().replace(" ", "")
                .trim();
        if (TextUtils.isEmpty(tmpcardno)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_card_null")),
                    Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return;
        }
        if (!CheckUtils.isBandCardAvailable(tmpcardno)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_card_len")),
                    Toast.LENGTH_SHORT).show();
            mCardNo.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mCvv2.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_cvv_null")),
                    Toast.LENGTH_SHORT).show();
            mCvv2.requestFocus();
            return;
        }

        if (!CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_cvv")),
                    Toast.LENGTH_SHORT).show();
            mCvv2.requestFocus();
            return;
        }

        String time = mDate.getText().toString();
        if (TextUtils.isEmpty(time)) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_date")),
                    Toast.LENGTH_SHORT).show();
            mDate.requestFocus();
            return;
        }
        if (time.length() != 4) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_format_date")),
                    Toast.LENGTH_SHORT).show();
            mDate.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mTrueName.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_name_null")),
                    Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return;
        }

        if (!CheckUtils
                .isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_name")),
                    Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mIdCard.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_id_null")),
                    Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return;
        }

        if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(this,
                    getString(Res.string(this, "ebpay_error_id")),
                    Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return;
        }

        // The ID is upper-cased here just as in doPay, so the code request and the payment carry
        // the same ID string. The card number is sent with spaces removed.
        getMessageCode(phone, tmpcardno, mTrueName.getText().toString(),
                mIdCard.getText().toString().toUpperCase(), 1, false, mOrder,
                PayUtil.getInstance().getSpNo(), mTotalAmount);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by the SMS code, CVV, expiry and name fields; every edit re-evaluates the pay button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkNext();
    }

    /**
     * Only the superclass state is saved; no form field is stored separately here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Disables the get-code view so it cannot be tapped again during a send, and moves focus to
     * the code field for entry.
     */
    @Override
    public void sendSmsStart() {
        mGetVcode.setEnabled(false);
        mMessageNcode.requestFocus();
    }

    /**
     * Replaces the get-code label with whatever text is passed, such as a countdown.
     */
    @Override
    public void changeSmsText(String str) {
        mGetVcode.setText(str);
    }

    /**
     * The default label is restored and the view re-enabled whatever the values of succeed and
     * timeout.
     */
    @Override
    public void sendSmsEnd(boolean succeed, boolean timeout) {
        mGetVcode.setText(Res.getString(this, "ebpay_get_sms_code"));
        mGetVcode.setEnabled(true);
    }

    /**
     * Clearing the code field fires the shared watcher, so checkNext disables the pay button until
     * a new code is typed; the superclass handling runs after that.
     */
    @Override
    protected void verifySmsError(String msg) {
        mMessageNcode.setText("");
        mMessageNcode.requestFocus();
        super.verifySmsError(msg);
    }
}
