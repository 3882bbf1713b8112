package com.pelsanex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.openid.into_app_dialog_ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import stubserver.PayProtocol;
import stubserver.StatsServer;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CheckAppInfoTest {
    private static final String APP_ID = "3301";
    private static final String KEY = "appkey-3301";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        PayProtocol.registerApp(APP_ID, KEY, "测试游戏");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aPublishedVersionShowsTheUpdateDialogAndItsDownloadLandsTheApk() throws Exception {
        StatsServer.publishVersion(APP_ID, "9.1", false);
        // The apk is written under external storage, so the storage must read as mounted for the
        // download to land.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's running task: the game is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = host.getComponentName();
        ActivityManager am = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager now reports this task as the only running one, with the host
        // activity on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本，建议更新后再使用。", shadowOf(prompt).getMessage());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // only the click: after the download the main looper would install and end the process
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After the click, the dialog shown is the download progress one.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(ProgressViewFactory.PROGRESS_BAR_ID) != null);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + host.getPackageName() + ".apk");
        // The download writes from another thread, so this polls for up to 10 seconds until the
        // file has bytes, without running the main looper.
        for (long end = System.currentTimeMillis() + 10000; apk.length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // A non-empty file may still be mid-write, so the zip is opened only after a short extra
        // wait.
        Thread.sleep(200);
        try (ZipFile zip = new ZipFile(apk)) {
            // The served apk carries "<appid> <version>" in assets/version, which ties the file to
            // the version published above.
            assertEquals(APP_ID + " 9.1", new String(zip.getInputStream(zip.getEntry("assets/version")).readAllBytes(), "UTF-8"));
        }
        // the game leaves the front: the launch report's foreground watch ends
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    @Test
    public void theNoticeShowsInTheWelcomeDialog() {
        StatsServer.setNotice(APP_ID, "周末充值双倍");
        SDKApi.init(host, SDKApi.PORTRAIT, APP_ID);
        final List<Integer> logins = new ArrayList<Integer>();
        SDKApi.loginUIEx(host, APP_ID, "", KEY, new ILoginCallbackEx() {
            @Override
            public void onCallBack(int code, String openId, String time, String sign, String token) {
                logins.add(code);
            }
        }, false, false);
        SignIn.as(host, "zhangsan", "123456");
        // Both the login answer and the stored notice are awaited, since the welcome dialog reads
        // the notice.
        Flow.until(() -> !logins.isEmpty() && "周末充值双倍".equals(AcidChecker.getInstance().afficheInfo));

        PayRequest request = new PayRequest();
        request.addParam("appid", APP_ID);
        request.addParam("waresid", 1);
        request.addParam("exorderno", "ex-notice");
        request.addParam("price", 100);
        request.addParam("quantity", 1);
        // The pay result is ignored here; only the welcome dialog the pay brings up is checked.
        SDKApi.startPay(host, request.genSignedUrlParamString(KEY), new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
            }
        });
        Flow.next(host);
        Flow.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(into_app_dialog_ui.ID_NOTICE_TEXT) != null);
        TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(into_app_dialog_ui.ID_NOTICE_TEXT);
        // The dialog puts a heading line in front of the notice text.
        assertEquals("最新公告：\n周末充值双倍", notice.getText().toString());
    }
}
