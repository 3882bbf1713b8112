/*
 * Shows the charge hub: a placeholder while the host loads the charge type list, then the usable
 * types as a list, or a retry text when the response is missing or empty. Loaded charge types are
 * turned into PaytypeSchema entries, filtered against the cash desk state and handed to
 * payTypeView. Taps on a type or on the about text are not handled here. They become Message
 * objects sent to the tab's messageHandler, with what chosen by the pay type code.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.TransInfoReporter;

import java.util.ArrayList;

/**
 * 充值首页界面
 */
public class ChargeMainView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout mEmptyLayout;
	private ProgressBar mProgressBar;
	private TextView mTextView;
    private TextView tipView;
    private TextView aboutView;
    private static final String ABOUT_URL = "http://about.example/content/mp/game/2013-11-07/1386144539.html";
    private PayTypeView payTypeView;
    private PayTypeTab paymentTab;
    private TitleViewBar titleBar;

    public ChargeMainView(Context context, PayTypeTab paymentTab) {
        super(context);
        this.paymentTab = paymentTab;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(Res.layout(context, "aipay_charge_hub"), this);
        tipView = (TextView) findViewById(Res.id(context, "charge_tip"));
        payTypeView = (PayTypeView) findViewById(Res.id(context, "v_pay_type_list"));
        aboutView = (TextView) findViewById(Res.id(context, "tv_about_v"));
        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));
        titleBar.setTabController(paymentTab);
        aboutView.setOnClickListener(this);
        mEmptyLayout = (LinearLayout)findViewById(Res.id(context, "empty_view"));
        // Starts in the empty state with the spinner, retry text and tip hidden; init repeats most
        // of this reset before each load.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar)findViewById(Res.id(context, "progress_bar"));
        mProgressBar.setVisibility(View.GONE);
        mTextView = (TextView)findViewById(Res.id(context, "reget"));
        mTextView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        // The retry text reruns init, so a failed load can be repeated without rebuilding the
        // view.
        mTextView.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
			    init();
		    }
	     });
        init();
    }

    /**
     * Without a cash desk, filtering is left to the tab. With one, the code-23 entry is dropped
     * when balance_pay_status is "0" or "2", the balance is 0 or less, is_semi_account is 1, or
     * is_repaired is 0.
     */
    public void showPayTypes(ArrayList<PaytypeSchema> list) {
    	if(paymentTab.cashdesk == null){
    		paymentTab.removeUnsupportedTypes(list);
    	}else {
    		int ammount = Integer.parseInt(paymentTab.cashdesk.pay.balance.balance_amount);
    		if("0".equals(paymentTab.cashdesk.pay.balance.balance_pay_status) || "2".equals(paymentTab.cashdesk.pay.balance.balance_pay_status) || ammount <= 0){
    			// Removes only the first code-23 entry and breaks at once, so the index shift
    			// after remove never skips an element.
    			for(int i = 0 ; i < list.size() ; i++){
    				if(list.get(i).getPayAccount() == 23){
    					list.remove(i);
    					break;
    				}
    			}
    		}else if(1 == paymentTab.cashdesk.user.is_semi_account || 0 == paymentTab.cashdesk.user.is_repaired){
    			for(int i = 0 ; i < list.size() ; i++){
    				if(list.get(i).getPayAccount() == 23){
    					list.remove(i);
    					break;
    				}
    			}
    		}
        }
        payTypeView.setPayTypeList(list);
        payTypeView.setOnItemClickListener(new PayTypeItemClickListener());
        if(paymentTab.cashdesk != null){
        	payTypeView.setYuanBalance(Integer.parseInt(paymentTab.cashdesk.pay.balance.balance_amount));
        }
    }

    public void onClick(View view) {
        if (view.getId() == Res.id(getContext(), "tv_about_v")) {
            // Hands the about address to the tab's handler as a message with what 6.
            Message msg = new Message();
            msg.what = 6;
            msg.obj = ABOUT_URL;
            paymentTab.messageHandler.sendMessage(msg);
        }
    }

    /**
     * 届时支付类型点击事件
     */
    public class PayTypeItemClickListener implements PayTypeView.OnPayTypeClickListener {
        /**
         * Each tapped item is disabled for 2000 ms to absorb repeat taps. The re-enable is posted
         * before the null check, so an item with no payType is still restored.
         */
        public void onItemClick(final View itemView, int index, PaytypeSchema payType) {
            itemView.setClickable(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    itemView.setClickable(true);
                }
            }, 2000);
            if(payType == null){
            	return;
            }
            // For every non-null type, event 2302 is recorded with the pay code and the charge
            // flag is saved before routing.
            EventReporter.getInstance(paymentTab.activity).recordEvent(2302, payType.PayAccount + "");
            TransInfoReporter.saveChargeTransFlag(paymentTab.activity);
            // Code 19 sends what 4; codes 8 and 2 send what 5 with arg1 set to
            // OrderManager.STATUS_NONE; every other code sends what 3. Each message carries the
            // tapped payType as obj.
            switch (payType.PayAccount) {
                case 19:
                    Message msg_dd = new Message();
                    msg_dd.what = 4;
                    msg_dd.obj = payType;
                    paymentTab.messageHandler.sendMessage(msg_dd);
                    break;
                case 8:
                    Message msg_cz = new Message();
                    msg_cz.what = 5;
                    msg_cz.obj = payType;
                    msg_cz.arg1 = OrderManager.STATUS_NONE;
                    paymentTab.messageHandler.sendMessage(msg_cz);
                    break;
                case 2:
                    Message msg_yx = new Message();
                    msg_yx.what = 5;
                    msg_yx.obj = payType;
                    msg_yx.arg1 = OrderManager.STATUS_NONE;
                    paymentTab.messageHandler.sendMessage(msg_yx);
                    break;
                default:
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = payType;
                    paymentTab.messageHandler.sendMessage(msg);
                    break;
            }

        }
    }
    
    /**
     * 初始化
     */
    private void init() {
		// Resets to the empty state, then asks the host to load the charge list. The callback
		// reads the result from MyApplication rather than from a parameter.
		mEmptyLayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		paymentTab.host.loadChargeList(new OnActionListener() {
			public void onAction() {
				// A null response or a ChargetypeNum of 0 shows the retry text instead of a list.
				if (MyApplication.getInstance().mGetChargeListMsgResponse == null ||
						MyApplication.getInstance().mGetChargeListMsgResponse.ChargetypeNum == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mTextView.setVisibility(View.VISIBLE);
				} else {
					mEmptyLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mTextView.setVisibility(View.GONE);
					tipView.setVisibility(View.VISIBLE);
					ArrayList<PaytypeSchema> list = new ArrayList<PaytypeSchema>();
					ArrayList<ChargetypeSchema> chargetypeList = MyApplication.getInstance().mGetChargeListMsgResponse.ChargetypeList;
					int type = 0;
					String desc = null;
					for (ChargetypeSchema chargetypeSchema : chargetypeList) {
						type = chargetypeSchema.PayAccount;
						// Only codes accepted by isAliableChargetype are kept. Code 19 is also
						// skipped unless the app has SMS permission and the SIM is ready.
						if (PaytypeSchema.isAliableChargetype(type)) {
							if (type == 19 && (!ToolUtils.hasSmsPermission(paymentTab.activity) || !ToolUtils.isSimStateReady(paymentTab.activity))) {
								continue;
							}
							desc = chargetypeSchema.PayAccountDesc;
							PaytypeSchema paytypeSchema = new PaytypeSchema();
							paytypeSchema.PayAccount = type;
							// FeeRate is parsed as a float into ChargeDiscount; a non-numeric rate
							// makes Float.parseFloat throw here.
							paytypeSchema.ChargeDiscount = Float.parseFloat(chargetypeSchema.FeeRate);
							paytypeSchema.PayAccountDesc = desc;
							paytypeSchema.PayAccountInfo = chargetypeSchema.payAccountInfo;
							list.add(paytypeSchema);
						}
					}
					showPayTypes(list);
				}
			}
		});
	}
}
