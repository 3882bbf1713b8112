/*
 * Keeps the cashier-desk data for the current user and pay type, and starts the payment screens.
 * getCashdesk answers from a memory map, then a disk cache, else starts a CashdeskReq that is
 * handed mBackHand. Messages reaching BackHandler go either to resolvePayInfo, which parses the
 * reply, updates both caches and tells registered listeners on the main thread, or straight to the
 * failure path. checkNetwork refreshes stale data and sends the cached etag, so an unchanged reply
 * only renews the entry. doPay saves the handler, context and pay type that onPayResult later uses
 * to report the result and force a refresh.
 */
package com.baidu.android.pay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.User;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.network.BaseRequest;
import com.baidu.android.pay.network.CashdeskReq;
import com.baidu.android.pay.ui.game.BindCreditAcitvity;
import com.baidu.android.pay.ui.game.BindDebitFirstActivity;
import com.baidu.android.pay.ui.game.BondCardPayActivity;
import com.baidu.android.pay.ui.game.SurplusPayActivity;
import com.baidu.android.pay.util.DiskBasedCache.CacheHeader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/**
 * A single process-wide instance from getInstance holds all the state below, so every caller
 * shares the same caches, listeners and pending payment.
 */
public class PayUtil {

	public static final String ENCODING = "UTF-8";

	/**
	 * Memory cache of parsed content keyed by getKey(type). getCashdesk checks it before the disk
	 * cache, onChangeSucceed and disk hits fill it, and clear() empties it.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<String, CashdeskResponse.Content> cash = new HashMap<String, CashdeskResponse.Content>();;

	/**
	 * Created when the class loads, which also creates BackHandler. Handler() takes the looper of
	 * the current thread, so the class must first be touched on a thread that has one.
	 */
	private static PayUtil instance = new PayUtil();

	/**
	 * Created on first use by getCashdesk or checkNetwork from the Context they get. It is null
	 * until then, which is why resolvePayInfo checks it.
	 */
	DiskBasedCache mDiskCache;

	public static PayUtil getInstance() {
		return instance;
	}

	BackHandler mBackHand = new BackHandler();

	/**
	 * True while a request is in flight. It is set before each request and cleared when
	 * BackHandler gets any message or when starting the request throws; a non-forced call made
	 * meanwhile sends nothing.
	 */
	private boolean isChecking = false;

	/** all pay types 全部支付方式 */
	public static final int PAY_TYPE_ALL = 0;

	/** surplus pay 余额支付 */
	public static final int PAY_TYPE_BANACE = 1;

	/** fast pay 快捷支付 */
	public static final int PAY_TYPE_FAST = 2;

	/** short message pay 短信支付 */
	public static final int PAY_TYPE_SMS = 3;

	/** phone card pay 电话卡支付 */
	public static final int PAY_TYPE_PHONE_CARD = 4;

	/** game card pay 游戏卡支付 */
	public static final int PAY_TYPE_GAME_CARD = 5;

	/** bond credit card 绑定信用卡支付 */
	public static final int PAY_TYPE_FAST_CREDIT = 6;

	/** bond debit card 绑定借记卡支付 */
	public static final int PAY_TYPE_FAST_DEBIT = 7;

	/**
	 * get backinfo fail
	 * 
	 * @see BackHandler
	 */
	private static final int HANDLER_MESSAGE_NETWORK_GET_FAIL = -57344;

	/**
	 * not login
	 * 
	 * @see BackHandler
	 */
	private static final int HANDLER_MESSAGE_NOT_LOGIN = -57346;

	/**
	 * @see BackHandler
	 */
	private static final int HANDLER_MESSAGE_NETWORK_GET_OUT_TTL = -57345;

	/** The MessageId of feedback of getCashdesk 网络更新成功 */
	private static final int HANDLER_MESSAGE_NET_OK = 3;
	/** 磁盘缓存过期时间 */
	private static final long TTL = 24 * 3600 * 1000 * 10;
	/** 磁盘缓存软过期时间 */
	private static final long SOFT_TTL = 300 * 1000;

	/**
	 * Turns a reply message into listener calls. NET_OK carries a Bundle with the response, its
	 * sign and the pay type; the failure messages carry the pay type in arg1.
	 */
	@SuppressLint("HandlerLeak")
	class BackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Cleared first so that any outcome, including an unknown message, lets the next
			// request go out.
			isChecking = false;
			switch (msg.what) {
			case HANDLER_MESSAGE_NOT_LOGIN:
				onChangeFailed(msg.arg1, HANDLER_MESSAGE_NOT_LOGIN, "");
				break;
			case HANDLER_MESSAGE_NET_OK:
				Bundle data = msg.getData();
				if (data != null) {
					String response = data.getString("extra_pay_result");
					String sign = data.getString("sign");
					resolvePayInfo(data.getInt("type"), response, sign);
				} else {
					// Without a Bundle the pay type is unknown, so the failure is reported for
					// PAY_TYPE_ALL.
					onChangeFailed(PAY_TYPE_ALL, BaseRequest.ERROR_CODE_NOT_DATA, "");
				}
				break;
			case HANDLER_MESSAGE_NETWORK_GET_OUT_TTL:
				onChangeFailed(msg.arg1, HANDLER_MESSAGE_NETWORK_GET_OUT_TTL, "");
				break;
			case HANDLER_MESSAGE_NETWORK_GET_FAIL:
				String msgOut = "";
				if (msg.obj != null && (msg.obj instanceof String)) {
					msgOut = (String) msg.obj;
				}
				// arg2 carries the error code and obj an optional text; an obj that isn't a String
				// becomes an empty message.
				onChangeFailed(msg.arg1, msg.arg2, msgOut);
				break;
			default:
				onChangeFailed(msg.arg1, BaseRequest.ERROR_CODE_NUKNOW, "");
				break;
			}
		}
	};

	/**
	 * The user as last given to getCashdesk, and the base of every cache key. mRequestToken copies
	 * it when a request is sent, so resolvePayInfo can tell whether the user changed while the
	 * request was out.
	 */
	private String mToken;
	private String mSn_no;
	private String mRequestToken;

	private PayUtil() {
	}

	/**
	 * Joins the hash of the token with the hash of the type's decimal text. "0".hashCode() is 48,
	 * so for type 0 a token hashing to 12345 gives "1234548". With no user the result is empty,
	 * and callers then skip caching.
	 */
	public String getKey(int type) {
		if (TextUtils.isEmpty(mToken)) {
			return "";
		} else {
			String key = String.valueOf(mToken.hashCode());
			key += String.valueOf(String.valueOf(type).hashCode());
			return key;
		}
	}

	public String getSpNo() {
		return mSn_no;
	}

	private void resolvePayInfo(final int type, final String response, final String lastSign) {
		// A reply for a user who is no longer current is dropped, and a forced request is made for
		// the current one.
		if (!TextUtils.equals(mRequestToken, mToken)) {
			// The reply is for the user before the switch: ask again for the current one.
			checkNetwork(mContext, getKey(type), mSn_no, type, true);
			return;
		}
		CashdeskResponse result = null;
		try {
			result = JsonUtil.fromJson(response, CashdeskResponse.class);
		} catch (JSONException e) {
			result = null;
		}
		// A reply whose version equals the sign means the data hasn't changed, so the disk entry's
		// soft expiry is renewed through updateDate and no listener is called. This runs before
		// the content checks, so such a reply needs no content.
		if (!TextUtils.isEmpty(lastSign) && result != null && !TextUtils.isEmpty(result.version) && result.version.equals(lastSign)) {
			if (mDiskCache != null) {
				String key = getKey(type);
				if (!TextUtils.isEmpty(key)) {
					mDiskCache.updateDate(key, SOFT_TTL);
				}
			}
			return;
		}

		// Every later step relies on content, pay and user being non-null; a reply missing any of
		// them is reported as no data.
		if (result == null || result.content == null || result.content.pay == null || result.content.user == null) {
			onChangeFailed(type, BaseRequest.ERROR_CODE_NOT_DATA, "");
			return;
		}

		// Success needs both ret 0 and msg exactly "OK".
		if (result.ret == 0 && "OK".equals(result.msg)) {
			Content content = result.content;
			// Saves whether is_repaired is 1 in the preferences, keyed by the stored user name,
			// before the listeners are told.
			PreferencesManager.getPreferencesManager(mContext).setRepaired(content.user.is_repaired == 1);
			onChangeSucceed(type, content);
			final String sign = result.version;
			final String cacheKey = getKey(type);
			// Without a version there is no etag to compare later, so nothing is written to disk;
			// onChangeSucceed has already updated the memory cache.
			if (TextUtils.isEmpty(sign)) {
				return;
			}
			// The disk write runs 200 ms later on BackHandler's looper, after the listener calls
			// are queued. Soft expiry is now plus 300,000 ms (five minutes) and hard expiry now
			// plus 24*3600*1000*10 = 864,000,000 ms (ten days); errors are ignored and only lose
			// the disk copy.
			mBackHand.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDiskCache != null) {
						try {
							Cache.Entry entry = new Cache.Entry();
							entry.data = response.getBytes("UTF-8");
							entry.etag = sign;
							entry.serverDate = System.currentTimeMillis();
							final long now = entry.serverDate;
							entry.softTtl = now + SOFT_TTL;
							entry.ttl = now + TTL;
							if (!TextUtils.isEmpty(cacheKey)) {
								mDiskCache.put(cacheKey, entry);
							}
						} catch (Exception e) {
						}
					}
				}
			}, 200);
		} else if (result.content != null && result.content.user != null && !"1".equals(result.content.user.is_login)) {
			onChangeFailed(type, HANDLER_MESSAGE_NOT_LOGIN, "");
		} else {
			onChangeFailed(type, BaseRequest.ERROR_CODE_NOT_DATA, "");
		}
	}

	/**
	 * Context from the last getCashdesk call, used for the preferences and for the re-request in
	 * resolvePayInfo.
	 */
	private Context mContext;

	/**
	 * Returns cached content at once if there is some, else null; either way a fresh result may
	 * arrive later through the listeners. force only matters when a cached copy is found, where it
	 * makes the background check send a request regardless of freshness or a pending request.
	 */
	public Content getCashdesk(Context context, int accountType, String user, String sn_no, int type, PayInfoChangedListener listener, boolean force) {
		mContext = context;
		// Without a user nothing is cached or requested, and the listener is called directly on
		// the calling thread rather than through the main-thread handler.
		if (TextUtils.isEmpty(user)) {
			if (listener != null) {
				listener.onChangeFailed(type, HANDLER_MESSAGE_NOT_LOGIN, "");
			}
			return null;
		}

		User account = new User(accountType, user);
		Account acc = Account.getInstance(mContext, account);
		acc.sync(account);

		// getKey reads mToken, so the token must be set before the key is built.
		mToken = user;
		mSn_no = sn_no;

		String key = getKey(type);
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		if (listener != null) {
			registerPayInfoChange(listener);
		}
		// A memory hit is returned directly, and checkNetwork refreshes it in the background only
		// once its disk entry's soft expiry has passed or when force is set.
		Content content = cash.get(key);
		if (content != null) {
			checkNetwork(context, key, sn_no, type, force);
			return content;
		}
		try {
			if (mDiskCache == null) {
				mDiskCache = new DiskBasedCache(context);
			}
			CacheHeader header = mDiskCache.getCacheHeader(key);
			if (header != null) {
				// An entry past its hard expiry, or one with no data, clears the whole disk cache,
				// and the code falls through to a network request.
				if (header.ttl <= System.currentTimeMillis()) {
					mDiskCache.clear();
				} else {
					Cache.Entry ent = mDiskCache.get(key);
					if (ent != null) {
						if (ent.data == null) {
							mDiskCache.clear();
						} else {
							// A parsed disk copy moves into the memory cache and is returned, with
							// the same background check as a memory hit.
							String response = new String(ent.data, "UTF-8");
							CashdeskResponse result = JsonUtil.fromJson(response, CashdeskResponse.class);
							if (result != null && result.content != null) {
								cash.put(key, result.content);
								checkNetwork(context, key, sn_no, type, force);
								return result.content;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Read or parse errors above are ignored and also end up here. Only one first-load request
		// runs at a time; a second caller gets null and waits for the listeners.
		if (isChecking) {
			return null;
		}
		isChecking = true;
		// Records which user this request is for; no etag is sent because nothing is cached.
		mRequestToken = mToken;
		CashdeskReq net = new CashdeskReq(context);
		net.request(sn_no, type, "", mBackHand);
		return null;
	}

	/**
	 * Sends a refresh request that carries the cached etag, if there is one. Without force it does
	 * nothing while the entry is within its soft expiry or another request is pending; with force
	 * it always sends, even alongside a pending request.
	 */
	public void checkNetwork(Context context, String key, String sn_no, int type, boolean force) {
		try {
			if (mDiskCache == null) {
				mDiskCache = new DiskBasedCache(context);
			}
			CacheHeader header = mDiskCache.getCacheHeader(key);
			String sion = "";
			if (!force) {
				if (header != null) {
					if (header.softTtl > System.currentTimeMillis()) {
						return;
					}
					sion = header.etag;
				}
				if (isChecking) {
					return;
				}
			} else {
				if (header != null) {
					sion = header.etag;
				}
			}
			isChecking = true;
			CashdeskReq net = new CashdeskReq(context);
			mRequestToken = mToken;
			net.request(sn_no, type, sion, mBackHand);
		} catch (Exception e) {
			// If starting the request fails, the guard is released so later calls can try again.
			isChecking = false;
		}
	}

	/**
	 * This class posts both callbacks to the main thread, except in the missing-user case in
	 * getCashdesk; payType names the type the data is for.
	 */
	public interface PayInfoChangedListener {
		void onChangeSucceed(int type, CashdeskResponse.Content content);

		void onChangeFailed(int payType, int errorCode, String msg);
	}

	/**
	 * Shared across all pay types, so each listener gets results for every type.
	 */
	private ArrayList<PayInfoChangedListener> listeners = new ArrayList<PayInfoChangedListener>();

	/**
	 * Duplicates are ignored, so getCashdesk can register the same listener on every call.
	 */
	public void registerPayInfoChange(PayInfoChangedListener listener) {
		if (listener != null) {
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
	}

	public void unregisterPayInfoChange(PayInfoChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread
	 * BackHandler uses.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts the callbacks first and then updates the memory cache at once, so the map already
	 * holds the new content when the listeners run.
	 */
	private void onChangeSucceed(final int type, final CashdeskResponse.Content content) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Walks from the end, so a listener that unregisters itself in its callback
				// doesn't make the loop skip another. setPayType tags the shared content with the
				// type before each call.
				for (int i = listeners.size() - 1; i >= 0; i--) {
					PayInfoChangedListener tmp = listeners.get(i);
					content.setPayType(type);
					tmp.onChangeSucceed(type, content);
				}
			}
		});

		String key = getKey(type);
		if (!TextUtils.isEmpty(key)) {
			cash.put(key, content);
		}
	}

	private void onChangeFailed(final int payType, final int errorCode, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					PayInfoChangedListener tmp = listeners.get(i);
					tmp.onChangeFailed(payType, errorCode, msg);
				}
			}
		});

	}

	//支付功能
	private Handler mPayHandler;

	/**
	 * Kept from doPay for the forced refresh in onPayResult; the type comes from the content's pay
	 * type, not from fromType.
	 */
	private Context mDoPayContext;

	private int mDoPayType;

	/**
	 * Stores the callback and the discount for getHanXinCallBack and getDiscount, then starts the
	 * payment the same way as the shorter overload.
	 */
	public void doPay(Context con, int fromType, String order, CashdeskResponse.Content payContent, String sum, String goodsName, String appName,
			String company, String phone, Handler h, HanXinCallBack mCheckPinListener, int discount) {
		this.mHanXinCallBack = mCheckPinListener;
		this.mDiscount = discount;
		doPay(con, fromType, order, payContent, sum, goodsName, appName, company, phone, h);
	}

	private int mDiscount;

	/**
	 * Turns a discount from 1 to 99 into tenths with one decimal: 85 gives 8.5 and 7 gives 0.7,
	 * and any other value gives 0. Dividing by 10 is always exact, so setScale(1) needs no
	 * rounding.
	 */
	public float getDiscount() {
		float count = 0.0f;
		if (mDiscount > 0 && mDiscount < 100) {
			BigDecimal discountNum = new BigDecimal(mDiscount);
			BigDecimal divDiscount = discountNum.divide(new BigDecimal(10));
			BigDecimal result = divDiscount.setScale(1);
			count = result.floatValue();
		}
		return count;
	}

	/**
	 * Does nothing without content or an amount. Balance opens the balance screen. Credit or debit
	 * opens the bound-card screen if a card of that kind is bound, else the matching bind screen.
	 * Any other fromType starts nothing, but the handler, context and type have already been
	 * replaced by then.
	 */
	public void doPay(Context con, int fromType, String order, CashdeskResponse.Content payContent, String sum, String goodsName, String appName,
			String company, String phone, Handler h) {
		if (payContent == null) {
			return;
		}
		if (TextUtils.isEmpty(sum)) {
			return;
		}
		Bundle data = new Bundle();
		data.putSerializable("deliver_content", payContent);

		data.putString("deliver_amount", sum);

		data.putString("deliver_goods_name", goodsName);

		data.putString("deliver_app_name", appName);

		data.putSerializable("deliver_company", company);

		data.putString("deliver_phone", phone);

		data.putString("deliver_order", order);

		data.putInt("deliver_pay_type", fromType);

		data.putInt("deliver_from", 1);
		mPayHandler = h;
		mDoPayContext = con;
		if (payContent != null) {
			mDoPayType = payContent.getPayType();
		}
		Intent intent;
		switch (fromType) {
		case PAY_TYPE_BANACE:
			intent = new Intent(con, SurplusPayActivity.class);
			break;
		case PAY_TYPE_FAST_CREDIT:
			if (hasBindCredit(payContent)) {
				intent = new Intent(con, BondCardPayActivity.class);
			} else {
				intent = new Intent(con, BindCreditAcitvity.class);
			}
			break;
		case PAY_TYPE_FAST_DEBIT:
			if (hasBindDebit(payContent)) {
				intent = new Intent(con, BondCardPayActivity.class);
			} else {
				intent = new Intent(con, BindDebitFirstActivity.class);
			}
			break;
		default:
			return;
		}
		intent.putExtras(data);
		intent.putExtra("deliver_is_firsrt", true);

		con.startActivity(intent);
	}

	/**
	 * 判断优易付绑定的卡中是否绑定了信用卡
	 */
	private boolean hasBindCredit(Content payContent) {
		// A bound card with card_type 1 counts; a missing content, pay, easypay or card list means
		// none.
		if (payContent != null && payContent.pay != null && payContent.pay.easypay != null
				&& payContent.pay.easypay.bind_card_arr != null) {
			for (BondCard bondcard : payContent.pay.easypay.bind_card_arr) {
				if (bondcard.card_type == 1) {// 信用卡
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断优易付绑定的卡中是否绑定了借记卡
	 */
	private boolean hasBindDebit(Content payContent) {
		// Same check as hasBindCredit, but for card_type 2.
		if (payContent != null && payContent.pay != null && payContent.pay.easypay != null
				&& payContent.pay.easypay.bind_card_arr != null) {
			for (BondCard bondcard : payContent.pay.easypay.bind_card_arr) {
				if (bondcard.card_type == 2) {// 借记卡
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends the result text as message 0 to the handler given to doPay, forces a refresh of the
	 * paid type's cashdesk data, then clears the per-payment state. mDoPayContext is read before
	 * it is set to null.
	 */
	public void onPayResult(String bundle) {
		if (mPayHandler != null) {
			Message msg = mPayHandler.obtainMessage(0);
			msg.obj = bundle;
			msg.sendToTarget();
		}
		String key = getKey(mDoPayType);
		checkNetwork(mDoPayContext, key, mSn_no, mDoPayType, true);
		mUpdateOrderListener = null;
		mPayHandler = null;
		mOrder = null;
		mDoPayContext = null;
	}

	//修改订单回调
	private UpdateOrderListener mUpdateOrderListener;

	/**
	 * Last order result, kept so that a listener registering later gets it from
	 * registerUpdateOrder; clearOrder resets the order but not this flag.
	 */
	private boolean mIsSuccess;

	private String mOrder;

	public interface UpdateOrderListener {
		public void updateOrder(boolean flag, String order);
	}

	/**
	 * Notifies the current listener, if any, and also saves the result for later registration.
	 */
	public void updateOrder(boolean isSuccess, String order) {
		if (mUpdateOrderListener != null) {
			mUpdateOrderListener.updateOrder(isSuccess, order);
		}
		mOrder = order;
		mIsSuccess = isSuccess;
	}

	public void clearOrder() {
		mUpdateOrderListener = null;
		mOrder = null;
	}

	/**
	 * 注册回调；已保存订单号时返回保存的订单号和结果，否则返回 null
	 */
	public Bundle registerUpdateOrder(UpdateOrderListener updateOrderListener) {
		// With an order already saved, the bundle is returned and the listener isn't registered;
		// otherwise the listener replaces any earlier one and null is returned.
		Bundle bundle = new Bundle();
		bundle.putString("order", mOrder);
		bundle.putBoolean("flag", mIsSuccess);
		if (!TextUtils.isEmpty(mOrder)) {
			return bundle;
		}
		mUpdateOrderListener = updateOrderListener;
		return null;
	}

	//汉信回调
	private HanXinCallBack mHanXinCallBack;

	public interface HanXinCallBack {
		public void callBack();
	}

	/**
	 * Returns what the longer doPay overload stored, or null until that overload is used.
	 */
	public HanXinCallBack getHanXinCallBack() {
		return mHanXinCallBack;
	}

	/**
	 * 清空缓存的各种类型的收银台数据
	 */
	public void clear() {
		// Only the memory map is emptied; the disk cache stays, so getCashdesk can still load from
		// disk.
		cash.clear();
	}

	/**
	 * 从 pay.balance.balance_amount 中减去对应的值
	 */
	@SuppressWarnings("unchecked")
	public void reduceBalance(String amount) {
		// Subtracts amount from each cached balance_amount as decimal strings: "100.00" minus
		// "30.5" gives "69.50". Only the memory copies change, and a null or malformed amount
		// throws here, is swallowed, and leaves the remaining entries unchanged.
		try {
			if (cash == null) {
				return;
			}
			Iterator iter = cash.entrySet().iterator();
			while (iter.hasNext()) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
				Object val = entry.getValue();
				if (val instanceof Content) {
					Content mPayContent = (CashdeskResponse.Content) val;
					if (mPayContent != null && mPayContent.pay != null && mPayContent.pay.balance != null
							&& !TextUtils.isEmpty(mPayContent.pay.balance.balance_amount)) {
						BigDecimal bigA = new BigDecimal(mPayContent.pay.balance.balance_amount);
						BigDecimal bigB = new BigDecimal(amount);
						mPayContent.pay.balance.balance_amount = bigA.subtract(bigB).toString();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean isLand = false;

	public void setIsLand(boolean flag) {
		isLand = flag;
	}

	public boolean isLand() {
		return isLand;
	}

}
