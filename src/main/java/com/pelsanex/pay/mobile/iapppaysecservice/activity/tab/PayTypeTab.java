/*
 * Drives the payment-method tab. start takes the pay types from the host and may build a short
 * list of the last-used type plus a "more" entry. It then requests cashier data and either builds
 * the root PayHubView at once or shows a loading dialog until PayInfoListener reports back.
 * Sub-screens are opened by posting messages to messageHandler, which pushes the current ViewItem
 * onto the inherited backStack and swaps the container's child. cashdesk being null marks that the
 * root view is not built yet. start must run before show or any message, since host and payTypes
 * are only set there.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay.AliWapPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.BankCardManagerView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.ChargeAmountView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.ChargeMainView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.NoCardPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.PayHubView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.SmsPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.WebLoadView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.PopupManager;
import com.pelsanex.statistics.EventReporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayTypeTab extends TabController {
    /**
     * Full list taken from the host; moveSelectedPayTypeToTop and removeUnsupportedTypes change it
     * in place.
     */
    public List<PaytypeSchema> payTypes;
    public CashdeskResponse.Content cashdesk;
    public PayFlowController host;
    /**
     * Null unless the remembered type is found; otherwise exactly two entries: that type and a
     * placeholder carrying only the "more" description.
     */
    public List<PaytypeSchema> recentPayTypes;
    public PrefsHelper prefs;
    public PayInfoListener payInfoListener;

    public PayHubView payTypeView;

    /**
     * start reads the stored int pay account under this key, so changing the string loses values
     * saved earlier.
     */
    public static final String LAST_PAY_TYPE_KEY = "last_pety_type_key";

    public PayTypeTab(Activity act, ViewGroup rootView) {
        super(act, rootView);
        prefs = new PrefsHelper(act);
        payInfoListener = new PayInfoListener();
        PayUtil.getInstance().setIsLand(AppConfig.DEBUG_MODE);
    }

    public void start(PayFlowController act) {
        host = act;
        payTypes = host.getAvailablePayTypes();

        // Defaults to 0 when nothing is stored; findPayType then returns null unless some type has
        // account 0, and recentPayTypes stays null.
        int lastPaytype = prefs.getInt(LAST_PAY_TYPE_KEY, 0);
        PaytypeSchema paytypeSchema = findPayType(lastPaytype);
        if (paytypeSchema != null) {
            recentPayTypes = new ArrayList<>();
            recentPayTypes.add(paytypeSchema);

            // The placeholder gets only a description, so the view can list it as a "more pay
            // types" row after the remembered type.
            PaytypeSchema schema = PaytypeSchema.createPaytypeSchema();

            schema.PayAccountDesc = Res.getString(activity, "aipay_more_pay_type");
            recentPayTypes.add(schema);
        }

        // A non-null result builds the view now. On null, the loading dialog is shown, and
        // PayInfoListener later builds the view and closes the dialog.
        cashdesk = getCashdesk2(act.mActivity, payInfoListener);
        if (cashdesk != null) {
            showCashierView();
        } else {
            showDialog();
        }
    }

    public void showCashierView() {
        payTypeView = new PayHubView(activity, this);
        currentView = PopupManager.getInstance().createViewBean(payTypeView, "");
        // Id 1 marks the root pay-type view; show checks it to refresh the balance when returning
        // here.
        currentView.id = 1;

        refreshPayTypeView();

        container.addView(currentView.view);

        host.showHintDialog();
    }

    public void refreshPayTypeView() {
        // The short recent list wins whenever it has entries; otherwise the full payTypes list is
        // shown.
        if (recentPayTypes != null && recentPayTypes.size() > 0) {
            payTypeView.setPayTypeList(recentPayTypes);
        } else {
            payTypeView.setPayTypeList(payTypes);
        }

        payTypeView.setPrice(OrderManager.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse) + "");

        payTypeView.updatePricing(MyApplication.getInstance().mPricingMessageResponse);
        // The stored balance is divided by 10 before display, e.g. 125 becomes "12.5"; dividing by
        // 10 always terminates, so BigDecimal.divide does not throw here.
        payTypeView.setBalance(new BigDecimal(MyApplication.getInstance().mBalance).divide(new BigDecimal(10)).toString());
    }

    public void moveSelectedPayTypeToTop() {
        // Needs recentPayTypes non-null and non-empty, or get(0) throws. Clearing it makes
        // refreshPayTypeView fall back to the full list.
        PaytypeSchema schema = recentPayTypes.get(0);
        recentPayTypes.clear();

        for (int i = 0; i < payTypes.size(); i++) {
            // Removes only the first entry with the same account, so the selected type does not
            // appear twice once it is inserted at index 0.
            if (payTypes.get(i).PayAccount == schema.PayAccount) {
                payTypes.remove(i);
                break;
            }
        }

        payTypes.add(0, schema);

        refreshPayTypeView();
    }

    /**
     * Codes read from Message.what by MessageHandler; any code without a case, including 549 to
     * 551, falls to default and only redisplays currentView.
     */
    public static final int MSG_INIT = 1;
    public static final int MSG_CHARGE_HUB = 2;
    public static final int MSG_CHARGE_FACE = 3;
    public static final int MSG_SMS_PAY = 4;
    public static final int MSG_NOCARD_PAY = 5;
    public static final int MSG_WEB_PAGE = 6;
    public static final int MSG_ALIPAY = 7;
    public static final int MSG_WEB_PAGE_2 = 8;
    public static final int MSG_UNUSED_9 = 9;
    public static final int MSG_BC_VIEW = 10;
    public static final int MSG_PAY_RESULT = 549;
    public static final int MSG_PAY_ERROR = 550;
    public static final int MSG_PAY_CANCEL = 551;

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        int count = 0;

        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CHARGE_HUB: {
                    EventReporter.getInstance(activity).recordEventId(2301);
                    backStack.push(currentView);
                    ChargeMainView chargeHubView = new ChargeMainView(activity, PayTypeTab.this);
                    currentView = PopupManager.getInstance().createViewBean(chargeHubView, "");
                }
                break;
                case MSG_CHARGE_FACE: {
                    backStack.push(currentView);

                    PaytypeSchema paytypeSchema = (PaytypeSchema) msg.obj;
                    ChargeAmountView chargeFaceView = new ChargeAmountView(activity, PayTypeTab.this, paytypeSchema);

                    currentView = PopupManager.getInstance().createViewBean(chargeFaceView, "");
                }
                break;
                case MSG_SMS_PAY: {
                    backStack.push(currentView);
                    PaytypeSchema typeDd = (PaytypeSchema) msg.obj;
                    SmsPayView smsPayView = new SmsPayView(activity, PayTypeTab.this, typeDd);
                    currentView = PopupManager.getInstance().createViewBean(smsPayView, "");
                }
                break;
                case MSG_NOCARD_PAY: {
                    backStack.push(currentView);
                    PaytypeSchema paytype = (PaytypeSchema) msg.obj;
                    // arg1 equal to OrderManager.STATUS_NONE selects the charge mode of the
                    // no-card view.
                    boolean isCharge = (msg.arg1 == OrderManager.STATUS_NONE);
                    NoCardPayView nocardPayView = new NoCardPayView(activity, PayTypeTab.this, paytype, isCharge);
                    currentView = PopupManager.getInstance().createViewBean(nocardPayView, "");
                }
                break;
                case MSG_WEB_PAGE: {
                    backStack.push(currentView);
                    String url = (String) msg.obj;
                    WebLoadView webView = new WebLoadView(activity, PayTypeTab.this);
                    webView.setUrl(url);
                    currentView = PopupManager.getInstance().createViewBean(webView, "");
                }
                break;
                case MSG_ALIPAY: {
                    backStack.push(currentView);
                    AliWapPayView view = (AliWapPayView) msg.obj;
                    currentView = PopupManager.getInstance().createViewBean(view, "");
                }
                break;
                case MSG_WEB_PAGE_2: {
                    backStack.push(currentView);
                    String url = (String) msg.obj;
                    WebLoadView webView = new WebLoadView(activity, PayTypeTab.this);
                    webView.setUrl(url);
                    currentView = PopupManager.getInstance().createViewBean(webView, "");
                }
                break;
                case MSG_BC_VIEW: {
                    backStack.push(currentView);
                    BankCardManagerView bcview = (BankCardManagerView) msg.obj;
                    currentView = PopupManager.getInstance().createViewBean(bcview, "");
                }
                break;
                default:
                    break;
            }
            // Runs for every message, default included, so the container always ends up holding
            // exactly currentView's view.
            container.removeAllViews();
            container.addView(currentView.view);
        }
    }

    /**
     * Created during field initialisation, so the Handler binds to the Looper of the thread that
     * constructs this tab.
     */
    public Handler messageHandler = new MessageHandler();

    @Override
    public void show() {
        // A null currentView means the root view was never built; that path needs host, so start
        // must have run.
        if (currentView == null) {
            showCashierView();
        } else {
            // Only the root view refreshes its balance, since mBalance may have changed while a
            // sub-screen was open.
            if (currentView.id == 1) {
                payTypeView.setBalance(new BigDecimal(MyApplication.getInstance().mBalance).divide(new BigDecimal(10)).toString());
            }
            container.removeAllViews();
            container.addView(currentView.view);
        }
    }

    public class PayInfoListener implements PayUtil.PayInfoChangedListener {

        private PayInfoListener() {
        }

        @Override
        public void onChangeSucceed(int payType, CashdeskResponse.Content content) {
            // The null check comes before the assignment so the view is built only on the first
            // callback; later callbacks just replace cashdesk.
            if (cashdesk == null) {
                showCashierView();
            }
            cashdesk = content;
            closeDialog();
        }

        @Override
        public void onChangeFailed(int payType, int errorCode, String errorMsg) {
            // The listed pay types are stripped before the view is built, so the view shows the
            // reduced list; cashdesk stays null.
            removeUnsupportedTypes(payTypes);
            if (cashdesk == null) {
                showCashierView();
            }
            closeDialog();
        }
    }

    public CashdeskResponse.Content getCashdesk2(Context context, PayUtil.PayInfoChangedListener ls) {
        return PayUtil.getInstance().getCashdesk(context, 1,
                MyApplication.getInstance().mAccessToken, PayConfigHelper.getInstance(context).getEbPayConfig().partnerId, 0, ls, false);
    }

    public void removeUnsupportedTypes(List<PaytypeSchema> list) {
        // Removing at i and stepping back re-checks the element that shifted into slot i. For [17,
        // 18, 5], 17 and 18 are both removed and 5 stays.
        for (int i = 0; i < list.size(); i++) {
            PaytypeSchema paytpey = list.get(i);
            if (paytpey.getPayAccount() == 23
                    || paytpey.getPayAccount() == 17
                    || paytpey.getPayAccount() == 18
                    || paytpey.getPayAccount() == 19) {
                list.remove(i--);
            }
        }
    }

    /**
     * Linear scan that returns the first type with a matching account, or null.
     */
    public PaytypeSchema findPayType(int type) {
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).getPayAccount() == type) {
                return payTypes.get(i);
            }
        }
        return null;
    }

    // 定义dialog
    private IPayLoadingDialog mDialog;

    /**
     * Errors from show are swallowed, so a failed dialog does not stop start.
     */
    private void showDialog() {
        mDialog = new IPayLoadingDialog(activity);
        mDialog.setMessage("正在获取收银台数据...");
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    private void closeDialog() {
        // The dialog is only dismissed and released while the activity is alive; nulling it makes
        // a second close a no-op.
        if (activity != null && !activity.isFinishing()) {
            if (mDialog != null) {
                try {
                    mDialog.dismiss();
                } catch (Throwable e) {
                }
                mDialog = null;
            }
        }
    }

    @Override
    public boolean popPrevious() {
        // Cancels a running AliWapPayView payment before going back so it does not continue off
        // screen.
        View view = currentView.view;
        if (view != null && view instanceof AliWapPayView) {
            ((AliWapPayView) view).cancelPay();
        }
        return super.popPrevious();
    }

}
