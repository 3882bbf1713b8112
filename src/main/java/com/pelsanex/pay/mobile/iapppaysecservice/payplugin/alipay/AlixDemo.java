/*
 * Lists sample products in a ListView; tapping one builds a quoted key="value" order string from
 * the stored AliPay partner settings and that product, signs it with the RSA private key through
 * SignUtils, URL-encodes the signature, and hands the full string to MspPayer.pay together with
 * mHandler. The result string comes back to mHandler as message 2, which closes the progress
 * dialog and passes the string to ResultChecker. MspHelper.detectMobileSp(1) runs in onCreate with
 * its result ignored, and again before each payment, where false stops it.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ResourceHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 支付宝demo
 *
 */
public class AlixDemo extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	static String TAG = "AppDemo4";

	ListView productListView = null;
	ProductAdapter productAdapter = null;
	ArrayList<ProductList.Product> products;

	private ProgressDialog progressDialog = null;
	/**
	 * Loaded once in onCreate and read by buildOrderInfo, signOrder and isPartnerConfigured, so
	 * those work only after onCreate has run.
	 */
	private PayConfigHelper.AliPayConfig partnerConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		partnerConfig = PayConfigHelper.getInstance(this).getAliPayConfig();
		MspHelper mspHelper = new MspHelper(this);
		mspHelper.detectMobileSp(1);

		initProductList();
	}

	void initProductList() {
		ProductList productList = new ProductList();
		products = productList.getProducts();

		productAdapter = new ProductAdapter(this, products);
		productListView = new ListView(this);
		setContentView(productListView);
		productListView.setAdapter(productAdapter);
		productListView.setOnItemClickListener(this);
		productListView.setOnItemLongClickListener(this);
	}

	/**
	 * 构造支付订单参数列表
	 * 
	 * @param position
	 *            商品信息
	 * @return 支付订单参数列表
	 */
	String buildOrderInfo(int position) {
		// Builds a quoted key="value" list joined by '&'.
		String strOrderInfo = "partner=" + "\"" + partnerConfig.partner
				+ "\"";

		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + partnerConfig.seller + "\"";

		strOrderInfo += "&";
		// 商品订单号，15位
		strOrderInfo += "out_trade_no=\"" + generateOutTradeNo() + "\"";

		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=\"" + products.get(position).subject + "\"";

		// 商品详情
		strOrderInfo += "&";
		strOrderInfo += "body=\"" + products.get(position).body + "\"";

		// 商品金额
		strOrderInfo += "&";
		// Strips the "一口价:" label so only the amount remains, for example "一口价:0.01" becomes
		// "0.01".
		strOrderInfo += "total_fee=\""
				+ products.get(position).priceText.replace("一口价:", "") + "\"";

		// 服务器异步通知页面路径
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + "http://notify.example/index.jsp" + "\"";

		return strOrderInfo;
	}

	/**
	 * 生成15位商户外部订单号
	 * 
	 * @return 生成15位商户外部订单号
	 */
	String generateOutTradeNo() {
		// 10 date digits plus 5 random digits.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// nextInt(90000) + 10000 lies in 10000–99999, always five digits, and "MMddHHmmss" always
		// gives ten, so the key is exactly 15 characters and the substring only caps that length;
		// two calls in the same second differ only by the random part.
		key += r.nextInt(90000) + 10000;
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * 对支付参数信息进行签名
	 * 
	 * @param strOrderInfo
	 *            待签名订单信息
	 * @return 签名
	 */
	String signOrder(String signType, String strOrderInfo) {
		// Ignores the signType argument: the only type is RSA.
		return SignUtils.sign(strOrderInfo, partnerConfig.rsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignTypeParam() {

		return "sign_type=\"RSA\"";
	}

	/**
	 * get the characet encoding. 获取字符编码
	 * 
	 */
	String getCharsetParam() {
		return "charset=\"utf-8\"";
	}

	/**
	 * the OnItemClickListener of the ProductListView 商品列表项的响应
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MspHelper mspHelper = new MspHelper(this);
		// A false result ends the click silently, before any order is built.
		boolean isMobile_spExist = mspHelper.detectMobileSp(1);
		if (!isMobile_spExist) {
			return;
		}
		if (!isPartnerConfigured()) {
			AlertHelper.showDialog(AlixDemo.this, "提示", "缺少partner或者seller，请在"
					+ "src/com/alipay/android/appDemo4/PartnerConfig.java"
					+ "中增加。", ResourceHelper.getDrawable("pay_title_icon"));
			return;
		}

		// start the pay.
		/**
		 * 准备数据，获取签名，获取待签名字符串、签名的算法、编码、签名类型。 具体内容在后面的函数定义具体分析。
		 */
		try {
			String orderInfo = buildOrderInfo(position);
			String signType = getSignTypeParam();
			String strsign = signOrder(signType, orderInfo);

			// 对签名进行编码
			strsign = URLEncoder.encode(strsign);

			/**
			 * 完整的符合支付宝参数规范的订单信息
			 */
			final String payInfo = orderInfo + "&sign=" + "\"" + strsign
					+ "\"" + "&" + getSignTypeParam();

			MspPayer msp = new MspPayer();
			// The 2 passed here is the msg.what value that mHandler's switch handles, so the
			// payment result lands in case 2; true here only leads to showing the progress dialog.
			boolean bRet = msp.pay(payInfo, mHandler, 2, this);

			if (bRet) {
				// show the progress bar to indicate that we have started
				// paying.
				dismissProgress();
				// Any earlier progress dialog is closed first so the field holds only the newest
				// one, which case 2 of mHandler later closes.
				progressDialog = AlertHelper.showProgress(AlixDemo.this,null, "正在支付",false, true);
			} 

		} catch (Exception ex) {
			// Any exception while building, signing or starting the payment is reported as a short
			// toast instead of ending the activity.
			Toast.makeText(AlixDemo.this,
					ResourceLoader.getInstance(this).getString("pay_remote_call_failed"),
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	/** 判断是否设置了partner和seller */
	private boolean isPartnerConfigured() {
		String partner=partnerConfig.partner;
		String seller=partnerConfig.seller;
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0) {
			return false;
		} else {
			return true;
		}
		
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case 2:
					/* 先验签通知 */
					dismissProgress();
					AlertHelper.log(TAG, strRet);
					try {
						// The memo text is cut from between "memo=" and ";result="; when
						// ";result=" is missing, indexOf returns -1, substring throws, and the
						// catch shows the raw result string in a dialog instead of running
						// ResultChecker.
						String resultStatus = "memo=";
						int imemoStart = strRet.indexOf("memo=");
						imemoStart += resultStatus.length();
						int imemoEnd = strRet.indexOf(";result=");
						resultStatus = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(strRet,
								AlixDemo.this);
						resultChecker.checkResult();
					} catch (Exception e) {
						e.printStackTrace();
						AlertHelper.showDialog(AlixDemo.this, "提示", strRet,
								ResourceHelper.getDrawable("pay_title_icon"));
					}
					break;
				}

				// Runs for every message, including ones the switch does not handle.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 监听用户点击取消按钮
	 */
	static class CancelListener implements DialogInterface.OnCancelListener {
		Activity activity;

		CancelListener(Activity context) {
			activity = context;
		}

		/**
		 * For AlixDemo this reaches the onKeyDown override below, which ignores the null event and
		 * finishes the activity.
		 */
		public void onCancel(DialogInterface dialog) {
			/**
			 * 设置用户点击浏览器的取消按钮，结束该activity
			 */
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * 关闭进度条
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Throwable th) {
				}
				// Nulled after dismissal so repeated calls do nothing.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertHelper.log(TAG, "onKeyDown back");
			finish();
			return true;
		}
		// Other keys return false without calling super.onKeyDown, so the Activity's default key
		// handling is skipped for them.
		return false;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		try {
			// progressDialog is null when no payment started or after dismissProgress; the
			// resulting NullPointerException is caught below.
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
