/*
 * Turns the raw payment result string carried in a Message into a follow-up action. It cuts out
 * the status code that sits between the statecode marker and the order_no marker. Depending on the
 * code it starts a server-side result query through PayResultQueryManager, sends the user back to
 * the pay tab, or only records the transaction id. For non-charge payments, almost every branch
 * copies OrderManager.lastPayTransId into PayResultQueryManager.sLastPayTransId, so a later query
 * knows which transaction to look up.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.android.pay.util.LogUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.plat.MyApplication;

/**
 * 交易结果返回控制器：解析交易结果
 * 
 */
public class PayResultHandler extends Handler {
	/**
	 * These message codes are declared here, but handleMessage reads only msg.obj and never checks
	 * msg.what.
	 */
	protected static final int MSG_CHECK = 1;
	protected static final int MSG_RETRY = 2;
	protected static final int MSG_DONE = 3;
	private Activity mContext;
	private PayTypeTab mTab;
	private boolean mIsCharge;
	private int mPayType;
	private OnActionListener mCallBack;

    public PayResultHandler(PayTypeTab tab, boolean isCharge, int paytypeAccount,
            OnActionListener callBack) {
        mTab = tab;
        mContext = tab.activity;
        this.mIsCharge = isCharge;
        this.mPayType = paytypeAccount;
        this.mCallBack = callBack;
    }

	@Override
	public void handleMessage(Message msg) {
		String tradeStatus = "statecode={";
		try {
			String str = msg.obj.toString();
			LogUtil.d("pay result string = "+str);
			// The start index skips the full 'statecode={' prefix (11 characters), although the
			// search looks only for 'statecode='. For 'statecode={0};order_no=42', the start is
			// 0+11=11, the end is 12 and the code is '0'. If either marker is missing, indexOf
			// returns -1 and substring throws, which lands in the catch block.
			int imemoStart = str.indexOf("statecode=");
			int imemoEnd = 0;
			imemoStart += tradeStatus.length();
			imemoEnd = str.indexOf("};order_no=");
			tradeStatus=str.substring(imemoStart, imemoEnd);
			// Code 0 asks the server for the final result. Codes 1 and 2 record the id and then go
			// through retryPayment. Codes 3 to 6 and 9632 only record the id. Any other code does
			// nothing at all.
			if ("0".equals(tradeStatus)) {
			    PayResultQueryManager manager = new PayResultQueryManager(mContext);
			    manager.queryPayResult2(mIsCharge, mPayType, OrderManager.lastPayTransId,
			            true, mCallBack);
			} else if ("1".equals(tradeStatus)) {
			    if(!mIsCharge){
	                PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
			    }
                retryPayment();
            } else if ("2".equals(tradeStatus)) {
                if(!mIsCharge){
                    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
                }
                retryPayment();
            } else if ("3".equals(tradeStatus)) {                
                if(!mIsCharge){
                    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
                }
            }else if ("4".equals(tradeStatus)) {                
                if(!mIsCharge){
                    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
                }
            }else if ("5".equals(tradeStatus)) {                
                if(!mIsCharge){
                    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
                }
            }else if ("6".equals(tradeStatus)) {                
                if(!mIsCharge){
                    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
                }
            } else if("9632".equals(tradeStatus)){
			    if(!mIsCharge){
			        PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!mIsCharge){
			    PayResultQueryManager.sLastPayTransId = OrderManager.lastPayTransId;
			}
			
			showToast("支付失败");
		}		
	}

	// 非充值且非同步模式时刷新界面，否则查询支付结果
	private void retryPayment(){
	    // syncflag is read from the application singleton on every call, so the choice follows its
	    // value at the moment the result arrives.
	    boolean isSync = MyApplication.getInstance().syncflag == 0;
	    if (!mIsCharge && !isSync) {
	        mTab.host.showPayTab();
        } else {
            new PayResultQueryManager(mContext).queryPayResult2(mIsCharge, mPayType,
                    OrderManager.lastPayTransId, true, mCallBack);
        }
	}
	private void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
