/*
 * Runs a payment screen that displays mCanAmount, optionally guarded by a pay password, and sends
 * the request through SurplusPayAgent. onCreate builds the agent, stops early if the pay content
 * is invalid, then lays out the views and sets the button states through checkRepair and
 * checkNext. Until the stored preference says the password is repaired, only a repair button is
 * shown, which opens FillSecurePWD and rechecks both states on return. Agent replies on
 * PayResultHandler either start a follow-up pay activity or fill mDialogMsg and show prompt dialog
 * 3, whose buttons clear the password or retry doPay.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.agent.SurplusPayAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.android.pay.view.SafeKeyboard;

public class SurplusPayActivity extends AbstractPayActivity {

    private SurplusPayAgent mAgent;
    private TextView mSurplusView;
    private View mPassArea;
    private SafeEditText mPayPassView;
    private Button mRepairView;
    private boolean isOpenFill = false;

    /**
     * True when the user's no_password_pay_status is 1; then the password area is hidden and the
     * pay button is enabled without input.
     */
    private boolean mNoPasswordStatus = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgent = new SurplusPayAgent(this, getCallingPid(),
                new PayResultHandler());
        // When the agent rejects mPayContent no content view is added, so the later steps, which
        // look up views in that layout, are skipped.
        if (!mAgent.isDataValid(mPayContent)) {
            return;
        }
        addContentView(Res.layout(this, "ebpay_layout_surplus_pay"));
        initData(savedInstanceState);
        initView();
        initEvent();
        checkRepair();
        checkNext();
    }

    private void initData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // isOpenFill is stored under "is_firstOpen" in onSaveInstanceState and read back here.
            isOpenFill = savedInstanceState.getBoolean("is_firstOpen");
        }
        
        mNoPasswordStatus = (mPayContent.user.no_password_pay_status == 1);
    }

    public void initView() {
        mSurplusView = (TextView) findViewById(Res.id(this, "tv_surplus"));
        mPassArea = findViewById(Res.id(this, "pass_area"));
        mRepairView = (Button) findViewById(Res.id(this, "tv_repair"));
        mPayPassView = (SafeEditText) findViewById(Res.id(this,
                "et_pay_pass"));
        mSurplusView.setText(String.format(
                getString(Res.string(this, "ebpay_price")),
                transformationPrice(mCanAmount)));
        setPayBtnEnabled(false);
        // The same setmType arguments are applied again after a configuration change, so the field
        // keeps its settings with the new keyboard.
        mPayPassView.setKeyboard(mCustomKeyboard);
        mPayPassView.setmType(1, 20);
        mDialogMsg = Res.getString(this, "ebpay_checked_repaired");
    }

    public void initEvent() {
        mRepairView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = getIntent().getExtras();
                // Request code 40965 ties the result to onActivityResult, which rechecks the
                // repair state and the pay button.
                startActivityForResultWithExtras(data, FillSecurePWD.class,
                        40965);

            }
        });
        mPayPassView.addTextChangedListener(new TextWatcher() {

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
                // Rechecked after every edit so the pay button follows the current password.
                checkNext();
            }
        });
    }

    /**
     * A repaired password shows the pay button, plus the password area unless no-password pay is
     * on; otherwise the password area and pay button are hidden and only the repair button is
     * left.
     */
    private void checkRepair() {
        //是否修复支付密码
        if (PreferencesManager.getPreferencesManager(this).isRepaired()) {
            mPayBtn.setVisibility(View.VISIBLE);
            mRepairView.setVisibility(View.GONE);
            //非安全支付隐藏支付密码输入框
            if (mNoPasswordStatus) {
                mPassArea.setVisibility(View.GONE);
            } else {
                mPassArea.setVisibility(View.VISIBLE);
            }
        } else {
            mPassArea.setVisibility(View.GONE);
            mPayBtn.setVisibility(View.GONE);
            mRepairView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * checkNext requires a length above this, so at least 6 characters: 5 keeps the button
     * disabled, while 6 passes on to CheckUtils.
     */
    private static final int MIN_PASS_LENGTH = 5;

    private void checkNext() {
        //需填支付密码
        if (!mNoPasswordStatus) {
            // 可点击下一步,否则不可
            if (mPayPassView.getText().length() > MIN_PASS_LENGTH
                    && CheckUtils.isPayPasswordAvailable(mPayPassView.getText()
                            .toString())) {
                setPayBtnEnabled(true);
            } else {
                setPayBtnEnabled(false);
            }
        } else {
            setPayBtnEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The typed password is cleared before saving, so it is not kept across recreation.
        mPayPassView.clear();
        outState.putBoolean("is_firstOpen", isOpenFill);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new SafeKeyboard is bound for the new configuration; if it reports itself visible it
        // is shown for the field again, and the password is cleared either way.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        mPayPassView.setKeyboard(mCustomKeyboard);
        mPayPassView.setmType(1, 20);
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.showCustomKeyboard(mPayPassView);
        }
        mPayPassView.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40965) {
            if (resultCode == RESULT_OK) {
                showToast(Res.string(this, "ebpay_pwd_repaired"));
            }
            checkRepair();
            checkNext();
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    protected boolean isFormValid() {
        return true;
    }

    @Override
    protected void doPay() {
        // Dialog 1 is shown before the request is sent.
        GlobalUtil.safeShowDialog(this, 1);
        mAgent.doPay(mPayContent, "", false, mNoPasswordStatus);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 3:
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(mDialogMsg);
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(
                                    SurplusPayActivity.this,
                                    3);
                        }
                    });
            // When the agent flags a password error the positive button is labelled
            // ebpay_reget_code and clears the field; otherwise it is labelled ebpay_retry and
            // calls doPay again.
            prompt.setPositiveBtn(
                    mAgent.isPassError ? Res.string(this,
                            "ebpay_reget_code") : Res.string(this,
                            "ebpay_retry"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(
                                    SurplusPayActivity.this,
                                    3);
                            // 支付密码错误时清空输入,否则重试支付
                            if (mAgent.isPassError) {
                                mPayPassView.clear();
                            } else {
                                doPay();
                            }
                        }
                    });
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    /**
     * Each call returns a new PayResultHandler bound to this activity.
     */
    public Handler getHandler() {
        return new PayResultHandler();
    }

    @SuppressLint("HandlerLeak")
    private class PayResultHandler extends BaseActivity.BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 5 opens the activity chosen by getPayClass(arg1), with arg2 as request code
            // and msg.obj as extras, falling back to this activity's intent extras when obj is
            // null.
            case 5:
                Bundle data = (Bundle) msg.obj;
                if (data == null) {
                    data = getIntent().getExtras();
                }
                startActivityForResultWithExtras(data, getPayClass(msg.arg1),
                        msg.arg2);
                break;
            case 20:
                // Only arg1 3 is handled; an empty text or an arg2 below -1, for example -2, is
                // replaced by ebpay_pay_fail, and dialog 3 then shows mDialogMsg through
                // onPrepareDialog.
                if (msg.arg1 == 3) {
                    String msgStr = (String) msg.obj;
                    if ((TextUtils.isEmpty((String) msg.obj)) || msg.arg2 < -1) {
                        msgStr = getString(Res
                                .string(SurplusPayActivity.this, "ebpay_pay_fail"));
                    }
                    mDialogMsg = msgStr;
                    GlobalUtil.safeShowDialog(SurplusPayActivity.this,
                            msg.arg1);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

}
