/*
 * Shows an order summary: a bold price, a product name and a block of sub details with app name,
 * merchant and help phone that can be opened and closed. init inflates one of two layouts, chosen
 * by AppConfig.DEBUG_MODE, and binds the views. It then hides the sub block 100 ms later, so the
 * view starts collapsed. Callers fill it through setPrice and setPricingInfo. Taps on the arrow or
 * the welcome area switch between the collapsed and expanded states in onClick.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;

public class OrderView extends LinearLayout implements OnClickListener {

	private TextView mPriceTextView;
	private TextView mProductTextView;
	private TextView mProductSubTextView;
	private TextView mAppNameTextView;
	private TextView mMerchanTextView;
	private TextView mHelpPhoneTextView;
	private View mWelcomeView;
	private ImageView mArrowView;
	private View mSubOrderInfoView;

	public OrderView(Context context) {
		super(context);
		init();
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if(AppConfig.DEBUG_MODE){
			LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_order_info_h"),this);
		}else{
			LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_order_info_v"),this);
		}
		
		mWelcomeView = findViewById(Res.id(getContext(), "welcome_page"));
		mPriceTextView = (TextView) findViewById(Res.id(getContext(), "tv_price"));
		mProductTextView = (TextView) findViewById(Res.id(getContext(),
				"tv_product"));
		mArrowView = (ImageView) findViewById(Res.id(getContext(), "img_arrow"));
		mSubOrderInfoView = findViewById(Res.id(getContext(), "v_sub_info"));
		mProductSubTextView = (TextView) findViewById(Res.id(getContext(), "tv_product_sub"));
		mAppNameTextView = (TextView) findViewById(Res.id(getContext(), "tv_app_name"));
		mMerchanTextView = (TextView) findViewById(Res.id(getContext(), "tv_merchant_name"));
		mHelpPhoneTextView = (TextView) findViewById(Res.id(getContext(), "tv_help_phone"));

		mArrowView.setOnClickListener(this);
		mWelcomeView.setOnClickListener(this);
		
		// Posted on the main looper so the hide runs after inflation, whatever thread built the
		// view; until then the sub block shows as the layout defines it.
		Handler hander = new Handler(Looper.getMainLooper());
		hander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mSubOrderInfoView.setVisibility(View.GONE);
			}
		}, 100);
	}

	public void setPrice(String price) {
		// The string is an amount in hundredths: "1250" becomes 12.50 after the divide and the
		// two-place scale. A non-numeric string throws NumberFormatException here.
		BigDecimal _price = new BigDecimal(price);
		_price = _price.divide(new BigDecimal(100));
		TextPaint tp = mPriceTextView.getPaint();
		tp.setFakeBoldText(true);
		mPriceTextView.setText(_price.setScale(2).toString());
	}

	public void setPricingInfo(PricingMessageResponse msg) {
		// A null response leaves every text view as it was.
		if(msg != null){
			mProductTextView.setText(msg.getChargePointName());
			mProductSubTextView.setText(msg.getChargePointName());
			mAppNameTextView.setText(msg.getWaresName());
			mMerchanTextView.setText(msg.getCpName());
			mHelpPhoneTextView.setText(msg.getCpServiceNo());
			// Non-empty service info held on the application replaces the merchant service number
			// set just above.
			if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
				mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The two states swap the product line with the sub block, so only one of them is visible,
		// and the arrow icon follows the state.
		if(mSubOrderInfoView.getVisibility() == View.GONE){
			mSubOrderInfoView.setVisibility(View.VISIBLE);
			mProductTextView.setVisibility(View.GONE);
			mArrowView.setImageResource(Res.drawable(getContext(), "aipay_arrow_collapse_order"));
		}else{
			mSubOrderInfoView.setVisibility(View.GONE);
			mProductTextView.setVisibility(View.VISIBLE);
			mArrowView.setImageResource(Res.drawable(getContext(), "aipay_arrow_expand_order"));
		}
	}

}
