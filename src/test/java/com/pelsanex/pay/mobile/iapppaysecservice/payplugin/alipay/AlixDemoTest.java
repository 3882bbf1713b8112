package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.ListView;

import com.alipay.android.app.SecurePayService;
import com.pelsanex.pay.mobile.iapppaysecservice.PaySessionManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPairGenerator;
import java.util.ArrayList;

import stubserver.ProviderGateways;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.ProviderApps;

@RunWith(RobolectricTestRunner.class)
public class AlixDemoTest {
    @Before
    public void setUp() throws Exception {
        Fresh.start();
        // the merchant's provider settings come with the SDK's Config
        new PaySessionManager(RuntimeEnvironment.getApplication()).init2(null, true);
        // init2 stores the provider settings in the background. The tests wait until the Alipay
        // public key is saved.
        Flow.until(() -> !new PrefsHelper(RuntimeEnvironment.getApplication()).getString("ali_alipay_public", "").isEmpty());
    }

    @Test
    public void paysAListedProduct() {
        ProviderApps.installAlipay();
        SecurePayService.payerPays(true);
        AlixDemo demo = Robolectric.buildActivity(AlixDemo.class).setup().get();
        ListView list = (ListView) shadowOf(demo).getContentView();
        list.performItemClick(null, 0, 0);
        // The first dialog reads "正在支付" while paying. Waiting for another message gives the final
        // result.
        Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !"正在支付".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付成功", shadowOf(shown).getMessage().toString());
        // The stub gateway records the first trade with the value 1.
        assertEquals(1, (int) new ArrayList<>(ProviderGateways.trades().values()).get(0));
    }

    @Test
    public void resultCheckerRefusesAReplySignedWithAnotherKey() throws Exception {
        // A freshly generated RSA key, not the merchant's, so the signature cannot match the
        // stored public key.
        String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        String result = "partner=\"2088000000000001\"&out_trade_no=\"1\"&total_fee=\"0.01\"&success=\"true\"";
        // The reply uses the app's resultStatus/memo/result layout, with sign_type and sign
        // appended inside result.
        String reply = "resultStatus={9000};memo={};result={" + result + "&sign_type=\"RSA\"&sign=\""
                + SignUtils.sign(result, key) + "\"}";
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(reply, RuntimeEnvironment.getApplication()).checkSign());
    }
}
