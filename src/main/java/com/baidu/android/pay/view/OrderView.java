/*
 * Shows an order summary card whose content is inflated from the "ebpay_order_info" layout.
 * Callers fill in the amount with setPrice and the text fields with setPricingMessage. A click on
 * the card or on the arrow goes to onClick, which switches between a collapsed state showing one
 * product line and an expanded state showing the detail block.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;

public class OrderView extends LinearLayout implements View.OnClickListener {

    private ImageView mArrowView;
    private TextView mPriceTextView;
    private TextView mProductTextView;
    private View mSubOrderInfoView;
    private TextView mProductSubTextView;
    private TextView mAppNameTextView;
    private TextView mMerchanTextView;
    private TextView mHelpPhoneTextView;

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below find them; init runs in both constructors, so the setters can
        // be used right after construction.
        View v = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_order_info"), this);
        v.setOnClickListener(this);
        mPriceTextView = (TextView)findViewById(Res.id(getContext(), "tv_price"));
        mProductTextView = (TextView)findViewById(Res.id(getContext(), "tv_product"));
        mArrowView = (ImageView)findViewById(Res.id(getContext(), "img_arrow"));
        mSubOrderInfoView = findViewById(Res.id(getContext(), "v_sub_info"));
        mProductSubTextView = (TextView)findViewById(Res.id(getContext(), "tv_product_sub"));
        mAppNameTextView = (TextView)findViewById(Res.id(getContext(), "tv_app_name"));
        mMerchanTextView = (TextView)findViewById(Res.id(getContext(), "tv_merchant_name"));
        mHelpPhoneTextView = (TextView)findViewById(Res.id(getContext(), "tv_help_phone"));
        mArrowView.setOnClickListener(this);
    }

    public void setPrice(String price) {
        // The input is read as hundredths: "12345" becomes 123.45 and "7" becomes 0.07.
        // setScale(2) has no rounding mode, so a value needing more decimals, such as "1.5" giving
        // 0.015, throws ArithmeticException.
        BigDecimal _price = new BigDecimal(price).divide(new BigDecimal(100)).setScale(2);
        TextPaint paint = mPriceTextView.getPaint();
        paint.setFakeBoldText(true);
        mPriceTextView.setText(_price.toString());
    }

    public void setPricingMessage(String goodsName, String appname, String company, String phone) {
        mProductTextView.setText(goodsName);
        // The same name fills both the collapsed line and the expanded block, so either state
        // shows it.
        mProductSubTextView.setText(goodsName);

        // An empty or null value hides its row with GONE; no branch makes a row visible again, so
        // a later call with text leaves it hidden.
        if(!TextUtils.isEmpty(appname)){
            mAppNameTextView.setText(appname);
        }else{
            mAppNameTextView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(company)){
            mMerchanTextView.setText(company);
        }else{
            mMerchanTextView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(phone)){
            mHelpPhoneTextView.setText(phone);
        }else{
            mHelpPhoneTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) { // 切换
        // The detail block's visibility is the only toggle state: GONE means collapsed, so this
        // click expands it, hides the single product line and shows the collapse arrow.
        if (mSubOrderInfoView.getVisibility() == View.GONE) {
            mSubOrderInfoView.setVisibility(View.VISIBLE);
            mProductTextView.setVisibility(View.GONE);
            mArrowView.setImageResource(Res.drawable(getContext(), "ebpay_arrow_collapse_order"));
        } else {
            mSubOrderInfoView.setVisibility(View.GONE);
            mProductTextView.setVisibility(View.VISIBLE);
            mArrowView.setImageResource(Res.drawable(getContext(), "ebpay_arrow_expand_order"));
        }
    }

}
