package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import stubserver.WalletApi;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.SignIn;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class FastPayTabTest {
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        // The card is made good and bound before each test, so the wallet hub opens on the bound
        // card.
        WalletPayServer.makeCardGood("4392250000000002468", "1001", 1, "周九", "110101199406067890", "13500000005", "3105", "456");
        WalletPayServer.bindCard("zhangsan", "4392250000000002468");
    }

    /** With a card bound the hub opens on the one-key pay: SMS code, pay, the trans state polled, 1001. */
    @Test
    public void paysWithTheBoundCardInOneKey() throws Exception {
        payInOneKey();
    }

    /** A ware name with a two-byte UTF-8 char ("·", U+00B7) is signed on its UTF-8, so the wallet takes the order. */
    @Test
    public void paysAWareWhoseNameHasATwoByteChar() throws Exception {
        PayProtocol.registerApp(GamePay.APP_ID, GamePay.KEY, "测试·游戏");
        payInOneKey();
    }

    /** The one-key pay with the bound card: SMS code, pay, 1001 and the order paid. */
    private void payInOneKey() throws Exception {
        Activity pay = WalletHub.open(game, 17, 18);
        WalletHub.type(pay, "sms_code", WalletHub.requestSmsCode(pay, "get_sms_code", "13500000005"));
        pay.findViewById(Res.id(pay, "btn_pay")).performClick();
        Flow.until(() -> !game.results.isEmpty());
        // The order number must come back with the 1001 result.
        game.assertResult(1001, "ex-1");
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    /** A switch to lisi while zhangsan's cashdesk is on its way: lisi is handed and keeps his own cashdesk, not zhangsan's card. */
    @Test
    public void switchedPayerGetsHisOwnCashdesk() throws Exception {
        WalletPayServer.setBalance("lisi", 700);
        // Each payer is signed in and the test waits for mUserName, leaving lisi as the signed-in
        // user at the end.
        for (String payer : new String[] {"zhangsan", "lisi"}) {
            SDKApi.loginUIEx(game.host, GamePay.APP_ID, "", GamePay.KEY, (code, openId, time, sign, token) -> { }, false, false);
            SignIn.as(game.host, payer, "123456");
            Flow.until(() -> payer.equals(MyApplication.getInstance().mUserName));
        }
        List<CashdeskResponse.Content> handed = new ArrayList<CashdeskResponse.Content>();
        PayUtil.PayInfoChangedListener hub = new PayUtil.PayInfoChangedListener() {
            public void onChangeSucceed(int type, CashdeskResponse.Content content) {
                handed.add(content);
            }

            public void onChangeFailed(int payType, int errorCode, String msg) {
            }
        };
        // zhangsan's request has no listener, so its reply is never handed to anyone.
        PayUtil.getInstance().getCashdesk(game.host, 1, WalletApi.accessToken("zhangsan"), WalletPayServer.SP_NO, 0, null, false);
        // wait, without running the main looper, until zhangsan's reply is back (its wallet session kept) but not handed on
        long end = System.currentTimeMillis() + 30000;
        // A non-null wallet token marks zhangsan's reply as back. The 30 s deadline fails the test
        // instead of hanging it.
        while (Account.getInstance(game.host).getBfbToken() == null) {
            assertTrue("no reply for zhangsan", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        String lisi = WalletApi.accessToken("lisi");
        // lisi's request goes out while zhangsan's reply is still waiting to be delivered.
        PayUtil.getInstance().getCashdesk(game.host, 1, lisi, WalletPayServer.SP_NO, 0, hub, false);
        Flow.until(() -> !handed.isEmpty());
        // Both the handed content and a fresh fetch must be lisi's: his login name, the 700 set
        // above, and no bound cards, since only zhangsan bound one.
        for (CashdeskResponse.Content c : new CashdeskResponse.Content[] {handed.get(0),
                PayUtil.getInstance().getCashdesk(game.host, 1, lisi, WalletPayServer.SP_NO, 0, null, false)}) {
            assertEquals("lisi", c.user.login_name);
            assertEquals("700", c.pay.balance.balance_amount);
            assertEquals(0, c.pay.easypay.bind_card_arr.length);
        }
    }
}
