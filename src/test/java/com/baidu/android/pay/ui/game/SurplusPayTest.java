package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayCommands;
import stubserver.PayProtocol;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.Hub;
import testsupport.WalletHub;

/** A top-up from the wallet balance (the hub's charge type 23), which opens the balance pay screen. */
@RunWith(RobolectricTestRunner.class)
public class SurplusPayTest {
    private GamePay game;

    private Activity pay;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        // Every test starts the payer at 5000, so the balance checks below read 4000 after a
        // payment and 5000 after a refusal.
        WalletPayServer.setBalance("zhangsan", 5000);
    }

    /** A 10 yuan top-up by the wallet balance, which the charge list offers to a payer with a password. */
    private Activity surplus() {
        pay = WalletHub.open(game, 17);
        pay.findViewById(Res.id(pay, "img_v_charge")).performClick();
        // The charge list fills in after the click, so item 23 is awaited before it is clicked.
        Flow.until(() -> Hub.item(pay, 23) != null);
        Hub.item(pay, 23).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "et_other_value")) != null);
        WalletHub.type(pay, "et_other_value", "10");
        return WalletHub.clickToNext(pay, "btn_submit");
    }

    /** The 10 yuan top-up is paid from the wallet and reaches the pay server's balance. */
    private void payAndFinish(Activity screen) {
        WalletHub.payAndFinish(screen);
        // The 10 yuan typed reaches the pay server as 1000, and the wallet drops by the same
        // amount: 5000 - 1000 = 4000.
        Flow.until(() -> PayProtocol.balance(PayCommands.user("zhangsan")) == 1000);
        assertEquals(4000, WalletPayServer.balance("zhangsan"));
    }

    @Test
    public void paysWithThePasswordTypedOnTheSecureKeyboard() {
        WalletPayServer.setPayPassword("zhangsan", "Abc123");
        Activity screen = surplus();
        WalletHub.typeSecure(screen, "et_pay_pass", "Abc123");
        // The field shows one asterisk per typed character, so six characters give six asterisks.
        assertEquals("******", ((TextView) screen.findViewById(Res.id(screen, "et_pay_pass"))).getText().toString());
        payAndFinish(screen);
    }

    /**
     * The hub lists no balance top-up for a payer without a password, so this starts the screen as
     * the top-up does (WalletHub.doPay) with a client that has not heard of the password yet.
     */
    @Test
    public void payerWithoutPasswordSetsItOnTheRepairScreenFirst() {
        WalletPayServer.setIdentity("zhangsan", "张三", "110101199204045678");
        List<String> handedBack = new ArrayList<String>();
        Activity screen = WalletHub.doPay(WalletHub.open(game, 17), PayUtil.PAY_TYPE_BANACE, handedBack);
        // The password area stays hidden until the repair screen has set a password.
        assertEquals(View.GONE, screen.findViewById(Res.id(screen, "pass_area")).getVisibility());
        Activity repair = WalletHub.clickToNext(screen, "tv_repair");
        WalletHub.repair(screen, repair, "xyz789", "张三");
        assertEquals(View.VISIBLE, screen.findViewById(Res.id(screen, "pass_area")).getVisibility());
        WalletHub.typeSecure(screen, "et_pay_pass", "xyz789");
        WalletHub.payAndFinish(screen);
        Flow.until(() -> !handedBack.isEmpty());
        // The handed-back result must open with a zero state code and the order number of the last
        // pay.
        assertTrue(handedBack.get(0).startsWith("statecode={0};order_no={" + OrderManager.lastPayTransId + "};notify={order_no="));
        // Only the game's fee leaves the wallet.
        assertEquals(5000 - GamePay.FEE, WalletPayServer.balance("zhangsan"));
    }

    @Test
    public void shortOrWrongPasswordIsRefused() {
        WalletPayServer.setPayPassword("zhangsan", "Abc123");
        Activity screen = surplus();
        WalletHub.typeSecure(screen, "et_pay_pass", "Abc12");
        // A five-character password keeps the submit button disabled.
        assertFalse(screen.findViewById(Res.id(screen, "submit_btn")).isEnabled());
        WalletHub.typeSecure(screen, "et_pay_pass", "4");
        // This submit reaches the server, which refuses the password and leaves the balance at
        // 5000.
        screen.findViewById(Res.id(screen, "submit_btn")).performClick();
        Flow.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, WalletPayServer.balance("zhangsan"));
    }
}
