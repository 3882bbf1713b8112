package com.baidu.android.pay.ui.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayProtocol;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

/** The result screen of a bound-card pay that the bank has not confirmed yet: it polls the trans state. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {
    private static final String CARD = "6222020000000008765";

    private GamePay game;

    private Activity result;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        WalletPayServer.makeCardGood(CARD, "1003", 2, "孙八", "110101199305056789", "13600000004", null, null);
        WalletPayServer.bindCard("zhangsan", CARD);
        // The bank does not confirm, so the pay stays pending and the result screen polls.
        WalletPayServer.bankConfirms(false);
        // Query period and tries are both set to 1 so that the polling gives up quickly.
        PayProtocol.setConfig("query_pertime_period", "1");
        PayProtocol.setConfig("query_max_times", "1");
        Activity screen = WalletHub.choose(WalletHub.open(game, 17), 17);
        WalletHub.type(screen, "sms_code", WalletHub.requestSmsCode(screen, "get_sms_code", "13600000004"));
        result = WalletHub.clickToNext(screen, "submit_btn");
    }

    private String state() {
        return ((TextView) result.findViewById(Res.id(result, "pay_result"))).getText().toString();
    }

    @Test
    public void pollingShowsSuccessOnceTheBankConfirms() {
        // Before confirmation the screen shows the submitted state and its wait view.
        assertEquals("支付已提交", state());
        assertEquals(View.VISIBLE, result.findViewById(Res.id(result, "wait")).getVisibility());
        // This confirms the pending pay; a later poll turns the state into success.
        WalletPayServer.confirmPending();
        Flow.until(() -> "支付成功".equals(state()));
        result.findViewById(Res.id(result, "pay_success_bt")).performClick();
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(1001, "ex-1");
    }

    /** The pending result goes to the hub, which queries the order until its tries run out: 1004. */
    @Test
    public void finishingBeforeTheBankConfirmsEndsPending() {
        result.findViewById(Res.id(result, "pay_success_bt")).performClick();
        // This dialog appears once the hub's query tries run out.
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        final Dialog timedOut = ShadowDialog.getLatestDialog();
        timedOut.findViewById(Res.id(result, "negative_btn")).performClick();
        // Another dialog follows; the test waits until it replaces the first.
        Flow.until(() -> ShadowDialog.getLatestDialog() != timedOut);
        ShadowDialog.getLatestDialog().findViewById(Res.id(result, "positive_btn")).performClick();
        // 1004 is the pending code the game receives.
        game.assertResult(1004, "ex-1");
    }
}
