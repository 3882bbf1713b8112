/*
 * Drives a no-bank-card payment for modes 5, 6 and 7, each backed by a NoBankMode taken from the
 * DirectPayContent. The host calls isDataValid, sets mCurrentPayMode and the total, then calls
 * initData; after that, chooseOperators supplies operator names for a picker and isFormValid
 * checks the chosen face value and card fields. realDoPay builds the form from post_info and the
 * stored card data and registers request 40980. The reply lands in onCacheSuccess or
 * onCacheFailed, which post progress and result messages to the host Handler and, for mode 7, send
 * an SMS built from the response.
 */
package com.baidu.android.pay.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.CashdeskResponse.NoBankMode;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("NewApi")
public class NoCardPayAgent extends AbstractPayAgent {

	/**
	 * pcard\yxcard\nobanksms动态数据结构集合，如果乐卡易卡话费的运营商下的面值价格列表，
	 */

	public NoBankMode pcard;

	public NoBankMode yxcard;

	public NoBankMode nobanksms;
	/**
	 * Chooses the branch every switch in this class takes; only 5, 6 and 7 are handled. With the
	 * default -1, initData and chooseOperators do nothing and isFormValid returns false.
	 */
	public int mCurrentPayMode = -1;

	/**
	 * Saved by isFormValid before any check, then sent by buildParams as card_number and card_pwd.
	 */
	public String mCardNo;
	public String mCardPass;

	/**
	 * Picker labels and preselected index, filled by chooseOperators from the active mode's
	 * operators; the index stays -1 when no mode matched.
	 */
	public String[] dialogStrings = null;
	public int dialogSelPos = 0;

	public long[] dialogfaceValues = null;
	/**
	 * Face value and fee of the last selection that passed the amount check in isFormValid;
	 * buildParams sends the face value as card_amount and adds the fee into coupon_amount.
	 */
	public long lastedSelectedFaceValue;
	public long lastedSelectedFee;
	/*
	 * item selected total amount of current pay
	 */
	private String mTotalAmount;

	/**
	 * @param context
	 *            宿主进程的context。
	 * @param callingPid
	 *            宿主进程的pid。
	 * @param handler
	 *            宿主进程提供的handler，用来向宿主进程发送消息。
	 */
	public NoCardPayAgent(Context context, int callingPid, Handler handler) {
		super(context, callingPid, handler);
	}

	/**
	 * Keeps an mContent that is already set and adopts dpc only when none is set. If the content,
	 * its user, the user's account or its pay block is missing, the payment is finished with code
	 * 2 and false tells the caller to stop.
	 */
	public boolean isDataValid(DirectPayContent dpc) {
		if (mContent == null) {
			mContent = dpc;
		}
		if (null == mContent || null == mContent.user
				|| null == mContent.user.account || null == mContent.pay) {
			finishPay(2, generatePayResult(2,
					null));
			return false;
		}
		return true;
	}

	/**
	 * Must be a decimal string, because isFormValid and buildParams parse it with new BigDecimal;
	 * initData passes it to each mode's init, so set it before initData.
	 */
	public void setTotalAmount(String totalAmount) {
		mTotalAmount = totalAmount;
	}

	/**
	 * Copies the active mode's NoBankMode from mContent.pay into the matching field and
	 * initialises it with the context, total and mode. chooseOperators, isFormValid and
	 * buildParams call that field directly, so this must run first for the current mode.
	 */
	public void initData() {
		LogUtil.logd("initData mCurrentPayMode=" + mCurrentPayMode);
		switch (mCurrentPayMode) {
		case 5:
			pcard = mContent.pay.pcard;
			if (pcard != null)
				pcard.init(mContext, mTotalAmount, mCurrentPayMode);
			break;
		case 6:
			yxcard = mContent.pay.yxcard;
			if (yxcard != null)
				yxcard.init(mContext, mTotalAmount, mCurrentPayMode);
			break;
		case 7:
			nobanksms = mContent.pay.nobanksms;
			if (nobanksms != null)
				nobanksms.init(mContext, mTotalAmount, mCurrentPayMode);
			break;
		}

	}

	/**
	 * Clears the dialog state first so an unknown mode leaves nothing stale. It then loads the
	 * mode's operator names and current selection and posts a mode-specific message with arg1
	 * 24579 for the host to show the picker.
	 */
	public void chooseOperators() {
		dialogSelPos = -1;
		dialogStrings = null;
		switch (mCurrentPayMode) {
		case 5:
			dialogStrings = pcard.getOperatorArryNames();
			dialogSelPos = pcard.selectedOPos;
			mHandler.sendMessage(mHandler.obtainMessage(24577,
					24579, 0));
			break;
		case 6:
			dialogStrings = yxcard.getOperatorArryNames();
			dialogSelPos = yxcard.selectedOPos;
			mHandler.sendMessage(mHandler.obtainMessage(24578,
					24579, 0));
			break;
		case 7:
			dialogStrings = nobanksms.getOperatorArryNames();
			dialogSelPos = nobanksms.selectedOPos;
			mHandler.sendMessage(mHandler.obtainMessage(24576,
					24579, 0));
			break;
		}
	}

	// check the selected face value and the card format
	public boolean isFormValid(String card_number, String card_pwd) {
		// The inputs are stored before validation, so they stay set even when a later check fails;
		// a mode with no selected operator returns false without posting anything.
		mCardNo = card_number;
		mCardPass = card_pwd;
		long tmpFaceValue = 0;
		long tmpfee = 0;
		NoBankMode.Operator tmpOperator = null;
		switch (mCurrentPayMode) {
		case 5:
			tmpOperator = pcard.getSelectedOperator();
			break;
		case 6:
			tmpOperator = yxcard.getSelectedOperator();
			break;
		case 7:
			tmpOperator = nobanksms.getSelectedOperator();
			break;
		}
		if (tmpOperator == null) {
			return false;
		}
		// A missing face value is reported to the host as what 4, arg1 81.
		NoBankMode.FaceValue fValue = tmpOperator.getSelectedFaceValue();
		if (fValue == null) {
			mHandler.sendMessage(mHandler.obtainMessage(4, 81,
					0));
			return false;
		}
		tmpFaceValue = fValue.a;
		tmpfee = fValue.c;
		BigDecimal bigtmpFaceValue = new BigDecimal(tmpFaceValue);
		// Parsing needs mTotalAmount to be a decimal string; null or non-numeric text makes this
		// constructor throw.
		BigDecimal bigTotalAmount = new BigDecimal(mTotalAmount);
		BigDecimal bigtmpfee = new BigDecimal(tmpfee);

		// Rejects the card when its face value is below total plus fee, since compareTo returns -1
		// only for strictly less. With total "48" and fee 3, a face value of 50 fails (50 < 51)
		// and posts arg1 84; with fee 2 it passes, because 50 equals 50.
		if (bigtmpFaceValue.compareTo(bigTotalAmount.add(bigtmpfee)) == -1) {
			mHandler.sendMessage(mHandler.obtainMessage(4, 84,
					0));
			return false;
		}

		// Saved only after the amount check passes, so a rejected selection keeps the previously
		// accepted values.
		lastedSelectedFaceValue = fValue.a;
		lastedSelectedFee = fValue.c;

		// Mode 7 skips the number and password pattern checks.
		if (7 != mCurrentPayMode) {
			// check format
			String nolen = tmpOperator.getNolen();
			// nolen and pwdlen are regular expressions from the operator, and matches() requires
			// the whole input to match. An empty or null pattern disables its check. A failure
			// posts arg1 85 for the number and arg1 86 for the password.
			if (!TextUtils.isEmpty(nolen)) {
				LogUtil.logd("nolen=" + nolen + "#card_number=" + card_number);
				Pattern pattern = Pattern.compile(nolen);
				Matcher matcher = pattern.matcher(card_number);
				if (!matcher.matches()) {
					mHandler.sendMessage(mHandler.obtainMessage(
							4, 85, 0));
					return false;
				}
			}
			String pwdlen = tmpOperator.getPwdlen();
			if (!TextUtils.isEmpty(pwdlen)) {
				LogUtil.logd("pwdlen=" + pwdlen);
				Pattern pattern = Pattern.compile(pwdlen);
				Matcher matcher = pattern.matcher(card_pwd);
				if (!matcher.matches()) {
					mHandler.sendMessage(mHandler.obtainMessage(
							4, 86, 0));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Registers the form from buildParams as request 40980 with this agent as listener, so the
	 * reply arrives in onCacheSuccess or onCacheFailed below. buildParams also posts the mode's
	 * arg1 0 message before registration.
	 */
	public void realDoPay() {
		mCacheManager.register(
				40980,
				ApiRequest.getCashDeskRequest(buildParams()), this);
	}

	@Override
	public void onCacheSuccess(int req_code, RequestInfo requstInfo,
			Object result) {
		LogUtil.logd("onCacheSuccess. response = " + (String) result);
		// Posted for every request code before anything else, as in onCacheFailed, so the host
		// always receives what 3, arg1 1 when a request completes.
		mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
		if (req_code == 40980) {
			NoBankPayResponse response = null;
			// A JSON parse failure only prints the stack trace and leaves response null; modes 5
			// and 6 still open the result screen with that null.
			try {
				response = JsonUtil.fromJson((String) result,
						NoBankPayResponse.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean exception = false;
			switch (mCurrentPayMode) {
			case 5:
				mHandler.sendMessage(mHandler.obtainMessage(
						24577, 1, 0));
				break;
			case 6:
				mHandler.sendMessage(mHandler.obtainMessage(
						24578, 1, 0));
				break;
			case 7:
				mHandler.sendMessage(mHandler.obtainMessage(
						24576, 1, 0));
				boolean isOk = false;
				// Mode 7 needs checkno, num and content all non-empty; num is the SMS destination
				// and content its text.
				if (response != null && response.content != null) {
					if (!TextUtils.isEmpty(response.content.checkno)
							&& !TextUtils.isEmpty(response.content.num)
							&& !TextUtils.isEmpty(response.content.content))
						isOk = true;
				}
				if (isOk) {
					try {
						LogUtil.logd("手机号：" + response.content.num
								+ "#发送内容：" + response.content.content);
						SmsManager sms = SmsManager.getDefault();
						sms.sendTextMessage(response.content.num, null,
								response.content.content, null, null);
						LogUtil.logd("短信已经发出！！！");
					} catch (SecurityException e) {
						exception = true;
						mHandler.sendMessage(mHandler.obtainMessage(
								0, 172, 0));
						LogUtil.logd("发送短信异常=" + e.toString());
					} catch (Exception e) {
						exception = true;
						mHandler.sendMessage(mHandler.obtainMessage(
								4, 87, 0));
						LogUtil.logd("发送短信异常=" + e.toString());
					}
				} else {
					// Incomplete SMS data posts what 88, arg1 13 and returns early, skipping the
					// result screen.
					LogUtil.errord("木有数据呀，亲，让我怎么处理，还是把我杀了吧，哭。。。");
					mHandler.sendMessage(mHandler.obtainMessage(
							88, 13, 0));
					return;
				}
				break;
			}
			// Reached for modes 5 and 6 and after a sent SMS; an unrecognised mode also arrives
			// here without any mode message having been posted.
			if (!exception)
				startPayResultActivity(response, mCurrentPayMode);
		} else {
			super.onCacheSuccess(req_code, requstInfo, result);
		}
	}

	/**
	 * Adds the parsed response and pay mode to the extras of the host Activity's intent and posts
	 * them as what 5, arg1 8, arg2 20. mContext must be an Activity whose intent carries extras.
	 */
	private void startPayResultActivity(NoBankPayResponse response, int payType) {
		Bundle bundle = ((Activity) mContext).getIntent().getExtras();
		bundle.putSerializable("extra_pay_result", response);
		bundle.putInt("extra_pay_type", payType);
		mHandler.sendMessage(mHandler.obtainMessage(5,
				8, 20, bundle));
	}

	@Override
	public void onCacheFailed(int req_code, RequestInfo requstInfo,
			CacheException e) {
		mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
		super.onCacheFailed(req_code, requstInfo, e);
		// Error code -8 ends handling right after the base class has run. Errors for which
		// CheckUtils.isShowExitDialog is true post what 0, arg1 7 with the code and message
		// instead of the per-mode messages.
		if (e.getErrorCode() == -8) {
			return;
		}
		if (CheckUtils.isShowExitDialog(e)) {
			mHandler.sendMessage(mHandler.obtainMessage(0,
					7, e.getErrorCode(), e.getMessage()));
			return;
		}

		// Only request 40980 gets the per-mode arg1 2 message, followed by what 88, arg1 2197
		// carrying the error code and message; other request codes stop after the base handling.
		if (req_code == 40980) {
			switch (mCurrentPayMode) {
			case 5:
				mHandler.sendMessage(mHandler.obtainMessage(
						24577, 2, 0));
				break;
			case 6:
				mHandler.sendMessage(mHandler.obtainMessage(
						24578, 2, 0));
				break;
			case 7:
				mHandler.sendMessage(mHandler.obtainMessage(
						24576, 2, 0));
				break;
			}
			mHandler.sendMessage(mHandler.obtainMessage(88,
					2197, e.getErrorCode(), e.getMessage()));
		}

	}

	/**
	 * Reads post_info from mContent.pay for the mode, but reads the selected operator from the
	 * field set by initData, so both must come from the same mode. The mode must be 5, 6 or 7.
	 */
	private List<NameValuePair> buildParams() {
		DirectPayPostInfo direct_post_info = null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		int type = 0;
		NoBankMode.Operator tmpOperator = null;
		switch (mCurrentPayMode) {
		case 5:
			direct_post_info = mContent.pay.pcard.post_info;
			tmpOperator = pcard.getSelectedOperator();
			mHandler.sendMessage(mHandler.obtainMessage(24577,
					0, 0));
			break;
		case 6:
			direct_post_info = mContent.pay.yxcard.post_info;
			tmpOperator = yxcard.getSelectedOperator();
			mHandler.sendMessage(mHandler.obtainMessage(24578,
					0, 0));
			break;
		case 7:
			direct_post_info = mContent.pay.nobanksms.post_info;
			tmpOperator = nobanksms.getSelectedOperator();
			mHandler.sendMessage(mHandler.obtainMessage(24576,
					0, 0));
			break;
		}
		type = tmpOperator.getcType();
		// direct_post_info start
		list.add(new BasicNameValuePair("charge_card_type", type + ""));
		list.add(new BasicNameValuePair("reqip", direct_post_info.reqip));
		list.add(new BasicNameValuePair("post_noise_value",
				direct_post_info.post_noise_value));
		list.add(new BasicNameValuePair("sign", direct_post_info.sign));
		list.add(new BasicNameValuePair("buyer_login_name",
				direct_post_info.buyer_login_name));
		list.add(new BasicNameValuePair("buyer_user_id",
				direct_post_info.buyer_user_id));
		list.add(new BasicNameValuePair("pay_type", direct_post_info.pay_type));
		list.add(new BasicNameValuePair("service", direct_post_info.service));
		list.add(new BasicNameValuePair("ret_url", direct_post_info.ret_url));
		list.add(new BasicNameValuePair("amount", String
				.valueOf(direct_post_info.amount)));
		list.add(new BasicNameValuePair("count", String
				.valueOf(direct_post_info.count)));
		list.add(new BasicNameValuePair("trans_need_to_pay",
				direct_post_info.trans_need_to_pay));
		list.add(new BasicNameValuePair("every_amount_tpl", String
				.valueOf(direct_post_info.every_amount_tpl)));
		list.add(new BasicNameValuePair("every_order_no",
				direct_post_info.every_order_no));
		list.add(new BasicNameValuePair("first_sp_id_tpl",
				direct_post_info.first_sp_id_tpl));
		list.add(new BasicNameValuePair("first_seller_login_name",
				direct_post_info.first_seller_login_name));
		list.add(new BasicNameValuePair("first_seller_user_id",
				direct_post_info.first_seller_user_id));
		list.add(new BasicNameValuePair("recv_type", String
				.valueOf(direct_post_info.recv_type)));
		list.add(new BasicNameValuePair("coupon_strategy", ""));
		// direct_post_info end

		// card info start
		list.add(new BasicNameValuePair("card_number", mCardNo));
		list.add(new BasicNameValuePair("card_pwd", mCardPass));
		list.add(new BasicNameValuePair("card_amount", lastedSelectedFaceValue
				+ ""));
		// coupon_amount is the total plus the fee: a total of "48" with fee 3 is sent as "51".
		list.add(new BasicNameValuePair("coupon_amount", new BigDecimal(mTotalAmount)
				.add(BigDecimal.valueOf(lastedSelectedFee)).toString()));
		// card info end

		LogUtil.logd("charge_card_type=" + type + "#card_number=" + mCardNo
				+ "#card_amount="
				+ lastedSelectedFaceValue + "#coupon_amount=" + mTotalAmount
				+ lastedSelectedFee);
		return list;
	}
}
