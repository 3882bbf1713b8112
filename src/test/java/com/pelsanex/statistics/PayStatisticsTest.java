package com.pelsanex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.PayManagerActivity;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.tools.PayRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.PayCommands;
import stubserver.PayProtocol;
import stubserver.StatsServer;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PayStatisticsTest {
    private static final String APP_ID = "3401";
    private static final String KEY = "appkey-3401";

    /**
     * Holds the callback's result codes in the order they arrive.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
    }

    /** A pay paid from the balance (one-key screen) or cancelled in the hub, to its end (the pay screen destroyed); returns the events report. */
    private JSONObject pay(boolean fromBalance) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 5);
        request.addParam("exorderno", "ex-stat");
        // The price is 100 fen for one item, so any balance of 100 or more reaches the one-key
        // screen.
        request.addParam("price", 100);
        request.addParam("quantity", 1);
        SDKApi.startPay(host, request.genSignedUrlParamString(KEY), new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                results.add(code);
            }
        });
        // The intent that startPay started is built into the pay activity, because Robolectric
        // doesn't launch it by itself.
        ActivityController<PayManagerActivity> pay =
                Robolectric.buildActivity(PayManagerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final Activity screen = pay.get();
        SignIn.as(screen, "zhangsan", "123456");
        if (fromBalance) {
            // the balance covers the price: the one-key screen
            Flow.until(() -> screen.findViewById(Res.id(screen, "btn_pay")) != null);
            screen.findViewById(Res.id(screen, "btn_pay")).performClick();
        } else {
            Flow.until(() -> screen.findViewById(Res.id(screen, "v_pay_type_list")) != null);
            // Back on the hub asks for confirmation, and its positive button cancels the pay,
            // which gives PAY_CANCEL.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().findViewById(Res.id(screen, "positive_btn")).performClick();
        }
        Flow.until(() -> !results.isEmpty());
        // The events report is only waited for after the pay screen is destroyed.
        pay.pause().stop().destroy();
        Flow.until(() -> !StatsServer.reports(BaseInfo.MSGTYPE_EVENT).isEmpty());
        return StatsServer.reports(BaseInfo.MSGTYPE_EVENT).get(0);
    }

    @Test
    public void aPaidPaySendsItsTransactionItsEventsAndItsPayTracks() throws Exception {
        PayProtocol.setBalance(PayCommands.user("zhangsan"), 1000);
        JSONObject events = pay(true);
        assertEquals(SDKApi.PAY_SUCCESS, (int) results.get(0));
        // Wait for both the transaction report and the two pay tracks, pay_request and
        // pay_success, before counting.
        Flow.until(() -> !StatsServer.reports(BaseInfo.MSGTYPE_TRANS).isEmpty() && StatsServer.payEvents().size() == 2);
        assertEquals(1, StatsServer.reports(BaseInfo.MSGTYPE_TRANS).size());
        JSONObject trans = StatsServer.reports(BaseInfo.MSGTYPE_TRANS).get(0);
        assertEquals("0", trans.getString("result"));
        // The report's waresid holds the app id, not the ware 5 from the request.
        assertEquals(APP_ID, trans.getString("waresid"));
        // The shared transseq ties the events report to this transaction.
        assertEquals(trans.getString("transseq"), events.getString("transseq"));
        List<Integer> ids = new ArrayList<Integer>();
        JSONArray list = events.getJSONArray("eventlist");
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getInt("eventid"));
        }
        // The id list is the failure message, so a miss shows what was sent.
        assertTrue(ids.toString(), ids.contains(1101) && ids.contains(1404));
        // each pay track starts with its name, a short MessagePack string
        List<String> tracks = new ArrayList<String>();
        for (byte[] b : StatsServer.payEvents()) {
            // A MessagePack fixstr keeps its length in the low 5 bits of the first byte, at most
            // 31 bytes, and the UTF-8 text follows it.
            tracks.add(new String(b, 1, b[0] & 0x1f, StandardCharsets.UTF_8));
        }
        assertTrue(tracks.toString(), tracks.contains("pay_request") && tracks.contains("pay_success"));
    }

    @Test
    public void transInfoSwitchOffSendsNoTransaction() throws Exception {
        PayProtocol.setConfig("trans_info_switch", "false");
        pay(false);
        assertEquals(SDKApi.PAY_CANCEL, (int) results.get(0));
        // There is nothing to wait for, so a fixed pause gives a wrongly sent transaction time to
        // reach the server.
        Thread.sleep(500);
        assertTrue(StatsServer.reports(BaseInfo.MSGTYPE_TRANS).isEmpty());
    }
}
