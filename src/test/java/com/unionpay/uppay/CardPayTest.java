package com.unionpay.uppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.unionpay.mpay.views.BasePayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.UnionPayServer;
import testsupport.Flow;

/** The card plug-in started as the hub starts it (com.unionpay.a), on a tn its back end issued. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    private PayActivityEx pay;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    private PayActivityEx open(String tn) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.unionpay.a.a(host, PayActivityEx.class, tn, "00", "");
        return (PayActivityEx) Flow.next(host);
    }

    private BasePayView page(int id) {
        Flow.until(() -> pay.currentPage() != null && pay.currentPage().getPageId() == id && !pay.currentPage().isBusy());
        return pay.currentPage();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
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
        return shadowOf(pay).getResultIntent().getStringExtra("pay_result");
    }

    @Test
    public void paysWithABoundCardAfterAWrongSmsCode() {
        String tn = UnionPayServer.createOrder(600, "金币", null);
        UnionPayServer.bindCard("6222020000001234", "工商银行");
        pay = open(tn);
        BasePayView card = page(13);
        find(card, TextView.class, "获取验证码").performClick();
        page(13);
        String code = UnionPayServer.smsCode(tn);
        assertNotNull(code);
        find(card, CheckBox.class, null).setChecked(true);
        EditText sms = find(card, EditText.class, null);
        sms.setText(code.equals("000000") ? "111111" : "000000");
        find(card, TextView.class, "确认支付").performClick();
        Flow.until(() -> "短信验证码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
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
        pay = open(UnionPayServer.createOrder(100, "金币", null));
        BasePayView confirm = page(12);
        find(confirm, EditText.class, null).setText("13800000000");
        find(confirm, TextView.class, "确认开通").performClick();
        assertNotNull(find(page(13), EditText.class, "您尚未绑定银行卡"));
        pay.onBackPressed();
        assertEquals(12, pay.currentPage().getPageId());
        pay.onBackPressed();
        assertEquals("cancel", result());
    }

    @Test
    public void anUnknownTnEndsInFail() {
        pay = open("000");
        assertEquals("fail", result());
    }
}
