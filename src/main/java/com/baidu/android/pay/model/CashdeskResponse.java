/*
 * Models the cash-desk reply: the user's state, the merchant, and the available payment modes,
 * plus client-side selection logic for the SMS and card modes in NoBankMode. NoBankMode.init fills
 * that state. For SMS payment it first picks a default operator from the SIM's subscriber ID. Then
 * each Operator chooses its smallest face value that covers the price plus its deduction, and
 * decodes its length rules. The chosen operator index lives in selectedOPos and the chosen amount
 * in each Operator's selectedValue; getSelectedOperator and getSelectedFaceValue read that state.
 */
package com.baidu.android.pay.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.pay.data.DataConfig;
import com.baidu.android.pay.util.codec.Base64;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 收银台接口
 */
public class CashdeskResponse extends BaseResponse {

	private static final long serialVersionUID = 4641901473562837186L;
	public String version;
	public Content content;
	/**
	 * Requires content to be non-null, and through Content.toString also user, sp and pay.
	 */
	@Override
	public String toString() {
		return "ResponseResult [ret=" + ret + ", msg=" + msg + ", content="
				+ content.toString() + "]";
	}
	
	/**
	 * 收银台 - content
	 */
	public static class Content implements Serializable {
		private static final long serialVersionUID = 7486403901481980347L;
		public User user;
		public SP sp;
		public Pay pay;
		/**
		 * Private with accessors, unlike the public fields; it stays 0 until setPayType is called.
		 */
		private int payType = 0;

		public int getPayType() {
			return payType;
		}

		public void setPayType(int payType) {
			this.payType = payType;
		}

		@Override
		public String toString() {
			return "[user=" + user.toString() + "#sp=" + sp.toString()
					+ "#pay=" + pay.toString() + "]";
		}
	}
	
	/**
	 * 收银台 - user
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = -1273103909085078415L;
		/**
		 * is_login is a string, so it is compared with STATUS_LOGINED as text; the NO_PASSWORD
		 * values match the int no_password_pay_status.
		 */
		public static final String STATUS_LOGINED = "1";
		public static final int NO_PASSWORD_TRUE = 1;		//用户支持免密支付
		public static final int NO_PASSWORD_FALSE = 0;
		public String is_login;		// 用户是否登录（0：未登录；1：登录）
		public String login_name;	// 登录名
		public String display_name; // 显示名
		public String true_name;	// 真实姓名
		public String no_password_pay_amount; // 免密支付金额
		public int no_password_pay_status;		// 用户是否支持免密支付
		public int is_semi_account;		// 用户是否为半账户（1是；0不是）
		public int is_repaired;
		public int certificate_type;
		public String certificate_code;
		@Override
		public String toString() {
			return "[is_login=" + is_login + "]";
		}
	}
	
	/**
	 * 收银台 - sp
	 */
	public static class SP implements Serializable {

		private static final long serialVersionUID = -1273103909085078415L;
		public String sp_company;
		@Override
		public String toString() {
			return "[sp_company=" + sp_company + "]";
		}
	}
	/**
	 * 收银台 - pay
	 */
	public static class Pay implements Serializable {

		private static final long serialVersionUID = -1273103909085078415L;
		public Balance balance;
		public EasyPay easypay;
		public NoBankMode nobanksms; // 短信
		public NoBankMode pcard; // 点卡
		public NoBankMode yxcard; // 游戏点卡
		/**
		 * Requires all five modes to be non-null; the nobanksms entry is labelled pay in the
		 * output.
		 */
		@Override
		public String toString() {
			return "[balance=" + balance.toString() + "#easypay="
					+ easypay.toString() + "#pay=" + nobanksms.toString() + "#pcard="
					+ pcard.toString() + "#yxcard=" + yxcard.toString() + "]";
		}
	}
	/**
	 * 收银台 - balance
	 */
	public static class Balance implements Serializable {

		private static final long serialVersionUID = -1273103909085078415L;
		public String balance_amount;	// 用户百度钱包余额
		public String balance_pay_status; // 余额支付状态：1，已绑卡，00未绑卡
		@Override
		public String toString() {
			return "[balance_amount=" + balance_amount + "#balance_pay_status="
					+ balance_pay_status + "]";
		}
	}
	
	/**
	 * 收银台 - easypay
	 */
	
	public static class EasyPay implements Serializable {

		private static final long serialVersionUID = -1273103909085078415L;
		
		/**
		 * Resolves to the nested BondCard below, which hides the top-level model.BondCard inside
		 * this class.
		 */
		public BondCard[] bind_card_arr;
	}
	
	public static class BondCard implements Serializable {

		private static final long serialVersionUID = -435838417454393708L;
		public String bank_code;	// 银行代码
		public String bank_name;	// 银行卡名称，银行名称
		public String account_no;	// 银行账号
		public int card_type;		// 	表示卡种：1信用卡；2借记卡/储蓄卡
		public String mobile;		// 预留手机号 手机号码（常用且认证）
		public String bind_time;	// 绑卡时间
		public String true_name;	//持卡人姓名
		public String bank_url;		//银行卡图片URL
		
		/**
		 * Leaves bank_name, true_name and bank_url out of the printout.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("");
			sb.append("BondCard Info [").append("\n");
			sb.append("bank_code = ").append(bank_code).append("\n");
			sb.append("account_no = ").append(account_no).append("\n");
			sb.append("card_type = ").append(card_type).append("\n");
			sb.append("mobile = ").append(mobile).append("\n");
			sb.append("bind_time = ").append(bind_time).append("\n");
			sb.append("]");
			
			return sb.toString();
		}
	}

	/**
	 * 收银台 - 短信/点卡/充值卡
	 */
	
	public static class NoBankMode implements Serializable {

		private static final long serialVersionUID = -2051109091668501932L;

		/**
		 * Must be non-null before init, getOperatorArryNames or getMaxFaceValue, since they
		 * iterate it directly.
		 */
		public Operator[] display; // 运营商
		public String total_amount; // 订单总金额，直接支付时由服务端给出
		public DirectPayPostInfo post_info; // 直接支付时提交的参数

		/**
		 * Same values as the keys in DataConfig, so an operator's ctype can look up its display
		 * name there.
		 */
		public static final int OPERATOR_MOBILE = 6001; // 移动
		public static final int OPERATOR_UNICOM = 6002; // 联通
		public static final int OPERATOR_TELECOM = 6003; // 电信

		/**
		 * Both values are negative, so setDefaultSmsSelect treats a missing SIM and an unknown
		 * carrier the same way.
		 */
		public static final int OPERATOR_NONE = -1; // 无SIM卡
		public static final int OPERATOR_UNKONW = -2; // 未知运营商

		/**
		 * Index into display of the chosen operator; it starts at 0 and changes only in
		 * setDefaultSmsSelect or by direct assignment.
		 */
		public int selectedOPos = 0;

		/**
		 * Only paytype 7 (SMS) picks a default operator. Every pay type then initializes each
		 * operator with the same price string, which must be empty or a valid decimal.
		 */
		public void init(Context context, String price, int paytype) {
			switch (paytype) {
			case 7: // 短信支付
				// 计算移动默认选中
				setDefaultSmsSelect(context);
				break;
			default:
				break;
			}

			for (Operator operator : display) {
				operator.init(price);
			}
		}

		/**
		 * Picks the first operator whose ctype matches the SIM's carrier, using mobile when there
		 * is no SIM or the carrier is unknown. Example: display [6002, 6001] with no SIM looks for
		 * 6001, so selectedOPos becomes 1. If nothing matches, selectedOPos keeps its earlier
		 * value.
		 */
		private void setDefaultSmsSelect(Context context) {
			int opreator = getSystemOperator(context);
			int i = 0;
			if (opreator < 0)
				opreator = OPERATOR_MOBILE;
			for (Operator operator : display) {
				if (operator.ctype == opreator) {
					selectedOPos = i;
					break;
				}
				i++;
			}
		}

		/**
		 * Reads the subscriber ID from the application context's TelephonyManager and maps its
		 * prefix to a code. A null or empty ID gives OPERATOR_NONE; an unmatched prefix gives
		 * OPERATOR_UNKONW.
		 */
		public static int getSystemOperator(Context context) {
			TelephonyManager telManager = (TelephonyManager) context
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			String imsi = telManager.getSubscriberId();
			if (TextUtils.isEmpty(imsi)) {
				return OPERATOR_NONE;
			}
			// 中国移动
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				return OPERATOR_MOBILE;
			}
			// 中国联通
			else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				return OPERATOR_UNICOM;
			}
			// 中国电信
			else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				return OPERATOR_TELECOM;
			}
			// 未知
			else {
				return OPERATOR_UNKONW;
			}
		}

		public Operator getSelectedOperator() {
			// Returns null when selectedOPos is past the end of display.
			if (selectedOPos < display.length) {
				return display[selectedOPos];
			}
			return null;
		}

		/**
		 * 获取当前选中运营商名字
		 */
		public String getSelectedOperatorName() {

			// Returns "" rather than null, both when no operator is selected and when its name is
			// unset.
			String name = "";

			Operator tmp = getSelectedOperator();
			if (tmp != null) {
				name = tmp.getcName();
			}

			return name != null ? name : "";
		}

		/**
		 * 获取运营商名字列表
		 */
		public String[] getOperatorArryNames() {
			// The result lines up with display by index, with a placeholder label for each
			// operator whose name is empty.
			String[] tmp = new String[display.length];
			for (int i = 0; i < display.length; i++) {
				if (TextUtils.isEmpty(display[i].cname)) {
					tmp[i] = "未知账号";
				} else {
					tmp[i] = display[i].cname;
				}
			}

			return tmp;
		}

		/**
		 * 获取最大的实际充值金额
		 */
		public long getMaxFaceValue() {
			// Starting at 0 means the result is never negative; it is 0 when display is empty or
			// no face value exceeds its deduction.
			long max = 0;
			long tmp = 0;
			for (Operator operator : display) {
				tmp = operator.getMaxFaceValue();
				if (tmp > max) {
					max = tmp;
				}
			}

			return max;
		}

		/**
		 * 运营商
		 */
		public static class Operator implements Serializable {

			private static final long serialVersionUID = -4281245084200881684L;

			public String cname;// 充值账号名称

			public int ctype; // 运营商类型

			public FaceValue[] amount; // 充值面额列表

			public String cnorule; // 卡号规则

			public String cpwdrule; // 密码规则
			public String cinfo; // 卡类信息
			public String nolen;
			public String pwdlen;

			private String tmp_nolen;
			private String tmp_pwdlen;

			/**
			 * 0 means nothing is chosen yet. init replaces it only while it is still 0, and stores
			 * -1 when no face value covers the price.
			 */
			private long selectedValue = 0;

			/**
			 * Does nothing when amount is null. Otherwise it fills an empty cname from DataConfig,
			 * picks the default amount, and caches the decoded length rules.
			 */
			public void init(String price) {
				if (amount != null) {
					if (TextUtils.isEmpty(cname)) {
						cname = DataConfig.getInstance()
								.getOperatorNameByType(ctype);
					}

					// 记录默认选中金额
					long value = -1;
					// Keeps the smallest a with a >= c + price, where compareTo != -1 means "not
					// less". Example: price "10" with (a,c) pairs (20,5), (12,3), (15,0): 20 >= 15
					// and 15 >= 10 qualify, 12 < 13 does not, so value ends as 15.
					long lastFaceValue = Long.MAX_VALUE;
					for (FaceValue items : amount) {
						BigDecimal bigA = new BigDecimal(items.a);
						BigDecimal bigPrice;
						// An empty price counts as zero; a non-numeric price makes the BigDecimal
						// constructor throw NumberFormatException, outside the try below.
						if (!TextUtils.isEmpty(price)) {
							bigPrice = new BigDecimal(price);
						} else {
							bigPrice = BigDecimal.ZERO;
						}
						BigDecimal bigC = new BigDecimal(items.c);
						if ((bigA.compareTo(bigC.add(bigPrice)) != -1)) {
							if (items.a < lastFaceValue) {
								lastFaceValue = items.a;
								value = items.a;
							}
						}
					}
					// Keeps any value already set by setSelectedValue or an earlier init, so
					// calling init again does not override that choice.
					if (selectedValue == 0) {
						selectedValue = value;
					}

					// Decodes each Base64 rule at most once, only while its cache is empty and the
					// source is present. The bytes become a string in the platform default
					// charset. If an exception occurs, any cache not yet filled stays unset.
					try {
						if (TextUtils.isEmpty(tmp_nolen)
								&& !TextUtils.isEmpty(nolen)) {
							byte[] tmpBytes = Base64.decode(nolen);
							if (tmpBytes != null) {
								tmp_nolen = new String(tmpBytes);
							}
						}
						if (TextUtils.isEmpty(tmp_pwdlen)
								&& !TextUtils.isEmpty(pwdlen)) {
							byte[] tmpBytes = Base64.decode(pwdlen);
							if (tmpBytes != null) {
								tmp_pwdlen = new String(tmpBytes);
							}
						}
					} catch (Exception e) {
					}
				}
			}

			public String getcName() {
				return cname;
			}

			/**
			 * Both getters return the decoded rules, which stay null until init has decoded them.
			 */
			public String getNolen() {
				return tmp_nolen;
			}

			public String getPwdlen() {
				return tmp_pwdlen;
			}

			public int getcType() {
				return ctype;
			}

			public long getSelectedValue() {
				return selectedValue;
			}

			public void setSelectedValue(long value) {
				this.selectedValue = value;
			}

			/**
			 * Returns, in the order of amount, every a with a >= price + c, using the same test as
			 * init; with init's example it gives [20, 15]. amount must be non-null.
			 */
			public long[] getFaceArrayValues(String price) {
				ArrayList<Long> tmpAry = new ArrayList<Long>();
				// 保留过滤
				for (FaceValue element : amount) {
					BigDecimal bigA = new BigDecimal(element.a);
					BigDecimal bigC = new BigDecimal(element.c);
					BigDecimal bigPrice;
					if (TextUtils.isEmpty(price)) {
						bigPrice = BigDecimal.ZERO;
					} else {
						bigPrice = new BigDecimal(price);
					}
					if ((bigA.compareTo(bigPrice.add(bigC)) != -1)) {
						tmpAry.add(element.a);
					}
				}
				long[] tmp = new long[tmpAry.size()];
				for (int i = 0; i < tmpAry.size(); i++) {
					tmp[i] = tmpAry.get(i);
				}

				return tmp;
			}

			/**
			 * Matches on face value a alone and returns the first match, or null when none
			 * matches, as after init stored -1.
			 */
			public FaceValue getSelectedFaceValue() {
				for (FaceValue item : amount) {
					if (selectedValue == item.a) {
						return item;
					}
				}
				return null;
			}

			/**
			 * 获取最大的实际充值金额
			 */
			public long getMaxFaceValue() {
				// Largest a - c across amount, floored at 0; for (20,5) and (15,0) it is 15.
				long max = 0;
				for (FaceValue item : amount) {
					if (item.a - item.c > max) {
						max = item.a - item.c;
					}
				}

				return max;
			}
		}

		/**
		 * 充值面额数据
		 */
		public static class FaceValue implements Serializable {

			private static final long serialVersionUID = -766895678738244491L;

			/**
			 * Face value and deduction are whole longs, while prices arrive as decimal strings, so
			 * comparisons against a price go through BigDecimal.
			 */
			public long a; // 面额

			public long b;

			public long c; // 扣除部分，面额减去它为实际充值金额
		}

	}
}
