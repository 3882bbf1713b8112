package com.unionpay.uppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.unionpay.mpay.views.BasePayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import stubserver.UnionPayServer;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.GamePay;
import testsupport.Hub;

/** The card plug-in started as the hub starts it (com.unionpay.a), alone on a tn its back end issued, and from the hub. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * Set either by open or by fromHub. The helpers below read the plug-in from here.
     */
    private PayActivityEx pay;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
    }

    private PayActivityEx open(String tn) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in is only started here. Flow.next then creates it from the started intent.
        com.unionpay.a.a(host, PayActivityEx.class, tn, "00", "");
        return (PayActivityEx) Flow.next(host);
    }

    /** Taps PayAccount 25 on the hub of a new pay; the hub places Order 0x0223 and opens the plug-in for result 100. */
    private Activity fromHub(GamePay game) {
        PayProtocol.offerPayType(25, 100);
        Activity hub = game.start("ex-u");
        Flow.until(() -> Hub.item(hub, 25) != null);
        Hub.item(hub, 25).performClick();
        Flow.until(() -> shadowOf(hub).peekNextStartedActivityForResult() != null);
        // The hub matches the returned result by this request code, 100.
        assertEquals(100, shadowOf(hub).peekNextStartedActivityForResult().requestCode);
        pay = (PayActivityEx) Flow.next(hub);
        return hub;
    }

    /** Hands the plug-in's result back to the hub, as Android does when the plug-in finishes. */
    private String returnTo(Activity hub) {
        String result = result();
        // Delivers the plug-in's result code and intent to the hub's onActivityResult.
        shadowOf(hub).receiveResult(new Intent(hub, PayActivityEx.class), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return result;
    }

    /** Sends the SMS code for the card page's card and ticks the agreement. */
    private BasePayView askSmsCode() {
        BasePayView card = page(13);
        find(card, TextView.class, "获取验证码").performClick();
        // Sending the code makes the page busy, so wait until it is idle before ticking the
        // agreement.
        page(13);
        find(card, CheckBox.class, null).setChecked(true);
        return card;
    }

    private BasePayView page(int id) {
        // A busy page is not returned, so clicks never land while it is mid-request.
        Flow.until(() -> pay.currentPage() != null && pay.currentPage().getPageId() == id && !pay.currentPage().isBusy());
        return pay.currentPage();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, and the first match wins. A text may only be given for TextView types,
        // because the view is cast to compare it.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String result() {
        Flow.until(pay::isFinishing);
        // The result is only set once the plug-in finishes: "success", "fail" or "cancel".
        return shadowOf(pay).getResultIntent().getStringExtra("pay_result");
    }

    @Test
    public void paysWithABoundCardAfterAWrongSmsCode() {
        String tn = UnionPayServer.createOrder(600, "金币", null);
        UnionPayServer.bindCard("6222020000001234", "工商银行");
        pay = open(tn);
        BasePayView card = askSmsCode();
        String code = UnionPayServer.smsCode(tn);
        assertNotNull(code);
        EditText sms = find(card, EditText.class, null);
        // Choose a code that surely differs from the one the server issued.
        sms.setText(code.equals("000000") ? "111111" : "000000");
        find(card, TextView.class, "确认支付").performClick();
        // String.valueOf lets a dialog with no message compare as unequal instead of throwing.
        Flow.until(() -> "短信验证码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A wrong code must leave the order unpaid.
        assertFalse(UnionPayServer.isPaid(tn));

        sms.setText(code);
        find(card, TextView.class, "确认支付").performClick();
        // the payer has not opened the service: the rules page follows the pay, and its OK ends it
        find(page(11), TextView.class, "确定").performClick();
        assertEquals("success", result());
        assertTrue(UnionPayServer.isPaid(tn));
    }

    @Test
    public void opensTheServiceThenSaysNoCardIsBoundAndBackCancels() {
        // No card is bound, so the plug-in opens on page 12 to open the service.
        pay = open(UnionPayServer.createOrder(100, "金币", null));
        BasePayView confirm = page(12);
        find(confirm, EditText.class, null).setText("13800000000");
        find(confirm, TextView.class, "确认开通").performClick();
        assertNotNull(find(page(13), EditText.class, "您尚未绑定银行卡"));
        pay.onBackPressed();
        // Back from page 13 returns to page 12. Back again ends the plug-in with cancel.
        assertEquals(12, pay.currentPage().getPageId());
        pay.onBackPressed();
        assertEquals("cancel", result());
    }

    @Test
    public void anUnknownTnEndsInFail() {
        // The server issued no such tn.
        pay = open("000");
        assertEquals("fail", result());
    }

    @Test
    public void theHubsPayAccount25PaysWithABoundCard() throws Exception {
        GamePay game = new GamePay();
        UnionPayServer.bindCard("6222020000001234", "工商银行");
        Activity hub = fromHub(game);
        BasePayView card = askSmsCode();
        // The hub placed the order, so its tn is read from the intent that started the plug-in.
        find(card, EditText.class, null).setText(UnionPayServer.smsCode(pay.getIntent().getStringExtra("tn")));
        find(card, TextView.class, "确认支付").performClick();
        find(page(11), TextView.class, "确定").performClick();
        assertEquals("success", returnTo(hub));
        game.assertResult(SDKApi.PAY_SUCCESS, "ex-u");
        // lastPayTransId names the hub's order at the provider gateway.
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    @Test
    public void backInThePlugInWithoutACardCancelsToTheHub() throws Exception {
        GamePay game = new GamePay();
        Activity hub = fromHub(game);
        // With no bound card, the plug-in starts on page 12.
        page(12);
        pay.onBackPressed();
        assertEquals("cancel", returnTo(hub));
        // the hub stays open, keeping the pay attempt for its next order
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(game.results.isEmpty());
        assertFalse(hub.isFinishing());
        // The result query still holds this pay's trans id.
        assertEquals(OrderManager.lastPayTransId, PayResultQueryManager.sLastPayTransId);
    }
}
