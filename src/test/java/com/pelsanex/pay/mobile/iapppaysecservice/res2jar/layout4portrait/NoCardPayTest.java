package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.CardPayServer;
import stubserver.PayCommands;
import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.Hub;

/** Prepaid card pay from the hub (phone card, PayAccount 2), and a top-up by game card (8) from the charge hub. */
@RunWith(RobolectricTestRunner.class)
public class NoCardPayTest {
    private static final String APP_ID = "3101";
    private static final String KEY = "appkey-3101";

    private final List<Integer> results = new ArrayList<Integer>();
    private final IPayResultCallback callback = new IPayResultCallback() {
        @Override
        public void onPayResult(int code, String sign, String info) {
            results.add(code);
        }
    };
    private Activity host;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        // Card 1300000001 with password 8642 holds 1000, which is 10 yuan.
        CardPayServer.registerCard("1300000001", "8642", 1000);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
    }

    /** Opens the hub for 5.00 yuan and taps the pay type (or the charge type on the charge hub). */
    private void tap(int payAccount) {
        // One hub is kept for all taps. The top-up test taps three times in the same activity.
        if (pay == null) {
            pay = Hub.open(host, APP_ID, KEY, 500, callback);
        }
        // Items may be listed before they can be clicked, so the wait covers both.
        Flow.until(() -> Hub.item(pay, payAccount) != null && Hub.item(pay, payAccount).isClickable());
        Hub.item(pay, payAccount).performClick();
    }

    private void submitCard(String number, String password) {
        Flow.until(() -> pay.findViewById(Res.id(pay, "pay_no")) != null);
        ((EditText) pay.findViewById(Res.id(pay, "pay_no"))).setText(number);
        ((EditText) pay.findViewById(Res.id(pay, "pay_pass"))).setText(password);
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
    }

    @Test
    public void registeredCardPaysTheOrder() {
        PayProtocol.offerPayType(2, 100);
        tap(2);
        submitCard("1300000001", "8642");
        Flow.until(() -> !results.isEmpty());
        assertEquals(SDKApi.PAY_SUCCESS, (int) results.get(0));
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).order.paid);
        // the 10 yuan card paid 5 yuan; the rest went to the balance
        assertEquals(500, PayProtocol.balance(PayCommands.user("zhangsan")));
    }

    @Test
    public void unknownCardShowsTheFailureAndKeepsTheOrder() {
        PayProtocol.offerPayType(2, 100);
        tap(2);
        // A wrong password for a registered card.
        submitCard("1300000001", "0000");
        Flow.until(() -> ShadowDialog.getLatestDialog() != null
                && Hub.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "卡号或密码错误"));
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        // Confirming the error only toasts. No result reaches the game, and the order stays open.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).order.paid);
    }

    @Test
    public void emptyCardNumberIsRefusedBeforeAnyRequest() {
        PayProtocol.offerPayType(2, 100);
        tap(2);
        // An empty number is refused by a toast before any request.
        submitCard("", "8642");
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        // payWithCard sets the amount before it sends anything
        assertEquals(0, OrderManager.payAmount);
    }

    @Test
    public void topUpByCardThenPaysFromTheBalance() {
        // No balance is set, so balance pay (7) shows the lacking dialog.
        tap(7);
        // the balance lacks: the dialog's top-up opens the charge hub
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        tap(8);
        Flow.until(() -> pay.findViewById(Res.id(pay, "game_card_value")) != null);
        ((EditText) pay.findViewById(Res.id(pay, "game_card_value"))).setText("10");
        submitCard("1300000001", "8642");
        Flow.until(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, PayProtocol.balance(PayCommands.user("zhangsan")));
        // The 10 yuan balance pays the 5 yuan order, leaving 500.
        tap(7);
        Flow.until(() -> !results.isEmpty());
        assertEquals(SDKApi.PAY_SUCCESS, (int) results.get(0));
        assertEquals(500, PayProtocol.balance(PayCommands.user("zhangsan")));
    }
}
