package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.SecurePayService;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.MspHelper;
import com.pelsanex.plat.MyApplication;
import com.tenpay.android.service.TenpayServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.PayProtocol;
import stubserver.ProviderGateways;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.Hub;
import testsupport.ProviderApps;

/** The provider plug-ins from the hub: Alipay (PayAccount 1) and Tenpay (9). */
@RunWith(RobolectricTestRunner.class)
public class ProviderPayTest {
    private static final String APP_ID = "3101";
    private static final String KEY = "appkey-3101";

    private final List<Integer> results = new ArrayList<Integer>();
    private Activity host;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        // State is reset before the app is registered and its pay types are offered.
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        PayProtocol.offerPayType(1, 100);
        PayProtocol.offerPayType(9, 100);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs only after the stub server knows the app id.
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
    }

    /** Opens the hub for 5.00 yuan, signed in, and taps the pay method. */
    private void payWith(final int payAccount) {
        // 500 is 5.00 yuan. The callback only collects result codes, so tests can check that none
        // came.
        pay = Hub.open(host, APP_ID, KEY, 500, new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                results.add(code);
            }
        });
        // The click waits until the hub has listed the pay method.
        Flow.until(() -> Hub.item(pay, payAccount) != null);
        Hub.item(pay, payAccount).performClick();
    }

    @Test
    public void alipayPaysWhenTheAppPays() {
        ProviderApps.installAlipay();
        // The stub app pays only when told to here. The cancel test leaves this out.
        SecurePayService.payerPays(true);
        payWith(1);
        Flow.until(() -> !results.isEmpty());
        assertEquals(1001, (int) results.get(0));
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    @Test
    public void alipayCancelInTheAppKeepsTheHubOpen() {
        ProviderApps.installAlipay();
        payWith(1);
        // sLastPayTransId reaching the current trans marks the reply as handled. No result must
        // come, and the order stays unpaid.
        Flow.until(() -> OrderManager.lastPayTransId != null
                && OrderManager.lastPayTransId.equals(PayResultQueryManager.sLastPayTransId));
        assertTrue(results.isEmpty());
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    /** A reply from the app without the memo/result markers ends the pay as failed, as a cancel does. */
    @Test
    public void alipayReplyWithoutMarkersEndsThePayAsFailed() {
        ProviderApps.installAlipay();
        // Binds the Alipay service intent to a stub whose reply holds only a resultStatus, with no
        // memo or result part.
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAlixPay.class.getName()).setPackage(MspHelper.PACKAGE),
                new ComponentName(MspHelper.PACKAGE, SecurePayService.class.getName()),
                new IAlixPay.Stub() {
                    public String Pay(String orderInfo) {
                        return "resultStatus={4000}";
                    }
                });
        payWith(1);
        Flow.until(() -> OrderManager.lastPayTransId != null
                && OrderManager.lastPayTransId.equals(PayResultQueryManager.sLastPayTransId));
        assertTrue(results.isEmpty());
        assertFalse(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    @Test
    public void alipayAbsentOffersItsInstall() {
        payWith(1);
        // The flag is set once the missing app is noticed, before the prompt is checked.
        Flow.until(() -> MyApplication.getInstance().istriggerInstallAliPay);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装提示", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent install = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at an APK file that exists on disk.
        assertTrue(new File(install.getData().getPath()).isFile());
    }

    @Test
    public void tenpayPaysWhenTheAppPays() {
        ProviderApps.installTenpay();
        TenpayServiceHelper.payerPays(true);
        payWith(9);
        Flow.until(() -> !results.isEmpty());
        assertEquals(1001, (int) results.get(0));
        assertTrue(ProviderGateways.payment(OrderManager.lastPayTransId).paid);
    }

    @Test
    public void tenpayAbsentOpensItsInstall() {
        payWith(9);
        Flow.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Tenpay missing goes straight to its market page, with no prompt.
        assertEquals("market://details?id=" + TenpayServiceHelper.PACKAGE,
                shadowOf(pay).getNextStartedActivity().getDataString());
    }
}
