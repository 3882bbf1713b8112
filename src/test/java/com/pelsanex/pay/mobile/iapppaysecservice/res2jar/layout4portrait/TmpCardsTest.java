package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.CardPayServer;
import stubserver.PayCommands;
import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import stubserver.StubServer;
import testsupport.Flow;
import testsupport.Hub;

/** Prepaid card pay from the hub (phone card, PayAccount 2), and a top-up by game card (8) from the charge hub. */
@RunWith(RobolectricTestRunner.class)
public class TmpCardsTest {
    private static final String APP_ID = "3101";
    private static final String KEY = "appkey-3101";

    private final List<Integer> results = new ArrayList<Integer>();
    private final IPayResultCallback callback = new IPayResultCallback() {
        @Override
        public void onPayResult(int code, String sign, String info) {
            results.add(code);
        }
    };
    private Activity host;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        CardPayServer.registerCard("1300000001", "8642", 1000);
        OrderManager.lastPayTransId = null;
        OrderManager.payAmount = 0;
        PayResultQueryManager.sLastPayTransId = "";
        MyApplication.getInstance().mUID = null;
        MyApplication.getInstance().mAccessToken = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
    }

    /** Opens the hub for 5.00 yuan and taps the pay type (or the charge type on the charge hub). */
    private void tap(int payAccount) {
        if (pay == null) {
            pay = Hub.open(host, APP_ID, KEY, 500, callback);
        }
        Flow.until(() -> Hub.item(pay, payAccount) != null && Hub.item(pay, payAccount).isClickable());
        Hub.item(pay, payAccount).performClick();
    }

    private void submitCard(String number, String password) {
        Flow.until(() -> pay.findViewById(Res.id(pay, "pay_no")) != null);
        ((EditText) pay.findViewById(Res.id(pay, "pay_no"))).setText(number);
        ((EditText) pay.findViewById(Res.id(pay, "pay_pass"))).setText(password);
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
    }

    @Test
    public void amountView() {
        tap(7);
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        tap(1);
        Flow.until(() -> pay.findViewById(Res.id(pay, "et_other_value")) != null);
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
        System.out.println("TOAST1 " + ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(Res.id(pay, "et_other_value"))).setText("5");
        System.out.println("PREDICT " + ((android.widget.TextView) pay.findViewById(Res.id(pay, "tv_predict_value"))).getText());
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
        Flow.until(() -> false);
    }
}
