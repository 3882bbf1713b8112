package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.plat.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.CardPayServer;
import stubserver.PayCommands;
import stubserver.PayProtocol;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.Hub;

/** SMS pay (PayAccount 19) from the charge hub on a China Mobile SIM. */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
    private static final String APP_ID = "3101";
    private static final String KEY = "appkey-3101";

    @Test
    public void smsPaySendsTheServersSmsAndTopsUpOnceItArrives() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        // The top-up below is only seen through a later balance query, so the balance check waits
        // on that query.
        PayProtocol.setConfig("query_pertime_period", "1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);

        // The result callback is left empty because this test checks the balance instead of the
        // pay result.
        final Activity pay = Hub.open(host, APP_ID, KEY, 500, new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
            }
        });
        // the SIM comes after the sign-in, which would take the SMS login with one
        Application app = RuntimeEnvironment.getApplication();
        // The SMS pay sends through SmsManager, which needs this permission on the device.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An IMSI with MCC 460 and MNC 00, which is a China Mobile SIM.
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        pay.findViewById(Res.id(pay, "img_v_charge")).performClick();
        Flow.until(() -> Hub.item(pay, 19) != null);
        Hub.item(pay, 19).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "value_scroll")) != null);
        pay.findViewById(Res.id(pay, "btn_submit")).performClick();
        // The shadow records each sent text instead of sending it, so the test can read the
        // destination and body.
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Flow.until(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Sending the SMS credits nothing. The balance stays 0 until the server sees the message
        // arrive.
        assertEquals(0, PayProtocol.balance(PayCommands.user("zhangsan")));

        // the server knows the SMS it asked for: its arrival pays the 10 yuan top-up
        assertTrue(CardPayServer.smsArrives(sent.getDestinationAddress(), sent.getText()));
        // 1000 fen is the 10 yuan top-up.
        Flow.until(() -> MyApplication.getInstance().mBalance == 1000);
        assertEquals(1000, PayProtocol.balance(PayCommands.user("zhangsan")));
        // After the top-up, the hub lists PayAccount 7 again, as it did when it first opened.
        Flow.until(() -> Hub.item(pay, 7) != null);
    }
}
