/*
 * Reads payment settings from a PrefsHelper store, keyed by the string constants below, and turns
 * them into price lists, card-type maps, maxima, membership checks and two plain config holders.
 * Card prices under the three card keys are stored as '#'-separated integers, while the
 * denomination list under DENOMINATION_KEY is ':'-separated. The helper keeps no parsed state:
 * each public getter reads the store again, and getInstance builds a new helper on every call. An
 * unset or empty key gives null, 0, false or the passed default, depending on the method.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付渠道辅助工具类（用于获取配置的支付信息）
 */
public class PayConfigHelper {
	/**
	 * Overwritten on every getInstance call, so it never acts as a shared cached instance; it only
	 * points at the most recently built helper.
	 */
	private static PayConfigHelper instance = null;

	/**
	 * Set only by the Context constructor; a helper made by the no-argument constructor would
	 * leave it null, and any getter would then throw NullPointerException.
	 */
	private PrefsHelper prefsStore;
	// 支付宝-支付配置
	private static final String ALI_PARTNER_KEY = "ali_partner";
	private static final String ALI_SELLER_KEY = "ali_seller";
	private static final String ALI_RSA_PRIVATE_KEY = "ali_rsa_private";
	private static final String ALI_ALIPAY_PUBLIC_KEY = "ali_alipay_public";
	private static final String ALI_PAY_KEY = "aipaykey";

	// 财付通-（腾付通）支付配置
	public static final String BARGAINOR_ID_KEY = "bargainor_id";
	// 财付通-（一卡通）支付配置
	public static final String TOKEN_ID_KEY = "token_id";
	public static final String CALLER_KEY = "caller";

	// 易宝配置
	public static final String PARTNER_ID_KEY="partentId";
	public static final String EB_PAY_KEY_KEY="ebPayKey";
	public static final String RETURN_URL_KEY="returnUrl";

	// 神州付
	public static final String SHENZHOUFU_SZX_KEY = "shenzhoufu_pay_szx";
	public static final String SHENZHOUFU_UNICOM_KEY = "shenzhoufu_pay_unicom";
	public static final String SHENZHOUFU_TELECOM_KEY = "shenzhoufu_pay_telecom";

	// 高阳
	private static final String DENOMINATION_KEY = "gaoyang_denomination";
	
	private static final String ALI_CALLBACK_KEY="ali_alipay_callback";
	private static final String ALI_WAP_PARTNER_KEY="ali_wappartner";
	private static final String ALI_WAP_SELLER_KEY="ali_wapseller";
	private static final String ALI_WAP_RSA_PRIVATE_KEY="ali_waprsa_private";
	private static final String ALI_WAP_ALIPAY_PUBLIC_KEY="ali_wapalipay_public";
	private static final String ALI_WAP_CALLBACK_URL_KEY="ali_wappay_callback_url";
	private static final String ALI_WAP_MD5_KEY_KEY="ali_wappay_md5_key";
	private static final String ALI_WAP_SIGN_TYPE_KEY="ali_wappay_sign_type";
	
	// 通用
	public static final String FASTPAY_MIN_FEE_KEY = "fastpay_min_fee";

	private PayConfigHelper(Context mContext) {
		prefsStore = new PrefsHelper(mContext);
	}

	private PayConfigHelper() {
	}
	
	/**
	 * 每次调用都创建新的实例
	 */
	public synchronized static PayConfigHelper getInstance(Context mContext) {
		// Clearing and rebuilding means two calls never return the same object; the
		// synchronization only orders the writes to the static field.
		instance = null;
		instance = new PayConfigHelper(mContext);
		return instance;
	}
	
	
	public String getAliPayCallback(){
		Logger.logMethod("PayConfigHelper", "getAliPayCallBack()", "AliPay callback = "
			+ prefsStore.getString(ALI_CALLBACK_KEY, ""));
			return prefsStore.getString(ALI_CALLBACK_KEY, "");
	}

	/**
	 * 获取腾付通商户号
	 */
	public String getTenPayBargainorId2() {
		String tenpay_bargainor_id = prefsStore.getString(BARGAINOR_ID_KEY, "");
		Logger.logMethod("PayConfigHelper", "getTenPayBargainorId()",
				"TENPAY_BARGAINOR_ID = " + Logger.mask(tenpay_bargainor_id, 7));
		return tenpay_bargainor_id;
	}

	/**
	 * 获取支持的面值金额
	 * 
	 * @param typeString
	 *            卡类型对应的配置键
	 */
	public ArrayList<String> getCardPriceList(String typeString,
			int... defaultPriceArray) {
		// With no vararg the floor is -1, so every non-negative stored price passes, and only the
		// first vararg is used. Example: stored "10#30#50" with getCardPriceList(key, 30) gives
		// ["30", "50"]; without a floor it gives all three.
		int defaultPrice = -1;
		if (defaultPriceArray != null && defaultPriceArray.length > 0) {
			defaultPrice = defaultPriceArray[0];
		}

		String arrayString = prefsStore.getString(typeString, "");
		Logger.logMethod("PayConfigHelper", "getShenZhouFuPayList()",
				"shenzhoufu support card type = " + typeString
						+ " spport price " + arrayString);

		// Null means the key is unset or empty, which differs from an empty list, returned when
		// every stored price is below the floor.
		if (arrayString == null || "".equals(arrayString))
			return null;

		ArrayList<String> arrayList = new ArrayList<String>();
		String[] split = arrayString.split("#");

		for (String item : split) {
			// Unlike the other parsers in this class, this parse has no try/catch, so a
			// non-numeric entry sends NumberFormatException to the caller.
			int itemInt = Integer.parseInt(item);
			if (itemInt >= defaultPrice) {
				arrayList.add(item);
			}
		}
		return arrayList;
	}

	/**
	 * 根据充值面值获取对应支持的卡类型
	 * 
	 * @param price
	 * @return Map<Integer, String>
	 */
	public Map<Integer, String> getCardTypeMap(int price) {
		// A TreeMap orders the keys 0, 1, 2, so callers iterating the map see the present card
		// types in that fixed order.
		Map<Integer, String> cardMap = new TreeMap<Integer, String>();

		// Each lookup returns its own key when at least one stored price for that card is at or
		// above the requested price, otherwise null.
		String szx = findCardKeyForPrice(SHENZHOUFU_SZX_KEY, price);
		String unicom = findCardKeyForPrice(SHENZHOUFU_UNICOM_KEY, price);
		String telecom = findCardKeyForPrice(SHENZHOUFU_TELECOM_KEY, price);

		if (szx != null && !"".equals(szx)) {
			cardMap.put(new Integer(0), "移动卡");
		}
		if (unicom != null && !"".equals(unicom)) {
			cardMap.put(new Integer(1), "联通卡");
		}
		if (telecom != null && !"".equals(telecom)) {
			cardMap.put(new Integer(2), "电信卡");
		}
		// Null rather than an empty map signals that no card type can cover the price.
		if (cardMap.isEmpty()) {
			return null;
		}
		return cardMap;
	}

	/**
	 * Returns the key itself as a found marker, not a price. Example: stored "10#30#50", price 40:
	 * 10 and 30 are too small, 50 matches, so the key comes back. A non-numeric entry reached
	 * before a match makes the whole lookup return null, and entries after the first match are
	 * never parsed.
	 */
	private String findCardKeyForPrice(String key, int price) {
		String arrayString = prefsStore.getString(key, "");
		if (arrayString == null || "".equals(arrayString))
			return null;

		String[] split = arrayString.split("#");
		int itemInt = -1;
		for (String itemString : split) {

			if (itemString == null) {
				continue;
			}

			try {
				itemInt = Integer.parseInt(itemString);
				if (price <= itemInt) {
					return key;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Largest value in the ':'-separated denomination list, skipping entries that fail to parse;
	 * starting from 0 keeps the result non-negative and gives 0 for an unset key. Example:
	 * "1000:3000:500" gives 3000.
	 */
	public int getMaxDenomination() {
		String arrayString = prefsStore.getString(DENOMINATION_KEY, "");
		int maxFee = 0;
		if (arrayString == null || "".equals(arrayString))
			return maxFee;

		String[] split = arrayString.split(":");
		int itemInt = -1;
		for (String itemString : split) {
			if (itemString == null) {
				continue;
			}
			try {
				itemInt = Integer.parseInt(itemString);
			} catch (Exception e) {
				continue;
			}

			if (maxFee < itemInt) {
				maxFee = itemInt;
			}
		}
		return maxFee;
	}

	/**
	 * 获取支持的最大充值面额
	 */
	public int getMaxCardPrice() {
		// Takes the largest of the three per-card maxima; an unset card key contributes 0, so it
		// never raises the result.
		int maxCurrent = getMaxPriceForKey(SHENZHOUFU_SZX_KEY);

		int current = getMaxPriceForKey(SHENZHOUFU_UNICOM_KEY);
		if (current > maxCurrent) {
			maxCurrent = current;
		}

		current = getMaxPriceForKey(SHENZHOUFU_TELECOM_KEY);
		if (current > maxCurrent) {
			maxCurrent = current;
		}

		return maxCurrent;
	}


	/**
	 * 获取各卡类型最大面额中的最小值
	 */
	public int getMinCardPrice() {
		// Compares per-card maxima, not minima, so the result is the highest price that every card
		// type reaches. An unset key reports 0, so one unconfigured card type pulls the result to
		// 0. Example: maxima 100, 50 and unset give 0; 100, 50 and 30 give 30.
		int minCurrent = getMaxPriceForKey(SHENZHOUFU_SZX_KEY);

		int current = getMaxPriceForKey(SHENZHOUFU_UNICOM_KEY);
		if (current < minCurrent) {
			minCurrent = current;
		}

		current = getMaxPriceForKey(SHENZHOUFU_TELECOM_KEY);
		if (current < minCurrent) {
			minCurrent = current;
		}

		return minCurrent;
	}
	
	private int getMaxPriceForKey(String key) {
		String arrayString = prefsStore.getString(key, "");
		int max = 0;
		if (arrayString == null || "".equals(arrayString))
			return max;

		String[] split = arrayString.split("#");
		int current = -1;
		for (String itemString : split) {
			try {
				current = Integer.parseInt(itemString);
			} catch (Exception e) {
				continue;
			}
			if (current > max) {
				max = current;
			}
		}
		return max;
	}

	private int getMinPriceForKey(String key) {
		String arrayString = prefsStore.getString(key, "");
		int min = 0;
		if (arrayString == null || "".equals(arrayString))
			return min;

		String[] split = arrayString.split("#");
		int current = -1;
		for (String itemString : split) {
			try {
				current = Integer.parseInt(itemString);
			} catch (Exception e) {
				continue;
			}
			if (current < min) {
				min = current;
			}
		}
		return min;
	}
	
	/**
	 * 判断是否支持充值的金额数目
	 * 
	 * @param price
	 */
	public boolean isDenominationSupported(int price) {
		// Compares strings rather than numbers, so a stored entry "0100" does not match price 100,
		// whereas hasDenomination parses each entry and would match it.
		String arrayString = prefsStore.getString(DENOMINATION_KEY, "");
		if (arrayString == null || "".equals(arrayString))
			return false;

		String[] split = arrayString.split(":");
		for (String itemString : split) {
			if (itemString == null) {
				continue;
			}
			if (itemString.equals(price + "")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得所有的面额列表（以元为单位）
	 */
	public ArrayList<String> getGaoyangDenominationYuan(int... defaultPriceArray) {
		int defaultPrice = -1;
		if (defaultPriceArray != null && defaultPriceArray.length > 0) {
			defaultPrice = defaultPriceArray[0];
		}
		ArrayList<String> arrayList = new ArrayList<String>();

		String arrayString = prefsStore.getString(DENOMINATION_KEY, "");
		if (arrayString == null || "".equals(arrayString))
			return null;

		String[] split = arrayString.split(":");
		int itemInt = -1;
		for (String itemString : split) {
			if (itemString == null) {
				continue;
			}

			try {
				itemInt = Integer.parseInt(itemString);
				if (defaultPrice <= itemInt) {
					arrayList.add((itemInt / 100) + "元");
				}
			} catch (Exception e) {
				return null;
			}
		}
		return arrayList;
	}

	/**
	 * Same filter as getGaoyangDenominationYuan but keeps the stored strings unchanged: a floor of
	 * 500 turns "100:500:1000" into ["500", "1000"], and one unparsable entry makes the result
	 * null.
	 */
	public ArrayList<String> getGaoyangDenominationList(int... defaultPriceArray) {
		int defaultPrice = -1;
		if (defaultPriceArray != null && defaultPriceArray.length > 0) {
			defaultPrice = defaultPriceArray[0];
		}
		ArrayList<String> arrayList = new ArrayList<String>();

		String arrayString = prefsStore.getString(DENOMINATION_KEY, "");
		if (arrayString == null || "".equals(arrayString))
			return null;

		String[] split = arrayString.split(":");
		int itemInt = -1;
		for (String itemString : split) {
			if (itemString == null) {
				continue;
			}

			try {
				itemInt = Integer.parseInt(itemString);
				if (defaultPrice <= itemInt) {
					arrayList.add(itemString);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return arrayList;
	}

	/**
	 * 判断面额列表中是否有该面额
	 */
	public boolean hasDenomination(int price) {
		// Numeric comparison, so "0100" matches 100; but an unparsable entry reached before a
		// match ends the search with false.
		String arrayString = prefsStore.getString(DENOMINATION_KEY, "");
		if (arrayString == null || "".equals(arrayString))
			return false;

		String[] split = arrayString.split(":");
		int itemInt = -1;
		for (String itemString : split) {
			if (itemString == null) {
				continue;
			}
			try {
				itemInt = Integer.parseInt(itemString);
				if (price == itemInt) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing PayConfigHelper; it is a plain
	 * field holder that getAliPayConfig fills and returns.
	 */
	public class AliPayConfig {
		public String partner;
		public String seller;
		public String rsaPrivate;
		public String alipayPublic;
		public String aipayKey;
		public String wapAlipayPublic;
		public String wapPartner;
		public String wapSeller;
		public String wapRsaPrivate;
		public String wapCallbackUrl;
		public String wapMd5Key;
		public String wapSignType;

	}

	public AliPayConfig getAliPayConfig() {
		AliPayConfig aliPay = new AliPayConfig();
		// 支付宝
		aliPay.partner = prefsStore.getString(ALI_PARTNER_KEY, "");
		aliPay.seller = prefsStore.getString(ALI_SELLER_KEY, "");
		aliPay.rsaPrivate = prefsStore.getString(ALI_RSA_PRIVATE_KEY, "");
		aliPay.alipayPublic = prefsStore.getString(ALI_ALIPAY_PUBLIC_KEY, "");
		aliPay.aipayKey = prefsStore.getString(ALI_PAY_KEY, "");
		Logger.logMethod("PayConfigHelper", "getAliPay()", "AliPay aliPartner = "
				+ Logger.mask(aliPay.partner, 7));
		Logger.logMethod("PayConfigHelper", "getAliPay()", "AliPay aliSeller = "
				+ Logger.mask(aliPay.seller, 7));
		Logger.logMethod("PayConfigHelper", "getAliPay()", "AliPay aliRSAPrivate = "
				+ Logger.mask(aliPay.rsaPrivate, 7));
		Logger.logMethod("PayConfigHelper", "getAliPay()", "AliPay aliAliPayPublic = "
				+ Logger.mask(aliPay.alipayPublic, 7));

		//wap paypartner配置
		aliPay.wapPartner=prefsStore.getString(ALI_WAP_PARTNER_KEY,"");
		aliPay.wapSeller = prefsStore.getString(ALI_WAP_SELLER_KEY,"");
		aliPay.wapRsaPrivate = prefsStore.getString(ALI_WAP_RSA_PRIVATE_KEY,"");
		aliPay.wapAlipayPublic = prefsStore.getString(ALI_WAP_ALIPAY_PUBLIC_KEY,"");
		// Unlike the other fields, these three pass non-empty defaults; the callback default is
		// the same value AliPayWebViewDialog starts with as its callback prefix.
		aliPay.wapCallbackUrl = prefsStore.getString(ALI_WAP_CALLBACK_URL_KEY,"http://www.pay.example/");
		aliPay.wapMd5Key = prefsStore.getString(ALI_WAP_MD5_KEY_KEY,"YOUR_WAP_MD5_KEY");
		aliPay.wapSignType = prefsStore.getString(ALI_WAP_SIGN_TYPE_KEY,"MD5");
		System.out.println("p = " + prefsStore.getString(ALI_WAP_PARTNER_KEY,""));
		System.out.println("p1 = " + prefsStore.getString(ALI_WAP_CALLBACK_URL_KEY,""));
		System.out.println("p2 = " + prefsStore.getString(ALI_WAP_SIGN_TYPE_KEY,""));
		return aliPay;
	}

	/**
	 * Non-static inner holder filled by getEbPayConfig; like AliPayConfig it needs an enclosing
	 * helper instance.
	 */
	public class EbPayConfig {
		public String partnerId;
		public String ebPayKey;
		public String returnUrl;//易宝返回商户地址
	}

	/**
	 * ebPayConfig
	 * 
	 * @return EbPayConfig
	 */
	public EbPayConfig getEbPayConfig() {
		EbPayConfig ebPay = new EbPayConfig();
		// All three fields pass "" as the default value, so nothing here is set to null by this
		// method itself.
		ebPay.partnerId = prefsStore.getString(PARTNER_ID_KEY, "");
		ebPay.ebPayKey = prefsStore.getString(EB_PAY_KEY_KEY, "");
		ebPay.returnUrl = prefsStore.getString(RETURN_URL_KEY, "");

		return ebPay;
	}
}
