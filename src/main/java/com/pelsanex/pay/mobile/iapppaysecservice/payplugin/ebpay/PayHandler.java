/*
 * Turns a payment result message into a short result code and passes it to the abstract
 * onPayResult, which subclasses implement. ResultHandler is an inner Handler that reads the outer
 * activity, feeId and loadingDialog. It copies OrderManager.lastPayTransId into
 * PayResultQueryManager when a fee id is set, extracts the statecode value, reports it as an
 * event, maps it to a code, and finally dismisses the loading dialog on the UI thread. Static
 * helpers encode text as UTF-8 bytes or round-trip it through GBK, and getChannel reads a channel
 * value from the app's manifest meta-data.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.ProductDetail;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.EventReporter2;

import java.io.UnsupportedEncodingException;

public abstract class PayHandler extends Handler implements PayCallback{

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		protected static final int MSG_ONE = 1;
		protected static final int MSG_TWO = 2;
		protected static final int MSG_THREE = 3;

		@Override
		public void handleMessage(Message msg) {
			// Starts as "statecode={" only so that its length, 11, can skip past that prefix when
			// the result is sliced below.
			String sResult = "statecode={";
			try {
				// Stores the last transaction id for later querying. Only the confirmed-success
				// branch under "0" clears it, so failed or unknown outcomes leave it set.
				if(!TextUtils.isEmpty(feeId)){
					PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
				}
				
				// A message with no payload counts as a failure: an "error" event is reported and
				// the code is "02".
				if (msg.obj == null) {
					if(SDKApi.mEntryType == 1){
						EventReporter.getInstance(activity).recordEvent(2101, "error");
					}else{
						EventReporter2.getInstance(activity).recordEvent(2505, "error");
					}
					onPayResult("02");
					return;
				}
				String prefix = msg.obj.toString();
				Logger.log("PayHandler", "handleMessage", "PayHandler msg:"+ prefix);
                
                
				// Example: "statecode={0};order_no=X" gives indexF 0+11=11 and indexT 12, so
				// sResult is "0". If "};order_no=" is missing, indexT is -1 and substring throws,
				// which the catch turns into "02".
				int indexF = prefix.indexOf("statecode=");
				int indexT = 0;
				indexF = indexF + sResult.length();
				indexT = prefix.indexOf("};order_no=");
				sResult = prefix.substring(indexF, indexT);
				
				if(SDKApi.mEntryType == 1){
					EventReporter.getInstance(activity).recordEvent(2101, sResult);
				}else{
					EventReporter2.getInstance(activity).recordEvent(2505, sResult);
				}
				// A statecode of 0 alone is not enough: the full message must also parse to status
				// 2, otherwise the code becomes "01".
				if ("0".equals(sResult)) {
					//检测支付结果
					if (PayResultParser.parseStatus(prefix) == 2) {
						if(!TextUtils.isEmpty(feeId)){
							PayResultQueryManager.sLastPayTransId = "";
						}
						onPayResult("0");
					}else{
						onPayResult("01");
					}
				} else if ("1".equals(sResult)) {
					// Codes "1" to "6" are passed on unchanged, and any other value falls through
					// to "02".
					onPayResult(sResult);
				} else if ("2".equals(sResult)) {
					onPayResult(sResult);
				} else if ("3".equals(sResult)) {
					onPayResult(sResult);
				} else if ("4".equals(sResult)) {
					onPayResult(sResult);
				} else if ("5".equals(sResult)) {
					onPayResult(sResult);
				} else if ("6".equals(sResult)) {
					onPayResult(sResult);
				} else {
					onPayResult("02");
				}
			} catch (Exception e) {
				// Any exception while parsing or reporting, such as from a malformed message, ends
				// as "02".
				onPayResult("02");
				e.printStackTrace();
				return;
			}finally{
				// Because this runs in finally, the dialog is dismissed on every path, including
				// the early returns. Dismissal errors are swallowed, and the field is cleared so
				// the dialog is not dismissed twice.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {						
						if (loadingDialog != null) {
							try{
								loadingDialog.dismiss();
							}catch(Throwable t){							
							}
							loadingDialog = null;
						}
					}
				});
			}
		}
	}

	private Activity activity;
	
	public PayHandler(Activity context) {
		this.activity = context;
	}

	private String feeId;
	private IPayLoadingDialog loadingDialog = null;
	/**
	 * Keeps the activity and feeId. A null or empty feeId, as with the one-argument constructor,
	 * means the transaction id is never recorded or cleared.
	 */
	public PayHandler(Activity context,String token,int cardId,final ProductDetail detail,final boolean isChargeBeforePay,
			final int amount,final String user_id, final String feeId) {
		this.activity = context;
		this.feeId = feeId;
		
		
	}

								
	/**
	 * Reads a string from the application's manifest meta-data. Returns "" when there is no
	 * meta-data bundle or the package cannot be found, and null when the bundle lacks the key.
	 */
	public String getChannel() {
		String channel;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData == null ? "" : appInfo.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			channel = "";
		}
		return channel;
	}

	public abstract void onPayResult(String result);

	/**
	 * Hand-rolled UTF-8 encoder: ASCII takes one byte, chars from 0x80 to 0x7FF take two, surrogate
	 * pairs take four and every other char takes three.
	 */
	public static byte[] toUtf8Bytes(String source){

	        int length = source.length();
	        // Three bytes per char is the worst case: a single char needs at most three, and a
	        // surrogate pair needs four bytes for two chars.
	        byte[] data = new byte[length *3];
	        int j = 0;
	        for (int i = 0; i < length; i++) {
	            int c = source.charAt(i);
	            if (c < 0x80 && c >= 0x0) {
	                data[j++] = (byte) c;

	            } else if (c < 0x800) {  // 2 byte encoding
	                // Example: "aé" writes 'a' as one byte and 'é' (0xE9, below 0x800) as 0xC3
	                // 0xA9, so the six-byte buffer is trimmed to three.
	                data[j++] = (byte) (0xC0 | (c >> 6));
	                data[j++] = (byte) (0x80 | (c & 0x3F));
	            } else if (Character.isHighSurrogate((char) c) && i + 1 < length
	                    && Character.isLowSurrogate(source.charAt(i + 1))) {  // 4 byte encoding
	                // Advances i past the low surrogate so it is not encoded again. A surrogate
	                // without a valid partner falls to the three-byte branch instead.
	                int cp = Character.toCodePoint((char) c, source.charAt(++i));
	                data[j++] = (byte) (0xF0 | (cp >> 18));
	                data[j++] = (byte) (0x80 | ((cp >> 12) & 0x3F));
	                data[j++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
	                data[j++] = (byte) (0x80 | (cp & 0x3F));
	            } else {  // 3 byte encoding
	                data[j++] = (byte) (0xE0 | (c >> 12));
	                data[j++] = (byte) (0x80 | ((c >> 6) & 0x3F));
	                data[j++] = (byte) (0x80 | (c & 0x3F));
	            }

	        }
	       
	        // Trims the buffer to the bytes actually written; when every char takes three bytes it
	        // is returned as is.
	        if(j < data.length)
	        {
	            byte[] result = new byte[j];
	            System.arraycopy(data, 0, result, 0, j); 		
	           return result;
	        }
	        else
	            return data;
	    }
     
	/**
	 * Round-trips the text through UTF-8 (the first two steps with the platform default charset)
	 * and then GBK; returns "" if a charset is unsupported.
	 */
	public static String toGbk(String source){
		String target = "";
		try {
			String tmp = new String(source.getBytes("UTF-8"));
			String tmp2 = new String(tmp.getBytes(), "UTF-8");
			// getBytes("GBK") replaces characters GBK cannot map, so the result can differ from
			// the input. A null source throws rather than returning "".
			target = new String(tmp2.getBytes("GBK"), "GBK");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return target;
	}
	
}
