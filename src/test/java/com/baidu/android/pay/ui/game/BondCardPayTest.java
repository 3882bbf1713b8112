package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ProviderGateways;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class BondCardPayTest {
    private static final String CARD = "6222020000000004321";

    private GamePay game;

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood(CARD, "1004", 2, "赵六", "110101199103033456", "13700000003", null, null);
        // Bound beforehand, so the screen opens on the bound card instead of a card form.
        WalletPayServer.bindCard("zhangsan", CARD);
        screen = WalletHub.choose(WalletHub.open(game, 17), 17);
    }

    @Test
    public void paysWithTheBoundCardAndTheSmsCode() {
        // The last four digits of CARD follow ****, and the parts are separated by tabs.
        assertEquals("农业银行\t储蓄卡\t****4321", ((TextView) screen.findViewById(Res.id(screen, "tv_first_card"))).getText().toString());
        WalletHub.type(screen, "sms_code", WalletHub.requestSmsCode(screen, "get_sms_code", "13700000003"));
        WalletHub.payAndFinish(screen);
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String code = WalletHub.requestSmsCode(screen, "get_sms_code", "13700000003");
        // Any code but the one sent, as in the debit test.
        WalletHub.type(screen, "sms_code", "000000".equals(code) ? "111111" : "000000");
        screen.findViewById(Res.id(screen, "submit_btn")).performClick();
        Flow.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    @Test
    public void longPressUnbindsTheCard() {
        // The long press asks for confirmation; the screen closes afterwards, and the test waits
        // for that before checking the server.
        screen.findViewById(Res.id(screen, "fist_card_layout")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(Res.id(screen, "positive_btn")).performClick();
        Flow.until(() -> screen.isFinishing());
        assertTrue(WalletPayServer.boundCards("zhangsan").isEmpty());
    }
}
