package com.pelsanex.example;

import android.app.Activity;
import android.os.Bundle;

import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.tools.PayRequest;

/**
 * The game's part: init the SDK, then start a pay built and signed with PayRequest, and print the
 * result that comes back.
 */
public class HostActivity extends Activity {
    public static final String APP_ID = "300000001";
    public static final String APP_KEY = "example-app-key-0001";

    /**
     * Static so the runner can poll them after the activity has started the pay.
     */
    public static int resultCode;
    public static String resultInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKApi.init(this, SDKApi.PORTRAIT, APP_ID);

        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 1);
        // The clock makes a new external order number on each run.
        request.addParam("exorderno", "ex" + System.currentTimeMillis());
        request.addParam("price", 100);
        request.addParam("quantity", 1);
        // The request is signed with APP_KEY, and the returned sign is checked below with the same
        // key.
        SDKApi.startPay(this, request.genSignedUrlParamString(APP_KEY), new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                resultCode = code;
                resultInfo = info;
                System.out.println("onPayResult: code=" + code + " info=" + info + " sign="
                        + (PayRequest.isLegalSign(sign, info, APP_KEY) ? "legal" : "illegal"));
            }
        });
    }
}
