package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.plat.MyApplication;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayProtocol;

/** The game's side of a pay: its app on the stand-in server, a host that inits the SDK, startPay and the result. */
public final class GamePay {
    public static final String APP_ID = "3101";
    public static final String KEY = "appkey-3101";
    /** The fee of each pay: 2 x 250 fen. */
    public static final int FEE = 500;

    public final List<String[]> results = new ArrayList<String[]>();
    public final Activity host;

    public GamePay() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
    }

    /** Starts a pay of item 7 and signs in as zhangsan (afresh); returns the pay activity. */
    public Activity start(String exOrderNo) {
        // Clearing the kept account makes every start sign in again.
        MyApplication.getInstance().mUID = null;
        MyApplication.getInstance().mAccessToken = null;
        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 7);
        request.addParam("exorderno", exOrderNo);
        // 250 fen times 2 gives FEE, 500.
        request.addParam("price", 250);
        request.addParam("quantity", 2);
        SDKApi.startPay(host, request.genSignedUrlParamString(KEY), new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                results.add(new String[] {String.valueOf(code), sign, info});
            }
        });
        Activity pay = Flow.next(host);
        SignIn.as(pay, "zhangsan", "123456");
        return pay;
    }

    /** Asserts that the one result is this code for this order, signed with the app's key. */
    public void assertResult(int code, String exOrderNo) {
        assertEquals(1, results.size());
        assertEquals(String.valueOf(code), results.get(0)[0]);
        // The info is appid&waresid&exorderno, for example "3101&7&ex-u".
        assertEquals(APP_ID + "&7&" + exOrderNo, results.get(0)[2]);
        // The sign must verify against the info with the app's key.
        assertTrue(PayRequest.isLegalSign(results.get(0)[1], results.get(0)[2], KEY));
    }
}
