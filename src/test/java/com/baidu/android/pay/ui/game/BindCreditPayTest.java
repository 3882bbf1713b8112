package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class BindCreditPayTest {
    private static final String CARD = "4392250000000005678";

    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood(CARD, "1002", 1, "王五", "11010119850202567X", "13900000002", "3012", "123");
    }

    private Activity form(String cardNo) throws Exception {
        Activity screen = WalletHub.choose(WalletHub.open(game, 17, 18), 18);
        WalletHub.type(screen, "ebpay_card_no_id", cardNo);
        WalletHub.type(screen, "valid_data", "1230");
        WalletHub.type(screen, "ebpay_cvv2_id", "123");
        WalletHub.type(screen, "ebpay_true_name_id", "王五");
        // Typed with a lowercase x while the card was made with an uppercase one; the pay still
        // goes through.
        WalletHub.type(screen, "id_card", "11010119850202567x");
        WalletHub.type(screen, "ebpay_mobile_phone_id", "13900000002");
        return screen;
    }

    @Test
    public void bindsTheCreditCardAndPays() throws Exception {
        Activity screen = form(CARD);
        Activity banks = WalletHub.clickToNext(screen, "show_all_credit");
        LinearLayout grid = (LinearLayout) banks.findViewById(Res.id(banks, "grid_credits"));
        // The bank list comes from the server, so the test waits for both rows before reading
        // them.
        Flow.until(() -> grid.getChildCount() == 2);
        assertEquals("招商银行", ((TextView) grid.getChildAt(0).findViewById(Res.id(banks, "right_text"))).getText().toString());
        Activity protocol = WalletHub.clickToNext(screen, "ebpay_protocol_text");
        WebView page = (WebView) protocol.findViewById(Res.id(protocol, "cust_webview"));
        // The protocol link loads a page under the server URL taken from the pay.server.url
        // property.
        assertEquals(System.getProperty("pay.server.url") + "content/resource/HTML5/eptos.html", shadowOf(page).getLastLoadedUrl());

        WalletHub.type(screen, "ebpay_message_vcode_id", WalletHub.requestSmsCode(screen, "ebpay_get_vcode_id", "13900000002"));
        WalletHub.payAndFinish(screen);
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
        assertEquals(CARD, WalletPayServer.boundCards("zhangsan").get(0));
    }

    /** The expiry date, corrected last after the SMS code is typed, still enables the pay button and the pay goes through. */
    @Test
    public void dateTypedLastEnablesThePay() throws Exception {
        Activity screen = form(CARD);
        String code = WalletHub.requestSmsCode(screen, "ebpay_get_vcode_id", "13900000002");
        // The date is emptied so that the SMS code is typed while the form is incomplete; it is
        // then filled again, and the button has to follow the last field filled.
        WalletHub.type(screen, "valid_data", "");
        WalletHub.type(screen, "ebpay_message_vcode_id", code);
        WalletHub.type(screen, "valid_data", "1230");
        assertTrue(screen.findViewById(Res.id(screen, "submit_btn")).isEnabled());
        WalletHub.payAndFinish(screen);
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
    }

    @Test
    public void cardNumberRefusedByTheCheckStopsThePay() throws Exception {
        // An 11-digit number that the card check refuses, both on the SMS request and on pay.
        Activity screen = form("43922500000");
        screen.findViewById(Res.id(screen, "ebpay_get_vcode_id")).performClick();
        assertEquals("银行卡号有误", ShadowToast.getTextOfLatestToast());
        WalletHub.type(screen, "ebpay_message_vcode_id", "123456");
        // Cleared so that the wait below sees only the toast from pressing pay.
        ShadowToast.reset();
        screen.findViewById(Res.id(screen, "submit_btn")).performClick();
        Flow.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("银行卡号有误", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server: there is no order for the last trans id.
        assertNull(WalletPayServer.order(OrderManager.lastPayTransId));
    }
}
