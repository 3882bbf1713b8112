package testsupport;

import com.alipay.android.app.SecurePayService;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.mobstat.StatService;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.PaySessionManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQueryManager;
import com.pelsanex.statistics.EventReporter;
import com.tenpay.android.service.TenpayServiceHelper;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import stubserver.StubServer;

/**
 * What every test starts from: the stand-in server afresh, and the SDK as a new process has it.
 * Robolectric gives each test a new application but keeps the classes, so the SDK's statics (the
 * kept account, keys, the pay in progress, singletons on an earlier test's context) are cleared here.
 */
public final class Fresh {
    /** Each line: a class and its static fields that start out null. */
    private static final String[] KEPT = {
        "com.pelsanex.plat.MyApplication sInstance",
        "com.baidu.android.pay.util.PreferencesManager mInstance mPreferences",
        "com.baidu.android.pay.util.Account sInstance mTokenValue",
        "com.baidu.android.pay.SafePay sInstance",
        "com.baidu.android.pay.util.AnalyzeUtils mPayModes",
        "com.baidu.android.pay.cache.SdkCacheProvider mInstance",
        "com.baidu.android.pay.data.DataConfig instance",
        "com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore sInstance",
        "com.pelsanex.pay.mobile.iapppaysecservice.utils.UiConfigStore instance mContext",
        "com.pelsanex.pay.mobile.iapppaysecservice.utils.ConfigItem items",
        "com.pelsanex.pay.mobile.iapppaysecservice.activity.PayFlowController sCurrent",
        "com.pelsanex.init.AcidChecker instance",
        "com.pelsanex.statistics.EventReporter sInstance",
        "com.pelsanex.statistics.EventReporter2 instance",
        "com.pelsanex.statistics.AppForegroundMonitor sInstance",
        "com.pelsanex.mpay.ifmgr.SDKApi m_IPayManager m_iAppCallbackListener mParamUrl mUserCenterManager",
        "com.duoku.platform.DkPlatform instance",
    };

    private Fresh() {
    }

    public static void start() throws IOException {
        // Waits first, so a late request from the earlier test can't reach the freshly reset
        // server.
        settle();
        StubServer.start();
        StubServer.reset();
        for (String line : KEPT) {
            String[] names = line.split(" ");
            for (int i = 1; i < names.length; i++) {
                // Classes are named by string so the list needs no imports. A misspelt class or
                // field fails at start.
                ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Fresh.class.getClassLoader(), names[0]), names[i], null);
            }
        }
        // PayUtil's instance is replaced with a new object rather than set to null.
        ReflectionHelpers.setStaticField(PayUtil.class, "instance", ReflectionHelpers.callConstructor(PayUtil.class));
        ReflectionHelpers.setField(BaiduPay.getInstance(), "mAccountListener", null);
        // Restores the start-up values of the SDK's static flags and counters.
        ReflectionHelpers.setStaticField(SDKApi.class, "isHandleOK", true);
        SDKApi.mEntryType = SDKApi.ENTRY_USERCENTER;
        SDKApi.mActSdkType = 0;
        ReflectionHelpers.setStaticField(EventReporter.class, "enabled", true);
        ReflectionHelpers.setStaticField(EventReporter.class, "sendTimes", 0);
        PaySessionManager.mRetryAllowed = true;
        OrderManager.lastPayTransId = null;
        OrderManager.payAmount = 0;
        OrderManager.isChargeFlow = false;
        PayResultQueryManager.sLastPayTransId = "";
        PayResultQueryManager.sQueryPaused = false;
        PayResultQueryManager.sQueryCount = 0;
        SecurePayService.payerPays(false);
        TenpayServiceHelper.payerPays(false);
        StatService.events.clear();
    }

    /**
     * Waits until no thread has run the SDK's code for a while (an earlier test's request, report or
     * wallet task still on its way; the wallet's task loop looks for work every 100 ms).
     */
    private static void settle() {
        // Stops waiting after 10 seconds and goes on rather than failing.
        long end = System.currentTimeMillis() + 10000;
        long quiet = System.currentTimeMillis();
        // Needs 150 ms with no busy thread. That is longer than the wallet's 100 ms poll, so a
        // quiet window spans at least one poll.
        while (System.currentTimeMillis() - quiet < 150 && System.currentTimeMillis() < end) {
            if (busy()) {
                quiet = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Only running threads count. A thread that is sleeping or waiting between polls is
            // not busy.
            if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : t.getValue()) {
                    // A frame from these packages anywhere in the stack counts, even under library
                    // code.
                    if (frame.getClassName().matches("com\\.(pelsanex|baidu|unionpay|fentenix|alipay|tenpay)\\..*")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
