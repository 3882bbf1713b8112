/*
 * Card-number entry step for adding a card. The pay button, relabelled as next, unlocks once the
 * number without spaces reaches 15 characters, and a clear icon shows whenever the field holds
 * text. When the inherited pay flow calls isFormValid and doPay, the stripped number and the bind
 * checkbox go to BindFastFirstAgent. The agent replies through BindFastMessageHandler: card-length
 * errors show a toast, query outcomes become analytics events, and all other messages reach
 * BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pay.agent.BindFastFirstAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.DivisionEditText;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.StatService;

@SuppressLint("HandlerLeak")
public class BindFastFirstAcitvity extends AbstractPayActivity {
    // 卡号
    private DivisionEditText mCardNo;

    private CheckBox mNeedBindBard;

    private String mCardNoText;

    private ImageView mClear;

    /**
     * Minimum number of characters, spaces excluded, before the next button enables.
     */
    private static final int CHECK_SIZE = 15;

    private BindFastFirstAgent mAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(Res.layout(this, "ebpay_layout_bind_fast_first"));

        // The agent gets this screen's handler, so its replies arrive as messages handled below
        // rather than as direct calls.
        mAgent = new BindFastFirstAgent(this, getCallingPid(), new BindFastMessageHandler());

        initView();
        initEvent();
    }

    private void initView() {

        mCardNo = (DivisionEditText) findViewById(Res.id(BindFastFirstAcitvity.this, "ebpay_card_no_id"));
        mNeedBindBard = (CheckBox) findViewById(Res.id(BindFastFirstAcitvity.this, "ebpay_need_bind_card_id"));
        // Order details are hidden, and the inherited pay button is restyled as a next-step button
        // that starts disabled until the text watcher sees enough digits.
        mOrderInfoView.setVisibility(View.GONE);
        mClear = (ImageView) findViewById(Res.id(this, "clear"));
        mClear.setVisibility(View.GONE);

        mPayBtn.setBackgroundResource(Res.drawable(this, "ebpay_bt_wt_selector"));
        mPayBtn.setEnabled(false);
        mPayBtn.setText(Res.string(this, "ebpay_pay_next"));
        mPayBtn.setTextColor(Res.color(this, "ebpay_black"));
    }

    private void initEvent() {
        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCardNo.setText("");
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
                // Spaces inserted by the dividing field are removed before counting. "6222 0000
                // 0000 000" counts as 15 and enables the button, while 14 digits keep it disabled.
                String cardno = edit.toString().replace(" ", "").trim();
                if (!TextUtils.isEmpty(cardno) && cardno.length() >= CHECK_SIZE) {
                    mPayBtn.setEnabled(true);
                } else {
                    mPayBtn.setEnabled(false);
                }

                if (TextUtils.isEmpty(cardno)) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus recomputes the icon, here from the raw text; losing focus
                // leaves the icon as it was.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mCardNo.getText().toString())) {
                        mClear.setVisibility(View.GONE);
                    } else {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        switch (id) {
        // loading
        case 1: {
            LoadingDialog loadingDialog = (LoadingDialog) dialog;
            loadingDialog.setMessage(Res.getString(BindFastFirstAcitvity.this, "ebpay_starting"));
        }
            break;

        case 13: {
            PromptDialog promptDialog = (PromptDialog) dialog;
            // Shows mDialogMsg with a single confirm button that only dismisses; other ids go to
            // the parent.
            promptDialog.setMessage(mDialogMsg);
            promptDialog.setPositiveBtn(Res.string(this, "ebpay_confirm"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BindFastFirstAcitvity.this, id);
                }
            });
        }
            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected boolean isFormValid() {
        // Saves the stripped number in mCardNoText, then lets the agent judge it together with the
        // bind checkbox.
        mCardNoText = mCardNo.getText().toString().replace(" ", "").trim();
        return mAgent.isFormValid(mCardNoText, mNeedBindBard.isChecked());
    }

    @Override
    protected void doPay() {
        // Shows the loading dialog before handing off to the agent.
        GlobalUtil.safeShowDialog(this, 1);

        mAgent.doPay();
    }

    private class BindFastMessageHandler extends BaseHandler {

        @Override
        public void handleMessage(Message msg) {
            // Code 32 with arg1 0 reports a bad card length: the user gets a toast and focus
            // returns to the number field. Other arg1 values are ignored.
            if (msg.what == 32) {
                if (msg.arg1 == 0) {
                    Toast.makeText(
                        BindFastFirstAcitvity.this,
                        BindFastFirstAcitvity.this.getString(Res.string(BindFastFirstAcitvity.this, "ebpay_error_card_len")),
                        Toast.LENGTH_SHORT).show();
                    mCardNo.requestFocus();
                }
            } else if (msg.what == 12288) {

                // Code 12288 only records an analytics event: success when arg1 is 1, failure
                // otherwise.
                if (msg.arg1 == 1) {
                    StatService.onEvent(
                        BindFastFirstAcitvity.this,
                        "bankCardQuery",
                        com.baidu.android.pay.res.Res.getString(BindFastFirstAcitvity.this,
                            "ebpay_bank_card_query_ok"));
                } else {

                    StatService.onEvent(
                        BindFastFirstAcitvity.this,
                        "bankCardQuery",
                        com.baidu.android.pay.res.Res.getString(BindFastFirstAcitvity.this,
                            "ebpay_bank_card_query_fail"));
                }
            } else {

                // Codes not owned here, such as dialog show and dismiss, fall to BaseHandler.
                super.handleMessage(msg);
            }
        }
    }
}
