package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ProviderGateways;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class FastPayTabTest {
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood("4392250000000002468", "1001", 1, "周九", "110101199406067890", "13500000005", "3105", "456");
        WalletPayServer.bindCard("zhangsan", "4392250000000002468");
    }

    /** With a card bound the hub opens on the one-key pay: SMS code, pay, the trans state polled, 1001. */
    @Test
    public void paysWithTheBoundCardInOneKey() throws Exception {
        Activity pay = WalletHub.open(game, 17, 18);
        WalletHub.type(pay, "sms_code", WalletHub.requestSmsCode(pay, "get_sms_code", "13500000005"));
        pay.findViewById(Res.id(pay, "btn_pay")).performClick();
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }
}
