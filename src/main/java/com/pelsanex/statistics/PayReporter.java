package com.pelsanex.statistics;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.plat.MyApplication;
import com.fentenix.AppPayTracker;

/**
 * 支付上报
 */
public class PayReporter {

    /**
     * 上报请求
     * 
     * @param activity
     */
    public static void reportPayRequest(PayFlowController activity) {
        String userName = MyApplication.getInstance().mUID;
        long timeStamp = System.currentTimeMillis();
        String appid = MyApplication.getInstance().WaresId;
        int waresid = MyApplication.getInstance().ChargePoint;
        int quantity = MyApplication.getInstance().Quantity;
        int price = MyApplication.getInstance().mFinalPrice;
        String goods = "";
        int feeType = MyApplication.getInstance().mFeeType;
        String payType = MyApplication.getInstance().mPayType + "";
        String orderID = MyApplication.getInstance().mTransID;

        Logger.e("payrequest price:" + price + " orderID:" + orderID + " payType:" + payType + " feeType" + feeType);
        AppPayTracker.reportPayRequest(userName, timeStamp, appid, waresid, quantity, price, goods, feeType, payType,
                orderID);
    }

    /**
     * 上报成功
     * 
     * @param activity
     */
    public static void reportPaySuccess(PayFlowController activity) {
        String userName = MyApplication.getInstance().mUID;
        long timeStamp = System.currentTimeMillis();
        String appid = MyApplication.getInstance().WaresId;
        int waresid = MyApplication.getInstance().ChargePoint;
        int quantity = MyApplication.getInstance().Quantity;
        int price = MyApplication.getInstance().mFinalPrice;
        String goods = "";
        int feeType = activity.mFeeType;
        String payType = MyApplication.getInstance().mPayType + "";
        String orderID = MyApplication.getInstance().exOrderNo;
        Logger.e("paysuccess price:" + price + " orderID:" + orderID + " payType:" + payType + " feeType" + feeType);
        AppPayTracker.reportPaySuccess(userName, timeStamp, appid, waresid, quantity, price, goods, feeType, payType,
                orderID);
    }
}
