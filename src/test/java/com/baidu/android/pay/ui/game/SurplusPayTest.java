package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

/** Wallet balance pay, started as the hub's top-up starts it (WalletHub.doPay). */
@RunWith(RobolectricTestRunner.class)
public class SurplusPayTest {
    private GamePay game;
    private final List<String> handedBack = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.setBalance("zhangsan", 1000);
    }

    private Activity surplus() throws Exception {
        return WalletHub.doPay(WalletHub.open(game, 17), PayUtil.PAY_TYPE_BANACE, handedBack);
    }

    private void payAndFinish(Activity screen) {
        WalletHub.payAndFinish(screen);
        Flow.until(() -> !handedBack.isEmpty());
        assertTrue(handedBack.get(0).startsWith("statecode={0};order_no={" + OrderManager.lastPayTransId + "};notify={order_no="));
        assertEquals(1000 - GamePay.FEE, WalletPayServer.balance("zhangsan"));
    }

    @Test
    public void paysWithThePasswordTypedOnTheSecureKeyboard() throws Exception {
        WalletPayServer.setPayPassword("zhangsan", "Abc123");
        Activity screen = surplus();
        WalletHub.typeSecure(screen, "et_pay_pass", "Abc123");
        assertEquals("******", ((TextView) screen.findViewById(Res.id(screen, "et_pay_pass"))).getText().toString());
        payAndFinish(screen);
    }

    @Test
    public void payerWithoutPasswordSetsItOnTheRepairScreenFirst() throws Exception {
        WalletPayServer.setIdentity("zhangsan", "钱七", "110101199204045678");
        Activity screen = surplus();
        assertEquals(View.GONE, screen.findViewById(Res.id(screen, "pass_area")).getVisibility());
        Activity repair = WalletHub.clickToNext(screen, "tv_repair");
        WalletHub.typeSecure(repair, "pass", "xyz789");
        WalletHub.type(repair, "ebpay_true_name_id", "钱七");
        WalletHub.type(repair, "anwser", "北京");
        repair.findViewById(Res.id(repair, "confirm_btn")).performClick();
        Flow.until(() -> repair.isFinishing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, shadowOf(repair).getResultCode(), new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(Res.id(screen, "pass_area")).getVisibility());
        WalletHub.typeSecure(screen, "et_pay_pass", "xyz789");
        payAndFinish(screen);
    }

    @Test
    public void shortOrWrongPasswordIsRefused() throws Exception {
        WalletPayServer.setPayPassword("zhangsan", "Abc123");
        Activity screen = surplus();
        WalletHub.typeSecure(screen, "et_pay_pass", "Abc12");
        assertFalse(screen.findViewById(Res.id(screen, "submit_btn")).isEnabled());
        WalletHub.typeSecure(screen, "et_pay_pass", "4");
        screen.findViewById(Res.id(screen, "submit_btn")).performClick();
        Flow.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, WalletPayServer.balance("zhangsan"));
    }
}
