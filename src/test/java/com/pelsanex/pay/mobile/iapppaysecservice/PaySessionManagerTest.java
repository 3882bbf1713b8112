package com.pelsanex.pay.mobile.iapppaysecservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.event.TaskListener;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.PayProtocol;
import testsupport.Flow;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class PaySessionManagerTest {
    /**
     * The app is registered with this key; pricing must hand it back, encrypted, in AppRespKey.
     */
    private static final String APP_KEY = "MIICXAIBAAKBgQCappkey";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<BaseResponse> reply = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        // The uid matches the account whose balance the test sets to 250.
        MyApplication.getInstance().mUID = "20001";
        PayProtocol.registerApp("300001", APP_KEY, "测试游戏");
    }

    private BaseResponse openSession() {
        new PaySessionManager(context).init2(new PaySessionManager.LoadingDialogListener() {
            @Override
            public void onResponse(BaseResponse response) {
                reply.set(response);
            }
        }, true);
        Flow.until(() -> reply.get() != null);
        // The reply is cleared, so the next call waits for a new one and not this one.
        return reply.getAndSet(null);
    }

    private BaseResponse pricing() {
        PricingMessageRequest request = new PricingMessageRequest();
        request.setWaresID("300001");
        request.setChargePoint(2);
        request.setQuantity(2);
        request.setPrice(300);
        request.setCPOrderID("ex-7");
        // the game's signvalue as PayRequest makes it: waresid, exorderno, price, quantity, appid, key
        request.setAppSign(DesProxy.md5Digest2("2" + "ex-7" + "300" + "2" + "300001" + APP_KEY));
        PaymentRequestManager.getInstance().pricing(context, request, new TaskListener() {
            public void onPreExecute() {
            }

            public void onResponse(BaseResponse response) {
                reply.set(response);
            }

            public void onComplete() {
            }
        });
        Flow.until(() -> reply.get() != null);
        return reply.getAndSet(null);
    }

    @Test
    public void sessionThenPricing() {
        PayProtocol.setBalance("20001", 250);
        // A config value sent with the session is stored in the prefs.
        PayProtocol.setConfig("query_max_times", "3");
        PayProtocol.offerPayType(2, 100);

        BaseResponse auth = openSession();
        assertEquals(0, auth.getRetCode());
        assertEquals(250, ((UserAuthMessageResponse) auth).Balance);
        assertEquals("3", new PrefsHelper(context).getString("query_max_times", null));

        PricingMessageResponse price = (PricingMessageResponse) pricing();
        assertEquals(0, price.getRetCode());
        assertNotNull(price.TransID);
        assertEquals(300, price.FeeinfoList.get(0).Price);
        // The first pay type is account 7, with Amount equal to the 250 balance; the second is the
        // type 2 offered above.
        assertEquals(7, price.PaytypeList.get(0).PayAccount);
        assertEquals(250, price.PaytypeList.get(0).Amount);
        assertEquals(2, price.PaytypeList.get(1).PayAccount);
        // AppRespKey is the app key DES-encrypted with RANDOM_KEY.
        assertEquals(APP_KEY, DesProxy.decryptDes(price.AppRespKey, MyApplication.getInstance().RANDOM_KEY));
    }

    @Test
    public void forgedReplySignsAreRefused() {
        PayProtocol.forgeSigns(true);
        // A session with forged signs is refused with 996 and stores no key, so the key sequence
        // stays at -1.
        assertEquals(996, openSession().getRetCode());
        assertEquals(-1, InitKeyStore.getInstance().getKeySeq());

        // A genuine session is opened first, so that pricing is the call that meets the forged
        // sign.
        PayProtocol.forgeSigns(false);
        assertEquals(0, openSession().getRetCode());
        PayProtocol.forgeSigns(true);
        assertEquals(996, pricing().getRetCode());
    }
}
