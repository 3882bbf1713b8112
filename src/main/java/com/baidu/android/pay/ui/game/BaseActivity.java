/*
 * Base activity for the payment screens, handling the steps they share. Each screen listens for a
 * private exit broadcast, so one broadcast finishes every live screen built on this class. Managed
 * dialogs are built by id in onCreateDialog and filled in onPrepareDialog. BaseHandler turns
 * request error codes into those dialogs, passing text through mDialogMsg, which it must set
 * before the dialog is shown. callBackClient hands the pay result to PayUtil and finishes the
 * screen.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.PayStateManager;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.network.BaseRequest;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.StatService;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;

/**
 * The HandlerLeak warning is suppressed because BaseHandler is an inner class that holds the
 * enclosing activity.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements Constants {
    
    /**
     * Read by onPrepareDialog for dialogs 7 and 174, so it must hold the text before either is
     * shown; it is saved and restored across recreation only when non-empty.
     */
    public String mDialogMsg;  // Dialog显示的信息
    
    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses the
     * Looper of that thread, normally the main thread.
     */
    public BaseHandler mHandler = new BaseHandler();
    
    protected View mTitleBack;
    
    /**
     * A factor of one hundredth; multiplying 1250 by it gives 12.5.
     */
    protected static final double DELTA_BIG_FEN2YUAN = 1.0D / 100.0D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the screen listens for the exit action
        // for its whole lifetime.
        IntentFilter intent = new IntentFilter("com.baidu.android.pay.EXIT");
        // only this app's own screens send the exit action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED only exists from API 33, so earlier releases fall back to the
            // call without flags.
            registerReceiver(mExitReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mExitReceiver, intent);
        }
        // The debug flag alone decides orientation: landscape when set, portrait otherwise.
        if (AppConfig.DEBUG_MODE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already matches only this action; the check keeps any other intent from
            // finishing the screen.
            if ("com.baidu.android.pay.EXIT".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver still registered when the activity
        // is destroyed is reported by the system as leaked.
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * Id 1 gives a LoadingDialog and ids 5 and 6 give a ListDialog. Every other id, including 2,
     * 7, 173 and 174, gives a PromptDialog. onPrepareDialog casts those four to PromptDialog, so
     * they must stay in the default branch.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new LoadingDialog(this);
                break;
            case 5:
            case 6:
                dialog = new ListDialog(this);
                break;
            default:
                dialog = new PromptDialog(this);
        }
        return dialog;
    }
    
    /**
     * 统一获取支付结果信息
     */
    public static String generatePayResult(int payResultCode, PayStateContent stateContent) {
        // Exit paths in this class call it with code 3 and no state content.
        return PayStateManager.getPayResult(payResultCode, stateContent);
    }

    /**
     * 对话页面的初始化
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The framework calls this on every show of a managed dialog, so messages and listeners
        // are set again each time and pick up the current mDialogMsg.
        switch (id) {
            // Confirmation shown by exitClient; its positive button ends the flow with the code-3
            // result and finishes the screen.
            case 2: {
                PromptDialog promptDialog = (PromptDialog) dialog;
                promptDialog.setPositiveBtn(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BaseActivity.this, 2);
                        callBackClient(false, generatePayResult(3, null));
                    }
                });
            }
                break;
            // Shown for ERROR_CODE_EXIT: the negative button only dismisses and keeps the user
            // here, while the positive one ends the flow like dialog 2.
            case 7: {

                PromptDialog promptDialog = (PromptDialog) dialog;
                promptDialog.setMessage(mDialogMsg);
                promptDialog.setNegativeBtn(Res.string(this, "ebpay_not_exit"), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 取消
                        GlobalUtil.safeDismissDialog(BaseActivity.this, 7);
                    }
                });
                promptDialog.setPositiveBtn(Res.string(this, "ebpay_exit"), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BaseActivity.this, 7);
                        callBackClient(false, generatePayResult(3, null));
                    }
                });
            }
                break;
            case 173: {
                // 显示dialog
                PromptDialog promptDialog = (PromptDialog) dialog;
                // The text comes from resources, not from mDialogMsg, so the handler sets nothing
                // before showing this dialog.
                promptDialog.setMessage(getString(Res.string(this, "ebpay_no_network")));
                promptDialog.setNegativeBtn(Res.string(this, "ebpay_cancel"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                    }
                });
                promptDialog.setPositiveBtn(Res.string(this, "ebpay_setting"), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                        // Any failure to open the system settings is logged instead of crashing;
                        // the result of request code 0 is not handled in this class.
                        try {
                            Intent settingsIntent = new Intent(
                                    android.provider.Settings.ACTION_SETTINGS);
                            BaseActivity.this.startActivityForResult(settingsIntent, 0);
                        } catch (Exception e) {
                            LogUtil.e("PaySdk", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
                        }
                    }
                });
            }
            break;

            // A one-button error notice used for local, no-data and not-login errors; dismissing
            // it leaves the screen open.
            case 174: {
                // 显示dialog
                PromptDialog promptDialog = (PromptDialog) dialog;
                promptDialog.setMessage(mDialogMsg);
                promptDialog.setPositiveBtn(Res.string(this, "ebpay_cancel"),
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GlobalUtil.safeDismissDialog(BaseActivity.this, 174);
                            }
                        });
                promptDialog.hideNegativeButton();
            }
            break;
            default:
                // Ids with no case here are left to the framework's default preparation.
                super.onPrepareDialog(id, dialog);
        }
    }
    
    protected void exitClient() {
      exitClient(3, null);
    }
    
    /**
     * 整个流程的退出，需要弹出对话框
     */
    protected void exitClient(int status, PayStateContent stateContent) {
        // No result is sent yet; it goes out only if the user confirms dialog 2, through
        // callBackClient.
        GlobalUtil.safeShowDialog(this, 2);
    }

    /**
     * 将支付结果通知支付消息订阅者并结束当前页面
     * 
     * @param isSuccess 表示此次支付是否成功
     */
    public void callBackClient(boolean isSuccess, String payResult) {
        // The result is delivered before finish() so the subscriber gets it while this screen
        // still exists.
        PayUtil.getInstance().onPayResult(payResult);
        LogUtil.traces();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null or empty message is not stored, so after restore mDialogMsg is null in that case.
        if (!TextUtils.isEmpty(mDialogMsg)) {
            outState.putString("dialogMsg", mDialogMsg);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The message is read before super so it is already set for any dialog work the superclass
        // does while restoring.
        mDialogMsg = savedInstanceState.getString("dialogMsg");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so each visible period is reported to the
        // statistics library.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    protected void showToast(int rid) {
        // Resolves the string resource and shows it as a long toast.
        showToast(getString(rid));
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 带数据跳转
     */
    public void startActivityWithExtras(Bundle bundle, Class<?> clasz) {
        // An explicit intent to the given class, carrying the bundle's extras.
        Intent intent = new Intent(this, clasz);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
    
    /**
     * 带数据，结果跳转
     */
    public void startActivityForResultWithExtras(Bundle bundle, Class<?> clasz, int requestCode) {
        Intent intent = new Intent(this, clasz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Each branch that shows dialog 7 or 174 stores its text in mDialogMsg first; codes not listed
     * fall through and are ignored.
     */
    public class BaseHandler extends Handler {

        protected BaseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseRequest.ERROR_CODE_EXIT:
                    // 启动失败，优先显示消息中的文字
                    mDialogMsg = (msg.obj == null || !(msg.obj instanceof String)) ? "" : (String) msg.obj;
                    mDialogMsg = TextUtils.isEmpty(mDialogMsg)?getString(Res.string(BaseActivity.this, "ebpay_starting_failed")):mDialogMsg;
                    GlobalUtil.safeShowDialog(BaseActivity.this, 7);
                    break;
                case BaseRequest.ERROR_CODE_NETORK:

                    // 无网络
                    GlobalUtil.safeShowDialog(BaseActivity.this, 173);
                    break;   
                case BaseRequest.ERROR_CODE_LOCAL:
                    // 启动失败
                    mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_starting_failed"));
                    GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                    break;
                case BaseRequest.ERROR_CODE_NOT_DATA:
                    mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_resolve_error"));
                    GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                    break;

                case BaseRequest.ERROR_CODE_NOT_LOGIN:
                    // 提示需要登录
                    mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_not_login"));
                    GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                    break;        
            }
        }
    }
    
    /**
     * Must run after the content view is set, or title_back is not found; screens without that
     * view get no back listener, and hideBackView then does nothing.
     */
    public void baseInitViewAndEvent() {
        mTitleBack = BaseActivity.this.findViewById(Res.id(this, "title_back"));
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(mTitleBackClickListener);
        }
    }
    
    protected OnClickListener mTitleBackClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (BaseActivity.this == null) {
                BaseActivity.this.onBackPressed();
                return;
            }
            // With no focused view there is no window token to hide the keyboard from, so it goes
            // straight back.
            if (BaseActivity.this.getCurrentFocus() == null) {
                BaseActivity.this.onBackPressed();
                return;
            }
            // The soft keyboard is hidden before going back so it does not stay open over the
            // previous screen.
            if (BaseActivity.this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            BaseActivity.this.onBackPressed();
        }
    };
    
    /**
     * Relies on the view found by baseInitViewAndEvent; before that call the field is null and
     * nothing happens.
     */
    public void hideBackView() {
        if (mTitleBack != null) {
            mTitleBack.setVisibility(View.GONE);
        }
    }
}
