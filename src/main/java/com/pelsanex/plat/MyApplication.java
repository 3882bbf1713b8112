/*
 * Holds one shared, lazily created instance that carries mutable session and payment state for the
 * rest of the code: account identity, order details, pricing and charge-list responses, balance
 * and a few flags. Callers read and write the public fields directly, so a value persists until
 * someone overwrites it. The statistics records, for example, read mDKudid, mDKchannelid and mIp
 * from it when they build JSON.
 */
package com.pelsanex.plat;

import android.content.Context;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.LoginSuccessCallback;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;

public class MyApplication {

    private static MyApplication sInstance = null;

    /**
     * Checks for null before taking the class lock and again inside it, so concurrent first calls
     * create a single instance and later calls skip locking.
     */
    public static MyApplication getInstance() {
        if (sInstance == null) {
            synchronized (MyApplication.class) {
                if (sInstance == null) {
                    sInstance = new MyApplication();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MyApplication() {

    }

    public String RANDOM_KEY = "";
    public String mAppID;
    public String mUID;
    public String mUserName;
    public String mSign;
    public String mAccessToken;
    public String mTimestamp;
    public boolean mIsThird;
    public boolean mIsDuoku;
    public boolean isFail2Begsession = true;
    public IAccountCallback mIAccountCallback;

    public LoginSuccessCallback mSuccessCallback;
    public Context mAppcontext;
    public String mServiceInfo;
    public String mDKudid;
    public String mIp;
    public String mDKchannelid;

    public String WaresId;
    public int ChargePoint;
    public int Quantity;
    public int price;

    public int mFinalPrice;

    public String exOrderNo;
    public String signValue;

    public String acid = "";

    /**
     * Returns mAppcontext as last assigned; it is null until some caller sets the field.
     */
    public Context getContext() {
        return mAppcontext;
    }

    public String notifyUrl;

    public String cpPrivateInfo;

    public int syncflag;

    public String mTransID;

    public int mPayType;
    public int mFeeType;

    public GetChargeListMsgResponse mGetChargeListMsgResponse;

    public PricingMessageResponse mPricingMessageResponse;

    public boolean IFACTIVE = false;

    public String TOKEN_ID = "";

    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int mBalance;

    /**
     * Both unit getters return fixed labels and do not depend on any field.
     */
    public String getBfbYEUnit() {
        return "元";
    }

    public String getUnit() {
        return "钻";
    }

    public void setmBalance(int balance) {
        this.mBalance = balance;
    }

    public boolean istriggerInstallAliPay = false;

    public boolean istriggerInstallTenPay = false;

}
