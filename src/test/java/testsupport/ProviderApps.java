package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.SecurePayService;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.MspHelper;
import com.tenpay.android.service.TenpayServiceHelper;

import org.robolectric.RuntimeEnvironment;

/** Installs the provider-app stand-ins on the Robolectric device, as a phone would have the apps. */
public final class ProviderApps {
    private ProviderApps() {
    }

    public static void installAlipay() {
        Application app = install(MspHelper.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAlixPay.class.getName()).setPackage(MspHelper.PACKAGE),
                new ComponentName(MspHelper.PACKAGE, SecurePayService.class.getName()),
                new SecurePayService().onBind(null));
    }

    public static void installTenpay() {
        // Tenpay is only installed. No service is bound for it.
        install(TenpayServiceHelper.PACKAGE);
    }

    private static Application install(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Makes the package visible to package manager queries, so the SDK sees the app as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        return app;
    }
}
