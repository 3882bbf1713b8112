package testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

/** Opens the pay hub from SDKApi.startPay as "zhangsan", and finds what its screens show. */
public final class Hub {
    private Hub() {
    }

    /** Starts a pay of one item at this price (fen) and returns the pay activity once the hub shows. */
    public static Activity open(Activity host, String appId, String key, int price, IPayResultCallback callback) {
        PayRequest request = new PayRequest();
        request.addParam("appid", appId);
        request.addParam("waresid", 7);
        request.addParam("exorderno", "ex-1");
        request.addParam("price", price);
        request.addParam("quantity", 1);
        SDKApi.startPay(host, request.genSignedUrlParamString(key), callback);
        final Activity pay = Flow.next(host);
        SignIn.as(pay, "zhangsan", "123456");
        // PayAccount 7's item showing is the sign that the hub is up.
        Flow.until(() -> item(pay, 7) != null);
        return pay;
    }

    /** The shown pay-type item of this PayAccount, or null. */
    public static View item(Activity pay, int payAccount) {
        return find(pay.getWindow().getDecorView(), payAccount, null);
    }

    /** Whether a shown text view under the root has this text. */
    public static boolean shows(View root, String text) {
        // The text must not be null here. The -1 is ignored because the text branch decides.
        return find(root, -1, text) != null;
    }

    private static View find(View v, int payAccount, String text) {
        // Hidden views and their subtrees are skipped, so items on a screen that is no longer
        // shown never match.
        if (!v.isShown()) {
            return null;
        }
        // A null text means searching by the PaytypeSchema tag's PayAccount.
        if (text == null ? v.getTag() instanceof PaytypeSchema && ((PaytypeSchema) v.getTag()).getPayAccount() == payAccount
                : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), payAccount, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
