package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ProviderGateways;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class BindDebitPayTest {
    private static final String CARD = "6222020000000001234";

    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood(CARD, "1004", 2, "李四", "110101199001011234", "13800000001", null, null);
    }

    /** Picks a bank on the first screen (its list and logos from the server), fills the card form on the second. */
    private Activity cardForm() throws Exception {
        Activity first = WalletHub.choose(WalletHub.open(game, 17), 17);
        final LinearLayout banks = (LinearLayout) first.findViewById(Res.id(first, "list_deposit"));
        // Logos load after the rows, so the test also waits for the fifth row's image.
        Flow.until(() -> banks.getChildCount() == 5
                && ((ImageView) banks.getChildAt(4).findViewById(Res.id(first, "left_img"))).getDrawable() != null);
        assertEquals("农业银行", ((TextView) banks.getChildAt(4).findViewById(Res.id(first, "right_text"))).getText().toString());
        banks.getChildAt(0).performClick();
        Activity second = Flow.next(first);
        WalletHub.type(second, "ebpay_card_no_id", CARD);
        WalletHub.type(second, "ebpay_true_name_id", "李四");
        WalletHub.type(second, "id_card", "110101199001011234");
        WalletHub.type(second, "ebpay_mobile_phone_id", "13800000001");
        WalletHub.requestSmsCode(second, "ebpay_get_vcode_id", "13800000001");
        return second;
    }

    @Test
    public void bindsTheCardAndPays() throws Exception {
        Activity second = cardForm();
        // The field shows the 19 digits in groups of four.
        assertEquals("6222 0200 0000 0001 234", ((TextView) second.findViewById(Res.id(second, "ebpay_card_no_id"))).getText().toString());
        WalletHub.type(second, "ebpay_message_vcode_id", WalletPayServer.smsCode("13800000001"));
        WalletHub.payAndFinish(second);
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
        assertEquals(CARD, WalletPayServer.boundCards("zhangsan").get(0));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Activity second = cardForm();
        // Any code but the one sent: 111111 if the server sent 000000, else 000000.
        WalletHub.type(second, "ebpay_message_vcode_id", "000000".equals(WalletPayServer.smsCode("13800000001")) ? "111111" : "000000");
        second.findViewById(Res.id(second, "submit_btn")).performClick();
        Flow.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Refused: the provider's payment stays unpaid and no card gets bound.
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
        assertTrue(WalletPayServer.boundCards("zhangsan").isEmpty());
    }
}
