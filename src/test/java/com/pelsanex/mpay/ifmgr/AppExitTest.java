package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.tools.PayRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayProtocol;
import stubserver.StatsServer;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class AppExitTest {
    private static final String APP_ID = "3201";

    /**
     * Returns the first report in StatsServer.reports(2) with the given type for this app, or null
     * if there is none yet.
     */
    private static JSONObject appReport(String type) {
        for (JSONObject r : StatsServer.reports(2)) {
            if (type.equals(r.optString("type")) && APP_ID.equals(r.optString("waresid"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void appExitAfterAPayReportsTheAppAndTheHardwareOnceAndClosesTheHub() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, "appkey-3201", "测试游戏");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 1);
        request.addParam("exorderno", "ex-exit");
        request.addParam("price", 100);
        request.addParam("quantity", 1);
        SDKApi.startPay(host, request.genSignedUrlParamString("appkey-3201"), new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
            }
        });
        final Activity pay = Flow.next(host);
        SignIn.as(pay, "zhangsan", "123456");
        // The hub must be open before the exit, so that the exit is seen closing it.
        Flow.until(() -> pay.findViewById(Res.id(pay, "v_pay_type_list")) != null);

        SDKApi.appExit(host, APP_ID);
        Flow.until(() -> appReport("3") != null);
        // The app's exit report carries the same terminal id as the first report in that stream.
        assertEquals(StatsServer.reports(2).get(0).optString("terminalid"), appReport("3").optString("terminalid"));
        // reports(0) holds exactly one entry after the exit.
        assertEquals(1, StatsServer.reports(0).size());
        // Exiting the app finishes the open pay activity.
        assertTrue(pay.isFinishing());
    }
}
