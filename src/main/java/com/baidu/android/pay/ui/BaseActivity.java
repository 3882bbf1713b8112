/*
 * Base screen for the payment flow. On creation it reads the caller's process id from the
 * launching intent, adds it to a list shared by every instance, builds a BaseAgent around a
 * BaseHandler, and registers a receiver that closes the screen when an exit broadcast names the
 * same id. Subclasses post messages to the handler to show or dismiss dialogs, open the login
 * screen, or move to the pay screen that getPayClass picks. Dialogs are created by id in
 * onCreateDialog and get their buttons in onPrepareDialog, where the exit confirmations end the
 * payment through the agent.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.IRemoteServiceCallback;
import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements Constants {
    /**
     * Static, so it holds caller process ids for all instances of every subclass; onCreate adds
     * each id at most once and nothing here removes them.
     */
    private static ArrayList<Integer> mCallingPIds = new ArrayList<Integer>();

    protected static final double DELTA_BIG_FEN2YUAN = 0.01;

    /**
     * Message for dialog 7, set by BaseHandler just before that dialog is shown and kept across
     * state save and restore.
     */
    public String mDialogMsg;

    private BaseAgent mAgent;

    private int mCallingPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to -1 when the launcher gave no id; the exit receiver and onSaveInstanceState
        // both test against that value.
        mCallingPid = intent.getIntExtra("key_calling_pid", -1);
        mAgent = new BaseAgent(this, getCallingPid(), new BaseHandler());

        // The duplicate check keeps one entry per process even when several screens are opened for
        // the same caller.
        if (!mCallingPIds.contains(Integer.valueOf(mCallingPid))) {
            mCallingPIds.add(Integer.valueOf(mCallingPid));
        }

        IntentFilter intentFilter = new IntentFilter("com.baidu.android.pay.EXIT");
        // only this app's own screens send the exit action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mExitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mExitReceiver, intentFilter);
        }
    }

    /**
     * The field initialiser runs when the instance is built, so the receiver already exists when
     * onCreate registers it.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int pid = intent.getIntExtra("key_calling_pid", -1);
            String action = intent.getAction();

            LogUtil.d("onReceive. action = " + action + ", calling pid = " + BaseActivity.this.getCallingPid()
                + ", pid = " + pid);

            if ("com.baidu.android.pay.EXIT".equals(action)) {
                // Only screens started for the broadcast's process id close. A broadcast without
                // the extra reads -1, so it closes screens whose own id is also -1.
                if (BaseActivity.this.getCallingPid() == pid) {
                    BaseActivity.this.finish();
                }
            }
        }
    };

    public int getCallingPid() {
        return mCallingPid;
    }

    @Override
    protected void onDestroy() {
        // The agent is destroyed before the receiver is unregistered, so no exit broadcast is
        // handled after the agent is gone.
        mAgent.destroy();

        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }

        super.onDestroy();
    }

    protected void setupViews() {
        // DO NOTHING
    }

    protected void setupData() {
        // DO NOTHING
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // loading
        case 1: {
            return new LoadingDialog(this);
        }
        // list dialogs
        case 5:
        case 6: {
            return new ListDialog(this);
        }

        // progress
        case 221: {
            return new ProgressDialog(this);
        }
        default: {
            return new PromptDialog(this);
        }
        }
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        switch (id) {
        // confirm exit
        case 2: {
            PromptDialog promptDialog = (PromptDialog) dialog;

            promptDialog.setPositiveBtn(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, id);

                    // Dismisses first, then hands the agent a result generated with code 3, the
                    // same as the positive button of dialog 7.
                    mAgent.finishPay(3, BaseAgent.generatePayResult(3, null));
                }
            });
            break;
        }
        case 7: {
            PromptDialog promptDialog = (PromptDialog) dialog;
            // The message comes from mDialogMsg, which BaseHandler sets before showing this
            // dialog.
            promptDialog.setMessage(mDialogMsg);
            promptDialog.setNegativeBtn(Res.string(BaseActivity.this, "ebpay_not_exit"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 7);
                }
            });
            promptDialog.setPositiveBtn(Res.string(BaseActivity.this, "ebpay_exit"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 7);

                    mAgent.finishPay(3, BaseAgent.generatePayResult(3, null));
                }
            });
            break;
        }
        // no network
        case 173: {
            PromptDialog promptDialog = (PromptDialog) dialog;
            promptDialog.setMessage(getString(Res.string(BaseActivity.this, "ebpay_no_network")));
            promptDialog.setNegativeBtn(Res.string(BaseActivity.this, "ebpay_cancel"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                }
            });
            promptDialog.setPositiveBtn(Res.string(BaseActivity.this, "ebpay_setting"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                    // Opening system settings may throw; the error is only logged, and the dialog
                    // is already dismissed by then.
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    } catch (Exception e) {
                        LogUtil.e("PaySdk", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
                    }
                }
            });

            break;
        }
        default: {
            super.onPrepareDialog(id, dialog);
            break;
        }
        }
    }

    protected void exitClient() {
        exitClient(3, null);
    }

    /**
     * Shows confirmation dialog 2; the payment ends only if the user presses its positive button.
     */
    protected void exitClient(int resultCode, PayStateContent psc) {
        GlobalUtil.safeShowDialog(BaseActivity.this, 2);
    }

    /**
     * Returns the shared field itself, so any change a caller makes is seen by every screen.
     */
    public static List<Integer> getCallingPIds() {
        return mCallingPIds;
    }

    /**
     * For each recorded process with no stored result, generates one with code 3, stores it and
     * ends the payment with it. Otherwise the text between "statecode={" and "};order_no=" picks
     * the code: "statecode={1};order_no=..." finishes with 1, "0" finishes with 0, and anything
     * else finishes with 3.
     */
    public void finishAllPay() {
        List<Integer> pids = getCallingPIds();

        for (Integer pid : pids) {
            String payResult = EbpayRemotePayer.getResult(pid);

            if (TextUtils.isEmpty(payResult)) {

                payResult = BaseAgent.generatePayResult(3, null);
                // The generated result is stored before finishPay, so later lookups for this pid
                // find it instead of generating another.
                EbpayRemotePayer.setResult(pid, payResult);

                mAgent.finishPay(3, payResult);
                continue;
            }

            String tradeStatus = payResult.substring("statecode={".length() + payResult.indexOf("statecode="),
                payResult.indexOf("};order_no="));

            if ("0".equals(tradeStatus)) {
                mAgent.finishPay(0, payResult);
            } else if ("1".equals(tradeStatus)) {
                mAgent.finishPay(1, payResult);
            } else {
                mAgent.finishPay(3, payResult);
            }
        }
    }

    /**
     * Stores the result for the process first, then notifies the remote callback if one is
     * registered; a RemoteException is logged and not rethrown.
     */
    public void callBackClient(int pid, boolean isSuccess, String payResult) {
        EbpayRemotePayer.setResult(pid, payResult);
        IRemoteServiceCallback callback = EbpayRemotePayer.getCallback(pid);

        if (callback != null) {
            try {
                callback.onPayEnd(isSuccess, payResult);
            } catch (RemoteException e) {
                LogUtil.e("Pay", "call back error", e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the shared id list and, when set, the dialog message and this screen's id;
        // onRestoreInstanceState here reads back only the message.
        outState.putIntegerArrayList("pids", mCallingPIds);

        if (!TextUtils.isEmpty(mDialogMsg)) {
            outState.putString("dialogMsg", mDialogMsg);
        }

        if (mCallingPid != -1) {
            outState.putInt("pid", mCallingPid);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mDialogMsg = savedInstanceState.getString("dialogMsg");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics sessions are paired: they resume here and pause in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    public void startActivityWithExtras(Bundle data, Class<?> pclass) {
        Intent intent = new Intent(this, pclass);

        intent.putExtras(data);
        startActivity(intent);
    }

    public void startActivityForResultWithExtras(Bundle data, Class<?> clasz, int requestCode) {
        Intent intent = new Intent(this, clasz);

        intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    // 根据ID返回相应的Activity类
    public Class<?> getPayClass(int payTypeId) {
        // Maps a pay type id to its screen. Ids without a case, such as 0 or 5, fall through to
        // BlankPayActivity, the pay type chooser.
        switch (payTypeId) {
        case 6:
            return NoCardPayActivity.class;
        case 1:
            return SurplusPayActivity.class;
        case 2:
            return BondCardPayActivity.class;
        case 7:
            return FillSecurePWD.class;
        case 8:
            return PayResultActivity.class;
        case 3:
            return BindFastFirstAcitvity.class;
        case 4:
            return BindFastSecondAcitvity.class;
        }
        return BlankPayActivity.class;
    }

    /**
     * Message codes: what 0 shows dialog arg1; 1 opens the login screen; 2 opens the screen for
     * type arg1 and finishes this one when arg2 is 1; 5 opens that screen for a result with arg2
     * as the request code; 3 dismisses dialog arg1. Other codes go to Handler. Subclasses extend
     * this handler and pass on the codes they do not own.
     */
    protected class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // show dialog; dialog 7 takes its message from msg.obj
                if (msg.arg1 == 7) {
                    // Falls back to the generic failure text when obj is empty or arg2 is below
                    // -1. For example, arg2 = -2 uses the fallback even when a message is present.
                    mDialogMsg = (TextUtils.isEmpty((String) msg.obj) || msg.arg2 < -1)
                        ? getString(Res.string(BaseActivity.this, "ebpay_pay_fail")) : ((String) msg.obj);
                }
                GlobalUtil.safeShowDialog(BaseActivity.this, msg.arg1);
            } else if (msg.what == 1) {
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                // Forwards all of this screen's launch extras so the login screen sees the same
                // payment data; its result returns under request code 40962.
                intent.putExtras(BaseActivity.this.getIntent().getExtras());
                startActivityForResult(intent, 40962);
            } else if (msg.what == 2) {
                // A message without a bundle reuses this screen's own launch extras.
                Bundle bundle = (msg.obj == null) ? getIntent().getExtras() : (Bundle) msg.obj;
                startActivityWithExtras(bundle, getPayClass(msg.arg1));

                if (msg.arg2 == 1) {
                    finish();
                }
            } else if (msg.what == 5) {
                Bundle bundle = (msg.obj == null) ? getIntent().getExtras() : (Bundle) msg.obj;
                startActivityForResultWithExtras(bundle, getPayClass(msg.arg1), msg.arg2);
            } else if (msg.what == 3) {
                GlobalUtil.safeDismissDialog(BaseActivity.this, msg.arg1);
            } else
                super.handleMessage(msg);
        }

    }
}
