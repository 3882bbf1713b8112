/*
 * Launch screen for a payment request that plays a frame animation while a WelcomeAgent drives the
 * payment. The agent is bound to the calling process id and to PayResultHandler, which receives
 * outcome messages, sets the inherited mDialogMsg and shows dialog 3. That dialog's buttons either
 * retry through getDirectPay or end the payment through finishPay. Dialog 15 asks the user to log
 * in or cancel. The agent's mFlag survives state saving under "is_login_page" and is cleared
 * whenever a result returns from another activity.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.IRemoteServiceCallback;
import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.agent.WelcomeAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.PromptDialog;

/**
 * 支付启动页，通过对话框提示用户当前状态<br>
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

    private WelcomeAgent mAgent;

    private ImageView mAnimImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_activity_welcome"));
        
        // The agent must exist before setData and setupData; the extras are handed over first so
        // setupData can use them.
        mAgent = new WelcomeAgent(this, this.getCallingPid(), new PayResultHandler());
        mAgent.setData(this.getIntent().getExtras());
        
        // 如果调用方要求隐藏加载界面，则隐藏动画界面
        IRemoteServiceCallback callBack = EbpayRemotePayer.getCallback(this.getCallingPid());
        try {
            // isHideLoadingDialog is a call into the caller's callback and can throw; any
            // exception ends the payment with result value 2.
            if (callBack != null && callBack.isHideLoadingDialog()) {
                this.findViewById(Res.id(this, "welcome_page")).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // 出错时结束支付
            mAgent.finishPay(2, BaseAgent.generatePayResult(2, null));
        }
        
        // mFlag is restored before setupData runs so setup sees the flag from the previous
        // instance.
        if (savedInstanceState != null) {
            mAgent.mFlag = savedInstanceState.getBoolean("is_login_page");
        }
        
        mAgent.setupData();
        // Looked up after setupData; onWindowFocusChanged relies on it being set, since focus
        // changes arrive after onCreate.
        mAnimImg = (ImageView) findViewById(Res.id(this, "anim_img"));
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 3: {
                PromptDialog promptDialog = (PromptDialog) dialog;
                // mDialogMsg must already be set by PayResultHandler before dialog 3 is shown.
                promptDialog.setMessage(mDialogMsg);
                promptDialog.setNegativeBtn(Res.string(this, "ebpay_logout"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 退出
                        GlobalUtil.safeDismissDialog(WelcomeActivity.this, 3);
                        // The dialog is dismissed before finishPay so it is not left showing over
                        // a finishing activity.
                        mAgent.finishPay(3, BaseAgent.generatePayResult(3, null));
                    }
                });
                promptDialog.setPositiveBtn(Res.string(this, "ebpay_retry"), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry asks the agent for the payment again, then closes the prompt.
                        mAgent.getDirectPay();
                        GlobalUtil.safeDismissDialog(WelcomeActivity.this, 3);
                    }
                });
            }
                break;

            case 15: {

                // 显示dialog用来提示用户需要先登录
                PromptDialog promptDialog = (PromptDialog) dialog;
                promptDialog.setMessage(Res.string(this, "ebpay_not_login"));
                promptDialog.setPositiveBtn(Res.string(this, "ebpay_ebpay_ok"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 登录
                        mAgent.login();
                        GlobalUtil.safeDismissDialog(WelcomeActivity.this, 15);
                    }
                });
                promptDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 退出
                        GlobalUtil.safeDismissDialog(WelcomeActivity.this, 15);
                        mAgent.finishPay(3, BaseAgent.generatePayResult(3, null));
                    }
                });
            }
                break;

            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 获得焦点时启动动画，失去焦点时停止动画
        if (hasFocus) {
            setupViews();
        } else {
            // On focus loss a running animation is stopped so it does not keep running while the
            // screen is covered.
            Drawable drawable = mAnimImg.getBackground();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable animDrawable = (AnimationDrawable) drawable;
                if (animDrawable != null && animDrawable.isRunning()) {
                    animDrawable.stop();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; exitClient from the base class handles leaving.
        exitClient();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_login_page", mAgent.mFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("welcome. onDestroy. ");
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        // 加载动画
        mAnimImg.setBackgroundDrawable(null);
        mAnimImg.setBackgroundResource(Res.anim(this, "ebpay_starting"));
        Drawable drawable = mAnimImg.getBackground();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            if (animDrawable != null && !animDrawable.isRunning()) {
                animDrawable.start();
            }
        } else {
            // If the resource does not give an AnimationDrawable, a static welcome image is shown
            // instead.
            mAnimImg.setBackgroundResource(Res.drawable(this, "ebpay_ic_welcome_0"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity clears mFlag, but only request code 40962 starts a new direct
        // payment request.
        mAgent.mFlag = false;
        switch (requestCode) {
            case 40962:

                mAgent.getDirectPay();
                break;
                
            default:
                break;
        }
    }

    class PayResultHandler extends BaseHandler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 128:
                    // arg1 selects the case. For 3, obj is the message unless it is empty or arg2
                    // is below -1; with arg2 = -2 the generic failure text is shown even when obj
                    // has text. For 27 and 9, dialog 3 is also shown with their own text. Any
                    // other arg1 value with what 128 shows nothing.
                    if (msg.arg1 == 3) {
                        if (TextUtils.isEmpty((String) msg.obj) || msg.arg2 < -1) {
                            mDialogMsg = getString(Res.string(WelcomeActivity.this, "ebpay_pay_fail"));
                        } else {
                            mDialogMsg = (String) msg.obj;
                        }
                        GlobalUtil.safeShowDialog(WelcomeActivity.this, msg.arg1);
                    } else if (msg.arg1 == 27) {
                        mDialogMsg = getString(Res.string(WelcomeActivity.this, "ebpay_starting_failed"));
                        GlobalUtil.safeShowDialog(WelcomeActivity.this, 3);
                    } else if (msg.arg1 == 9) {
                        mDialogMsg = TextUtils.isEmpty((String) msg.obj) ? getString(Res.string(
                                WelcomeActivity.this, "ebpay_resolve_error")) : (String) msg.obj;
                        GlobalUtil.safeShowDialog(WelcomeActivity.this, 3);
                    }
                    break;

                // Messages with what 129 are ignored on purpose; all other values go to the base
                // handler.
                case 129:
                    // 不做处理
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
