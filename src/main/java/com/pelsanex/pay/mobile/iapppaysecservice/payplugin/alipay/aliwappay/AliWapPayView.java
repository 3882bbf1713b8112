package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay;

import android.content.Context;
import android.webkit.WebView;

/**
 * 支付宝 wap 支付页，在支付界面内显示
 */
public class AliWapPayView extends WebView {

	public AliWapPayView(Context context) {
		super(context);
	}

	/** 离开支付页时停止加载 */
	public void cancelPay() {
		// Only stops the current load; the page stays.
		stopLoading();
	}
}
