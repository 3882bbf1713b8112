package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.tools.PayRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayProtocol;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class StartPayTest {
    private static final String APP_ID = "3101";
    private static final String KEY = "appkey-3101";

    /**
     * Each pay result is recorded in order as code, sign, info.
     */
    private final List<String[]> results = new ArrayList<String[]>();
    private final IPayResultCallback callback = new IPayResultCallback() {
        @Override
        public void onPayResult(int code, String sign, String info) {
            results.add(new String[] {String.valueOf(code), sign, info});
        }
    };
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
    }

    /**
     * Signed pay parameters for ware 7 at price 250, quantity 2; the exorderno varies by test.
     */
    private static String params(String exOrderNo) {
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 7);
        request.addParam("exorderno", exOrderNo);
        request.addParam("price", 250);
        request.addParam("quantity", 2);
        return request.genSignedUrlParamString(KEY);
    }

    /** Starts a pay, signs in, and waits for the hub (or a result); returns the pay activity. */
    private Activity startToHub() {
        SDKApi.startPay(host, params("ex-1"), callback);
        final Activity pay = Flow.next(host);
        SignIn.as(pay, "zhangsan", "123456");
        // A result can end the pay before the hub shows, so either one ends the wait instead of
        // the whole timeout running out.
        Flow.until(() -> pay.findViewById(Res.id(pay, "v_pay_type_list")) != null || !results.isEmpty());
        return pay;
    }

    /**
     * Collects, depth first, the text of every visible view with the given id; views that are gone
     * or invisible are left out.
     */
    private static List<String> texts(View v, int id, List<String> out) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    @Test
    public void startPayShowsTheHubWithPriceAndPayMethods() {
        PayProtocol.offerPayType(1, 100);
        Activity pay = startToHub();
        View root = pay.getWindow().getDecorView();
        // Price 250 times quantity 2 is 500, shown as "5.00".
        assertEquals("5.00", texts(root, Res.id(pay, "tv_price"), new ArrayList<String>()).get(0));
        // With this pay type offered, the hub lists two pay method names.
        assertEquals(2, texts(root, Res.id(pay, "tv_pay_type_name"), new ArrayList<String>()).size());
    }

    @Test
    public void backThenOkGivesCancelWithTheOrder() {
        Activity pay = startToHub();
        // Back is consumed and opens a confirmation dialog instead of leaving at once.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        assertEquals(String.valueOf(SDKApi.PAY_CANCEL), results.get(0)[0]);
        // The info is appid&waresid&exorderno, here "3101&7&ex-1".
        assertEquals(APP_ID + "&7&ex-1", results.get(0)[2]);
        // The cancel result is signed with the game's key.
        assertTrue(PayRequest.isLegalSign(results.get(0)[1], results.get(0)[2], KEY));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void startPayWithoutCallbackStartsNothing() {
        SDKApi.startPay(host, params("ex-2"), null);
        // A null callback starts no pay activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A request without a price ends in PAY_FAIL for the game, with the pay screen closed. */
    @Test
    public void startPayWithoutPriceFailsToTheGame() {
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 7);
        request.addParam("exorderno", "ex-3");
        request.addParam("quantity", 2);
        SDKApi.startPay(host, request.genSignedUrlParamString(KEY), callback);
        Activity pay = Flow.next(host);
        // Exactly one result has been given by the time the pay activity is reached.
        assertEquals(1, results.size());
        assertEquals(String.valueOf(SDKApi.PAY_FAIL), results.get(0)[0]);
        assertEquals(APP_ID + "&7&ex-3", results.get(0)[2]);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void closeHubFinishesThePay() {
        Activity pay = startToHub();
        SDKApi.closeHub();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void helpEntryOpensItsPage() {
        final Activity pay = startToHub();
        pay.findViewById(Res.id(pay, "tv_help_wap")).performClick();
        pay.findViewById(Res.id(pay, "more_tab_help_center")).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "wv_web_view")) != null);
        WebView page = (WebView) pay.findViewById(Res.id(pay, "wv_web_view"));
        assertEquals("http://support.example/content/sdkhelp/", shadowOf(page).getLastLoadedUrl());
    }
}
