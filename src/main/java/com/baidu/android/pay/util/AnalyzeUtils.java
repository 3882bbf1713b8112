/*
 * Builds the list of payment methods offered for a DirectPayPay. Each non-null section adds one
 * PayMode, in a fixed order: balance (1), easypay (4), pcard (5), yxcard (6) and nobanksms (7).
 * Labels, helper text and icons come from Res lookups. The finished list is stored statically, and
 * getPayModes returns it later without rebuilding.
 */
package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;

import java.util.ArrayList;
import java.util.List;

public final class AnalyzeUtils {

    private AnalyzeUtils() {
    }
    
    private static ArrayList<PayMode> mPayModes;

    /**
     * Returns the same list built by the last resolvePayModes call whose payInfo was not null, or
     * null before any such call.
     */
    public static List<PayMode> getPayModes() {
        return mPayModes ;
    }
    
    public static List<PayMode> resolvePayModes(Context context,
            String canAmount, DirectPayPay payInfo) {
        
        // A null payInfo returns null and leaves the cached list unchanged.
        if (payInfo == null) {
            return null;
        }

        ArrayList<PayMode> payModes = new ArrayList<PayMode>();
        // 余额
        if (payInfo.balance != null) {
            // The balance count shown is the canAmount string passed in, not a value read from
            // payInfo.balance.
            payModes.add(new PayMode(1, context.getString(Res.string(
                    context, "ebpay_pay_mode_surplus")), context
                    .getString(Res.string(context,
                            "ebpay_mode_surplus_assis")), true, Res.drawable(
                    context, "ebpay_pay_mode_surplus")).setNum(canAmount)
                    .setShowAssis(true));
        }

        // 快捷支付
        if (payInfo.easypay != null) {
        	PayMode fMode = new PayMode(4,
        			context.getString(Res.string(context,
        					"ebpay_pay_mode_fast")))
        					.setIconResId(Res.drawable(context,
        					"ebpay_pay_mode_credit"))
        					.setShowAssis(true);
        	fMode.setEnable(true);
        	List<BondCard> cards = new ArrayList<BondCard>();
        	// A null bind_card_arr leaves cards empty, so num stays 0.
        	if (payInfo.easypay.bind_card_arr != null) {
        		for (BondCard temp : payInfo.easypay.bind_card_arr) {
        			cards.add(temp);
        		}
        	}
        	// Only cards of type 1 or 2 are counted; for types 1, 2 and 3, num is 2.
        	int num = 0;
        	if (cards != null && !cards.isEmpty()) {
        		for (BondCard card : cards) {
        			if (card.card_type == 1) {
        				num = num + 1;
        				continue;
        			}
        			if (card.card_type == 2) {
        				num = num + 1;
        			}
        		}
        	}
        	fMode.mNum = String.valueOf(num);
        	// With no counted cards, the helper text is the no-bound-card string; otherwise it is
        	// the credit helper text.
        	fMode.mAssis = (num <= 0 ? context.getString(Res.string(
        			context, "ebpay_no_bond_card")) : context
        			.getString(Res.string(context,
        					"ebpay_pay_mode_credit_assis")));
        	
        	payModes.add(fMode);
        }
        
        // 手机充值卡
        if (payInfo.pcard != null) {
            // The count is the length of the display array, or 0 when that array is null; yxcard
            // and nobanksms below work the same way.
            payModes.add(new PayMode(5, context.getString(Res.string(
                    context, "ebpay_pay_mode_pcard")), "", true, Res.drawable(
                    context, "ebpay_pay_mode_phone")).setShowAssis(false).setNum(
                            String.valueOf(payInfo.pcard == null ? 0 : (payInfo.pcard.display == null ? 0 : payInfo.pcard.display.length))));
        }

        // 游戏点卡
        if (payInfo.yxcard != null) {
            payModes.add(new PayMode(6, context.getString(Res.string(
                    context, "ebpay_pay_mode_gcard")), "", true, Res.drawable(
                    context, "ebpay_pay_mode_game")).setShowAssis(false).setNum(
                            String.valueOf(payInfo.yxcard == null ? 0 : (payInfo.yxcard.display == null ? 0 : payInfo.yxcard.display.length))));
        }
        
        // 短信支付
        if (payInfo.nobanksms != null) {
            payModes.add(new PayMode(7, context.getString(Res.string(
                    context, "ebpay_pay_mode_sms")), "", true, Res.drawable(
                    context, "ebpay_pay_mode_sms")).setShowAssis(false).setNum(
                            String.valueOf(payInfo.nobanksms == null ? 0 : (payInfo.nobanksms.display == null ? 0 : payInfo.nobanksms.display.length))));
        }
        // The static cache is replaced only after the whole list is built, so getPayModes never
        // returns a partial list.
        mPayModes = payModes;
        return payModes;
    }
}
