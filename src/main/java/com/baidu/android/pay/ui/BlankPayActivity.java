/*
 * Chooser for the payment method. It shows the order price and a list of pay modes built from the
 * payable balance and the pay content, hides the pay button, and shows the account area unless the
 * login type is 1. A tap on a list item calls dispatchPayType, which checks limits for that mode
 * (balance, bound cards, SIM presence, card face values) before opening the matching pay screen
 * with the launch extras plus the blank flag. A failed check only shows a toast.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.model.CashdeskResponse.NoBankMode;
import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.AnalyzeUtils;
import com.baidu.android.pay.view.PayTypeAdapter;
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付方式选择界面
 * 
 */
public final class BlankPayActivity extends AbstractPayActivity implements AdapterView.OnItemClickListener {

    private ListView mPayTypeListView;

    private PayTypeAdapter mPayTypeAdapter;

    private List<PayMode> mPayTypeList;
    
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        addWithListContentView(Res.layout(this, "ebpay_layout_blank_pay_layout"));

        mPayTypeListView = (ListView) findViewById(Res.id(this, "lv_pay_type_list"));
        TextView orderPriceView = (TextView) findViewById(Res.id(this, "tv_order_price"));
        orderPriceView.setText(String.format(getString(Res.string(BlankPayActivity.this, "ebpay_order_price")),
            transformationPrice(mTotalAmount)));

        // The adapter is given this same list, so a clicked position indexes straight into
        // mPayTypeList.
        mPayTypeList = AnalyzeUtils.resolvePayModes(this, mCanAmount, mPayContent.pay);
        mPayTypeAdapter = new PayTypeAdapter(this);
        mPayTypeAdapter.setPayTypeList(mPayTypeList);
        mPayTypeListView.setAdapter(mPayTypeAdapter);
        mPayTypeListView.setOnItemClickListener(this);
        
        hidePayButton();

        if (Account.getInstance(this).getLoginType() != 1) {
            showAccount();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the list are ignored, but every click sends the collapse message.
        if (position < mPayTypeList.size()) {
            dispatchPayType(mPayTypeList.get(position), BLANK_FLAG_VALUE);
        }
        mCollapseHandler.sendEmptyMessage(MSG_COLLAPSE_ACCOUNT_LAYOUT);
    }
    
    /**
     * Always valid, and doPay does nothing, since a payment here starts from a list tap.
     */
    @Override
    protected boolean isFormValid() {
        return true;
    }
    
    @Override
    protected void doPay() {
    }

    /**
     * Switches on the mode number; modes without a case do nothing.
     */
    protected void dispatchPayType(PayMode pm, int nocardKey) {
        Bundle bundle = getIntent().getExtras();
        // Every screen opened below gets the launch extras with nocardKey added under
        // BLANK_FLAG_KEY.
        bundle.putInt(BLANK_FLAG_KEY, nocardKey);

        switch (pm.mMode) {
        // 余额支付
        case 1: {
            StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_surplus"));

            // 余额不足不让切换
            BigDecimal canpay = TextUtils.isEmpty(mCanAmount) ? BigDecimal.ZERO : new BigDecimal(mCanAmount);
            BigDecimal topay = TextUtils.isEmpty(mTotalAmount) ? BigDecimal.ZERO : new BigDecimal(mTotalAmount);

            // -1：canpay小于topay
            if (canpay.compareTo(topay) == -1) {
                showToast(com.baidu.android.pay.res.Res.getString(this, "ebpay_not_enouch"));
            } else {
                startActivityWithExtras(bundle, SurplusPayActivity.class);
            }
            break;
        }

        // 快捷支付
        case 4: {
            StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_fast"));
            // A missing or empty bound-card list sends the user to add a card first; otherwise the
            // bound-card pay screen opens.
            if (mPayContent.pay.easypay.bind_card_arr == null || mPayContent.pay.easypay.bind_card_arr.length == 0) {
                StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_add_card"));
                startActivityWithExtras(bundle, BindFastFirstAcitvity.class);
            } else {
                StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_bond_fast"));
                startActivityWithExtras(bundle, BondCardPayActivity.class);
            }
            break;
        }
        case 5:
        case 6: {
            gotoNoCardPayActivity(pm, bundle);
            break;
        }

        // 短信支付
        case 7: {

            NoBankMode nobanksms = mPayContent.pay.nobanksms;
            // Without SMS pay content nothing happens, and the mode is also refused when no SIM
            // operator is found.
            if (null != nobanksms) {
                nobanksms.init(this, mTotalAmount, pm.mMode);

                int operator = NoBankMode.getSystemOperator(this);
                if (operator == NoBankMode.OPERATOR_NONE) {
                    showToast(com.baidu.android.pay.res.Res.string(this, "ebpay_sim_none"));
                } else {
                    gotoNoCardPayActivity(pm, bundle);
                }
            }
            break;
        }

        default:
            break;
        }
    }

    private void gotoNoCardPayActivity(PayMode pm, Bundle bundle) {
        if (pm.mMode == 5) {
            StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_pcard"));
        } else if (pm.mMode == 6) {
            StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_gcard"));
        } else {
            StatService.onEvent(this, "selectPayType", com.baidu.android.pay.res.Res.getString(this, "ebpay_pay_mode_sms"));
        }
        // Refused modes show a toast; allowed ones tell NoCardPayActivity which mode started it
        // through the from-where extra.
        boolean disabled = modeDisabled(pm.mMode);
        if (disabled) {
            showToast(com.baidu.android.pay.res.Res.getString(this, "ebpay_not_support"));
        } else {
            bundle.putInt("com.baidu.android.pay.extra_from_where", pm.mMode);
            startActivityWithExtras(bundle, NoCardPayActivity.class);
        }
    }
    
    private boolean modeDisabled(int type) {
        // The total is cut to a whole number, so "12.50" compares as 12 against the card's largest
        // face value; a face value of 10 disables the mode.
        long totalPrice = TextUtils.isEmpty(mTotalAmount) ? 0L : new BigDecimal(mTotalAmount).longValue();
        if (type == 5) {
            return mPayContent.pay.pcard.getMaxFaceValue() < totalPrice;
        }
        if (type == 6) {
            return mPayContent.pay.yxcard.getMaxFaceValue() < totalPrice;
        }
        if (type == 7) {
            return mPayContent.pay.nobanksms.getMaxFaceValue() < totalPrice;
        }
        // Any mode other than 5, 6 or 7 counts as disabled.
        return true;
    }
}
