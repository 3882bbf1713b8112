package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.SDKApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.CardPayServer;
import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.Hub;

@RunWith(RobolectricTestRunner.class)
public class PayResultQueryTest {
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        // The results are queried with a period of 1, at most 2 times, so polling runs out
        // quickly.
        PayProtocol.setConfig("query_pertime_period", "1");
        PayProtocol.setConfig("query_max_times", "2");
        PayProtocol.offerPayType(2, 100);
    }

    /**
     * Returns the latest dialog only while it shows the text, and null otherwise, so it can serve
     * as a Flow.until condition.
     */
    private static Dialog dialogShowing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && Hub.shows(d.getWindow().getDecorView(), text) ? d : null;
    }

    @Test
    public void pendingCardPayPolledToTheEndIsHandling() {
        // The card processor gives no answer, so every query finds the trans unpaid.
        CardPayServer.processorAnswers(false);
        final Activity pay = game.start("ex-q");
        Flow.until(() -> Hub.item(pay, 2) != null && Hub.item(pay, 2).isClickable());
        Hub.item(pay, 2).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "pay_no")) != null);
        ((EditText) pay.findViewById(Res.id(pay, "pay_no"))).setText("1300000001");
        ((EditText) pay.findViewById(Res.id(pay, "pay_pass"))).setText("8642");
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
        Flow.until(() -> dialogShowing("未查到支付结果，是否继续查询?") != null);
        // Declining more queries leads to the "submitted, check later" dialog, and confirming that
        // gives PAY_HANDLING rather than a failure.
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "negative_btn")).performClick();
        Flow.until(() -> dialogShowing("支付请求已提交,到账需要两到三分钟时间，请稍候查询充值是否到账") != null);
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        game.assertResult(SDKApi.PAY_HANDLING, "ex-q");
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).order.paid);
    }

    /** A query the server refuses (RetCode 2, no such trans) toasts why and takes the loading dialog down. */
    @Test
    public void refusedQueryClosesTheLoadingDialog() {
        final Activity pay = game.start("ex-q2");
        Flow.until(() -> Hub.item(pay, 2) != null && Hub.item(pay, 2).isClickable());
        final AtomicBoolean called = new AtomicBoolean();
        // The trans id does not exist on the server. The last argument must not run when the query
        // is refused.
        new PayResultQueryManager(pay).queryPayResult2(false, 2, "no-such-trans", true, () -> called.set(true));
        Flow.until(() -> "交易不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog has to be gone once the refusal is toasted.
        assertNull(dialogShowing("正在查询支付结果，请稍候..."));
        assertFalse(called.get());
    }
}
