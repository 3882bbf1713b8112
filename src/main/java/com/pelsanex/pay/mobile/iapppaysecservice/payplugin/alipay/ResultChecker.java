package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.content.Context;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;

/**
 * 检查支付宝返回的结果串：resultStatus={..};memo={..};result={订单信息&sign_type="RSA"&sign="..."}，
 * result 的签名用配置中的支付宝公钥验证
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	public String resultStatus;
	private String memo;
	private String result;
	private Context context;

	/**
	 * Each part is read up to its first '}', so a value containing '}' is cut short there. Missing
	 * parts stay null.
	 */
	public ResultChecker(String content, Context context) {
		this.context = context;
		resultStatus = getValue(content, "resultStatus={", "}");
		memo = getValue(content, "memo={", "}");
		result = getValue(content, "result={", "}");
	}

	/**
	 * @return 0: 无结果(未支付), 1: 验签失败, 2: 验签通过
	 */
	public int checkSign() {
		// Everything before "&sign_type=" is the signed text, e.g. a=1&sign_type="RSA"&sign="xyz"
		// checks "xyz" against "a=1". Without sign_type there is nothing to verify.
		int signType = result == null ? -1 : result.indexOf("&sign_type=");
		if (signType < 0) {
			return RESULT_INVALID_PARAM;
		}
		// The sign is the text between the quotes after &sign=.
		String sign = getValue(result, "&sign=\"", "\"");
		String publicKey = PayConfigHelper.getInstance(context).getAliPayConfig().alipayPublic;
		// A missing sign or a failed check, a bad key included, counts as failed, not invalid.
		if (sign != null && SignUtils.verify(result.substring(0, signType), sign, publicKey)) {
			return RESULT_CHECK_SIGN_SUCCEED;
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	/** 验签并把结果告诉用户 */
	public int checkResult() {
		int retVal = checkSign();
		String message;
		// Success is shown only when the sign passed and the status is "9000". Otherwise memo is
		// shown, or a default when memo is empty.
		if (retVal == RESULT_CHECK_SIGN_FAILED) {
			message = ResourceLoader.getInstance(context).getString("pay_check_sign_failed");
		} else if (retVal == RESULT_CHECK_SIGN_SUCCEED && "9000".equals(resultStatus)) {
			message = "支付成功";
		} else {
			message = TextUtils.isEmpty(memo) ? "支付未完成" : memo;
		}
		AlertHelper.showDialog(context, "提示", message, android.R.drawable.ic_dialog_info);
		return retVal;
	}

	/**
	 * Returns the text between start and the next end after it, or null when either is absent.
	 */
	private static String getValue(String content, String start, String end) {
		int begin = content.indexOf(start);
		if (begin < 0) {
			return null;
		}
		begin += start.length();
		int stop = content.indexOf(end, begin);
		return stop < 0 ? null : content.substring(begin, stop);
	}
}
