package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

/** The result screen of a card pay that the bank has not confirmed yet: it polls the trans state. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {
    private static final String CARD = "6222020000000008765";

    private GamePay game;
    private final List<String> handedBack = new ArrayList<String>();

    private Activity result;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood(CARD, 2, "孙八", "110101199305056789", "13600000004", null, null);
        WalletPayServer.bindCard("zhangsan", CARD);
        WalletPayServer.bankConfirms(false);
        Activity screen = WalletHub.doPay(WalletHub.open(game, 17), PayUtil.PAY_TYPE_FAST_DEBIT, handedBack);
        screen.findViewById(Res.id(screen, "get_sms_code")).performClick();
        Flow.until(() -> WalletPayServer.smsCode("13600000004") != null);
        WalletHub.type(screen, "sms_code", WalletPayServer.smsCode("13600000004"));
        result = WalletHub.clickToNext(screen, "submit_btn");
    }

    private String state() {
        return ((TextView) result.findViewById(Res.id(result, "pay_result"))).getText().toString();
    }

    @Test
    public void pollingShowsSuccessOnceTheBankConfirms() {
        assertEquals("支付已提交", state());
        assertEquals(View.VISIBLE, result.findViewById(Res.id(result, "wait")).getVisibility());
        WalletPayServer.confirmPending();
        Flow.until(() -> "支付成功".equals(state()));
        result.findViewById(Res.id(result, "pay_success_bt")).performClick();
        Flow.until(() -> !handedBack.isEmpty());
        assertTrue(handedBack.get(0).startsWith("statecode={0};order_no={" + OrderManager.lastPayTransId + "};notify={order_no="));
    }

    @Test
    public void finishingBeforeTheBankConfirmsHandsBackPending() {
        result.findViewById(Res.id(result, "pay_success_bt")).performClick();
        Flow.until(() -> !handedBack.isEmpty());
        assertEquals("statecode={1};order_no={" + OrderManager.lastPayTransId + "};notify={}", handedBack.get(0));
    }
}
