/*
 * Builds the pay hub screen as a RelativeLayout and routes taps on its pay type list, help links
 * and more panel. The two-argument constructor inflates one of two layouts, binds the child views
 * and wires the title bar to the shared PayTypeTab. The setters then push price, balance, pricing
 * notices and the pay type list into those views. A tap on a pay type is throttled, stores the
 * final price on the application singleton and records an event. It is then dispatched by
 * PayAccount to an OrderManager call, to a message on the tab's handler, or to startPay, which
 * requests an order and then calls PayUtil.doPay. startPay dereferences MyApplication's
 * mPricingMessageResponse, so that response must be set before those items are tapped.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.PayResultHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderResultListener;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * payhub view
 */
public class PayHubView extends RelativeLayout implements View.OnClickListener {

    private PayTypeView payTypeView;

    /**
     * Supplies the activity, host, prefs, message handler and cashdesk that the pay and more-panel
     * actions use; only the two-argument constructor sets it.
     */
    private PayTypeTab mainTab;
    private TitleViewBar titleBar;
    private TextView mHelpPhoneTextView;
    private TextView wapHelpTextView;
    private TextView versionTextView;
    /**
     * Overlay opened from the help link and closed by its transparent backdrop, its two entries or
     * setMorePanelVisibility.
     */
    private View morePanel;
    private AlwaysMarqueeTextView noticeText;
    private OrderView orderView;
    private View noticeContainer;

    // blocks repeated taps on pay items while one is being handled
    boolean itemClickBlocked;

    /**
     * Inflates nothing and leaves every view field null; only the two-argument constructor binds
     * the views that the setters and click handlers use.
     */
    public PayHubView(Context context) {
        super(context);

    }

    public PayHubView(Context context, PayTypeTab mainTab) {
        super(context);
        this.mainTab = mainTab;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // DEBUG_MODE picks the _h layout and otherwise the _v layout. Both must define every id
        // looked up below, since each result is cast and used on first call.
        if (AppConfig.DEBUG_MODE) {
            LayoutInflater.from(context).inflate(Res.layout(context, "aipay_pay_hub_h"), this);
        } else {
            LayoutInflater.from(context).inflate(Res.layout(context, "aipay_pay_hub_v"), this);
        }
        payTypeView = (PayTypeView) findViewById(Res.id(context, "v_pay_type_list"));

        orderView = (OrderView) findViewById(Res.id(context, "v_order_info"));

        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));

        wapHelpTextView = (TextView) findViewById(Res.id(getContext(), "tv_help_wap"));

        noticeContainer = findViewById(Res.id(context, "v_notice"));
        noticeText = (AlwaysMarqueeTextView) findViewById(Res.id(context, "tv_notice"));
        mHelpPhoneTextView = (TextView) findViewById(Res.id(context, "tv_help_phone_no"));
        // The layout's own phone text stays unless the singleton holds non-empty service info;
        // onClick dials whatever text ends up shown.
        if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
            mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
        }

        versionTextView = (TextView) findViewById(Res.id(context, "tv_version"));
        versionTextView.setText(context.getResources().getString(Res.string(context, "aipay_version"),
                "2.3.1"));

        mHelpPhoneTextView.setOnClickListener(this);
        wapHelpTextView.setOnClickListener(this);

        // The title bar gets the same tab controller, shows its charge button and hides back,
        // since this view is the hub's top level.
        titleBar.setTabController(this.mainTab);
        titleBar.setChargeButtonVisible(true);
        titleBar.hideBackButton();
        morePanel = findViewById(Res.id(context, "ipay_more_page"));

        // A TextView marquee scrolls only while the view is selected, so selecting it starts the
        // notice scrolling without focus.
        noticeText.setSelected(true);
    }

    public void setPrice(String price) {
        orderView.setPrice(price);
    }

    public void setBalance(String balance) {
        payTypeView.setVirtualBalanceTip(balance);
    }


    /**
     * orderView receives msg even when it is null; only a non-null response also refreshes the
     * notice strip.
     */
    public void updatePricing(PricingMessageResponse msg) {
        orderView.setPricingInfo(msg);
        if (msg != null) {
            showActivities(msg.getActivityList());
        }
    }

    /**
     * A null or empty list hides the strip. Details are joined with no separator, so details "A"
     * and "B" show as "AB".
     */
    public void showActivities(ArrayList<ActivitySchema> list) {
        if (list == null || list.size() == 0) {
            noticeContainer.setVisibility(View.GONE);
            return;
        }
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            ActivitySchema schema = list.get(i);
            str += schema.Detail;
        }
        noticeContainer.setVisibility(View.VISIBLE);
        noticeText.setText(str);
    }

    /**
     * Each call replaces the list and attaches a fresh PayTypeClickListener, which shares
     * itemClickBlocked on this view.
     */
    public void setPayTypeList(List<PaytypeSchema> payTypeList) {
        payTypeView.setPayTypeList(payTypeList);
        payTypeView.setOnItemClickListener(new PayTypeClickListener());
    }

    public class PayTypeClickListener implements PayTypeView.OnPayTypeClickListener {
        @Override
        public void onItemClick(View itemView, int index, final PaytypeSchema payType) {
            // A null item returns before the guard, so it neither blocks other taps nor records an
            // event.
            if (payType == null) {
                return;
            }

            if (itemClickBlocked) {
                return;
            } else {
                // The block is lifted by time, not by payment completion. A main-looper callback
                // re-enables taps after 4000 ms when PayAccount is 9 and after 2000 ms for any
                // other value, so a PayAccount 17 item can be tapped again 2 s later.
                itemClickBlocked = true;
                itemView.setClickable(false);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickBlocked = false;
                        itemView.setClickable(true);
                    }
                }, payType.PayAccount == 9 ? 1000 * 4 : 1000 * 2);
            }

            // Final price and event 1302 are recorded for every non-null, unblocked tap, even for
            // PayAccount values with no case below, which then do nothing more.
            MyApplication.getInstance().mFinalPrice = OrderManager.computePayPrice(payType, MyApplication.getInstance().mPricingMessageResponse);
            EventReporter.getInstance(mainTab.activity).recordEvent(1302, payType.PayAccount + "");
            switch (payType.PayAccount) {
                case 0:
                    mainTab.moveSelectedPayTypeToTop();
                    break;
                // Both 1 and 24 place the order with fee type 24. On success the host is told and
                // the tapped PayAccount is stored under last_pety_type_key, so a 1 is stored as 1,
                // not 24.
                case 1:
                case 24:
                    OrderManager.payWithAlipay(false, mainTab, payType, MyApplication.getInstance().mPricingMessageResponse,
                            24, 0, new OnActionListener() {
                        @Override
                        public void onAction() {
                            mainTab.host.onPaySuccess();
                            mainTab.prefs.put("last_pety_type_key", payType.PayAccount);
                        }
                    });
                    break;
                // Cases 2 and 8 both hand the item to the tab's message handler as what 5 with
                // arg1 STATUS_ACTIVE; that handler decides the flow.
                case 2:
                    Message msg_yx = mainTab.messageHandler.obtainMessage();
                    msg_yx.what = 5;
                    msg_yx.obj = payType;
                    msg_yx.arg1 = OrderManager.STATUS_ACTIVE;
                    mainTab.messageHandler.sendMessage(msg_yx);
                    break;
                case 8:
                    Message msg_cz = mainTab.messageHandler.obtainMessage();
                    msg_cz.what = 5;
                    msg_cz.obj = payType;
                    msg_cz.arg1 = OrderManager.STATUS_ACTIVE;
                    mainTab.messageHandler.sendMessage(msg_cz);
                    break;
                // Same success handling as cases 1 and 24, with fee type 9.
                case 9:
                    OrderManager.payWithTenpay(false, mainTab, payType, MyApplication.getInstance().mPricingMessageResponse,
                            9, 0, new OnActionListener() {
                        @Override
                        public void onAction() {
                            mainTab.host.onPaySuccess();
                            mainTab.prefs.put("last_pety_type_key", payType.PayAccount);
                        }
                    });
                    break;
                case 7:
                    mainTab.host.checkBalance(true);
                    break;
                // Cases 17 and 18 go through startPay with scheme types 7 and 6; the fee type
                // equals the PayAccount.
                case 17:
                    startPay(7, 17, payType);
                    break;
                // No success listener is passed here, so this path neither calls onPaySuccess nor
                // stores last_pety_type_key from this view.
                case 25:
                    OrderManager.payWithUnionPay(false, mainTab.activity, payType,
                            MyApplication.getInstance().mPricingMessageResponse, 25, 0);
                    break;
                case 18:
                    startPay(6, 18, payType);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Views are told apart by resolving their resource names through Res on each click.
        if (Res.id(getContext(), "tv_help_phone_no") == v.getId()) {
            String phoneNum = mHelpPhoneTextView.getText().toString();
            if (!TextUtils.isEmpty(phoneNum)) {
                // ACTION_DIAL only opens the dialer with the number filled in; empty text does
                // nothing.
                Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneNum));
                getContext().startActivity(intentDial);
            }
        } else if (Res.id(getContext(), "tv_help_wap") == v.getId()) {
            // Each tap shows the panel and attaches new listeners to its backdrop and entries,
            // replacing the previous ones.
            morePanel.setVisibility(View.VISIBLE);
            View transparentView = morePanel.findViewById(Res.id(getContext(), "tras_view"));
            transparentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePanel.setVisibility(View.GONE);

                }
            });

            View bankCardMgr = morePanel.findViewById(Res.id(getContext(), "more_tab_bank_card_mgr"));
            bankCardMgr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, a toast appears and the panel stays open; online, the panel closes
                    // and a new BankCardManagerView is sent to the tab as message what 10.
                    if (!ToolUtils.isNetworkAvailable(mainTab.activity)) {
                        Toast.makeText(
                                getContext(),
                                Res.getString(getContext(), "ebpay_no_network"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    morePanel.setVisibility(View.GONE);
                    Message msg = new Message();
                    BankCardManagerView face = new BankCardManagerView(getContext(),
                            mainTab);
                    msg.what = 10;
                    msg.obj = face;
                    mainTab.messageHandler.sendMessage(msg);
                }
            });

            View helpCenter = morePanel.findViewById(Res.id(getContext(), "more_tab_help_center"));
            helpCenter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel and sends the help-center address to the tab's handler as
                    // message what 8.
                    morePanel.setVisibility(View.GONE);
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = "http://support.example/content/sdkhelp/";
                    mainTab.messageHandler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * Values other than GONE, VISIBLE or INVISIBLE, and calls while morePanel is null, are
     * ignored; for example 5 changes nothing.
     */
    public void setMorePanelVisibility(int visibility) {
        if (null != morePanel && (visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE)) {
            morePanel.setVisibility(visibility);
        }

    }

    /**
     * INVISIBLE counts as not showing, and a null panel reports false.
     */
    public boolean isMorePanelShowing() {
        if (null == morePanel) {
            return false;
        }
        return morePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * paySchemeType selects the PayUtil flow, and feeType tags the order request and the result
     * handler, so 17 gives (7, 17) and 18 gives (6, 18). The order result's success flag and order
     * string are passed on to PayUtil.updateOrder in both branches, and doPay is called after
     * requestBaiduOrder returns.
     */
    private void startPay(int paySchemeType, int feeType, PaytypeSchema paySchema) {
        // 生成订单
        OrderManager.requestBaiduOrder(false, mainTab.activity, paySchema,
                MyApplication.getInstance().mPricingMessageResponse, feeType, 0, new OrderResultListener() {
                    @Override
                    public void onResult(boolean isSucc, String baiduOrder) {
                        if (isSucc) {
                            PayUtil.getInstance().updateOrder(true, baiduOrder);
                        } else {
                            PayUtil.getInstance().updateOrder(false, baiduOrder);
                        }
                    }
                });

        // 支付
        boolean isHanXin = false;
        // This scan only sets a flag. When any listed pay type has PayAccount 25, doPay receives a
        // callback that marks the UnionPay flow as a purchase and places a type-25 order;
        // otherwise it receives null.
        ArrayList<PaytypeSchema> list = MyApplication.getInstance().mPricingMessageResponse.
                getPaytypeList();

        for (PaytypeSchema schema : list) {
            if (schema.PayAccount == 25) {
                isHanXin = true;
            }
        }

        PayUtil.HanXinCallBack hanxinCallBack = null;
        if (isHanXin) {
            hanxinCallBack = new PayUtil.HanXinCallBack() {
                @Override
                public void callBack() {
                    OrderManager.isChargeFlow = false;
                    OrderManager.payWithUnionPay(false, mainTab.activity, null,
                            MyApplication.getInstance().mPricingMessageResponse,
                            25, 0);
                }
            };
        }
        // doPay gets the original price as a string and the names and service number from the
        // pricing response. It also gets a PayResultHandler that calls onPaySuccess, the optional
        // callback above, and the item's discount, or 0 when paySchema is null.
        PayUtil.getInstance().doPay(mainTab.activity, paySchemeType, null,
                mainTab.cashdesk,
                OrderManager.getOriginalPrice(MyApplication.getInstance().mPricingMessageResponse) + "",
                MyApplication.getInstance().mPricingMessageResponse.ChargePointName,
                MyApplication.getInstance().mPricingMessageResponse.WaresName,
                MyApplication.getInstance().mPricingMessageResponse.CpName,
                MyApplication.getInstance().mPricingMessageResponse.CpServiceNo,
                new PayResultHandler(mainTab, false, feeType, new OnActionListener() {
                    @Override
                    public void onAction() {
                        mainTab.host.onPaySuccess();
                    }
                }), hanxinCallBack, paySchema != null ? paySchema.getDiscount() : 0);
    }
}
