package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.SDKApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayCommands;
import stubserver.PayProtocol;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.Hub;

/**
 * Paying from the balance, on the one-key screen or from the hub, and the failures around it.
 */
@RunWith(RobolectricTestRunner.class)
public class BalancePayTest {
    private final String user = PayCommands.user("zhangsan");
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
    }

    /** Starts the pay and waits for the one-key screen (balance enough) or the hub. */
    private Activity startTo(final String viewId) {
        final Activity pay = game.start("ex-b");
        Flow.until(() -> pay.findViewById(Res.id(pay, viewId)) != null);
        return pay;
    }

    @Test
    public void oneKeyBalancePayTakesTheFee() {
        PayProtocol.setBalance(user, 1200);
        Activity pay = startTo("btn_pay");
        // The label shows the stored balance divided by ten: a balance of 1200 reads "120".
        assertEquals("百钻余额：120", ((TextView) pay.findViewById(Res.id(pay, "tip_type"))).getText().toString());
        pay.findViewById(Res.id(pay, "btn_pay")).performClick();
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(SDKApi.PAY_SUCCESS, "ex-b");
        // Only the fee is taken from the balance, so 1200 becomes 1200 - FEE.
        assertEquals(1200 - GamePay.FEE, PayProtocol.balance(user));
    }

    @Test
    public void hubBalancePayAfterChoosingOtherWays() {
        // The balance equals the fee exactly, so one pay leaves 0, as the last assert checks.
        PayProtocol.setBalance(user, GamePay.FEE);
        final Activity pay = startTo("btn_pay");
        pay.findViewById(Res.id(pay, "select_other")).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "v_pay_type_list")) != null);
        // Item 7 is the same entry that shows the "balance lacking" dialog in the no-balance test.
        Hub.item(pay, 7).performClick();
        Flow.until(() -> !game.results.isEmpty());
        game.assertResult(SDKApi.PAY_SUCCESS, "ex-b");
        assertEquals(0, PayProtocol.balance(user));
    }

    @Test
    public void noBalanceShowsLackingThenBackCancels() {
        // No balance is set, so the pay opens on the hub rather than the one-key screen.
        Activity pay = startTo("v_pay_type_list");
        Hub.item(pay, 7).performClick();
        assertTrue(Hub.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足，是否充值？"));
        ShadowDialog.getLatestDialog().cancel();
        // Back has to be consumed (true) and must raise a confirm dialog; its positive button ends
        // the pay as cancelled.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        game.assertResult(SDKApi.PAY_CANCEL, "ex-b");
    }

    @Test
    public void balanceSpentMeanwhileFailsWithTheServersMessage() {
        PayProtocol.setBalance(user, GamePay.FEE);
        final Activity pay = startTo("btn_pay");
        // The balance drops after the one-key screen was shown, so only the server notices the
        // lack. The 100 must stay untouched.
        PayProtocol.setBalance(user, 100);
        pay.findViewById(Res.id(pay, "btn_pay")).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "error_layout")).getVisibility() == View.VISIBLE);
        assertEquals("余额不足，请充值", ((TextView) pay.findViewById(Res.id(pay, "error_text"))).getText().toString());
        pay.findViewById(Res.id(pay, "btn_close")).performClick();
        game.assertResult(SDKApi.PAY_FAIL, "ex-b");
        assertEquals(100, PayProtocol.balance(user));
    }
}
