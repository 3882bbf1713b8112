/*
 * Contract for starting payments. The PAY_TYPE_* values select a payment method, and each
 * convenience method covers one of them. doPay takes the type with a filled PayParam, and results
 * arrive on the Handler given.
 */
package com.baidu.android.pay.network;

import android.os.Handler;

public interface DoPay {

    /** 余额支付 */
    public static final int PAY_TYPE_SURPLUS = 1;

    /** 快捷支付 */
    public static final int PAY_TYPE_FAST = 4;

    /** 充值卡支付 */
    public static final int PAY_TYPE_PHONE_CARD = 5;

    /** 游戏卡支付 */
    public static final int PAY_TYPE_GAME_CARD = 6;

    /** 短信支付 */
    public static final int PAY_TYPE_SMS = 7;

    /** 信用卡支付 */
    public static final int PAY_TYPE_BIND_CREDIT = 20;

    /** 储蓄卡支付 */
    public static final int PAY_TYPE_BIND_DEPOSIT = 21;

    /**
     * Balance payment; when avoidPassword is true, no password is sent.
     */
    public void banacePay(String sp_no, String order_no, boolean avoidPassword, String payPass, Handler handler);

    /**
     * The first argument is passed where the other methods take the merchant number.
     */
    public void creditBindAndPay(String card, String order_no, String cardno, String date, String cvv,
            String phoneNum, String need_bind_card, String idcard, String trueName, String smsCode, Handler handler);

    public void depositBindAndPay(String sp_no, String order_no, String cardno, String idcard, String trueName,
            String phoneNum, String smsCode, String need_bind_card, Handler handler);

    public void fastPay(String sp_no, String order_no, String cardno, String cardType, boolean avoidPassword,
            String bindResrv, String smsCode, String trueName, String payPass, Handler handler);

    public void smsPay(String sp_no, String order_no, String card_type, String card_amount, Handler handler);

    public void gameCardPay(String sp_no, String order_no, String card_type, String card_number, String card_pwd,
            String card_amount, Handler handler);

    public void phoneCardPay(String sp_no, String order_no, String card_type, String card_number, String card_pwd,
            String card_amount, Handler handler);

    /**
     * General entry point. In DoPayReq the other methods build a PayParam and call this. type
     * should be one of the PAY_TYPE_* values above.
     */
    public void doPay(int type, String sp_no, String order_no, DoPayReq.PayParam param, Handler handler);

}
