package com.pelsanex.statistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import com.pelsanex.init.AcidChecker;
import com.pelsanex.plat.MyApplication;
import java.io.File;
import java.util.Collections;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import stubserver.*;
import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
public class StatsScratchTest {
    @Test
    public void scratch() throws Exception {
        StubServer.start();
        StubServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PayProtocol.registerApp("3101", "k", "游戏");
        StatsServer.setNotice("3101", "公告");
        StatsServer.setServiceInfo("3101", "客服 123");
        StatsServer.publishVersion("3101", "9.0", false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = host.getComponentName();
        task.baseActivity = host.getComponentName();
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MyApplication.getInstance().mAppID = "3101";
        AcidChecker.getInstance().checkAppInfo(host, "3101");
        new UserActiveReporter().reportActive("1", host, "3101", "");
        Flow.until(() -> AcidChecker.getInstance().afficheInfo != null);
        Flow.until(() -> StatsServer.reports(2).size() > 0 && StatsServer.reports(0).size() > 0 && StatsServer.reports(1).size() > 0);
        System.out.println("R0 " + StatsServer.reports(0));
        System.out.println("R1 " + StatsServer.reports(1));
        System.out.println("R2 " + StatsServer.reports(2));
        System.out.println("svc " + MyApplication.getInstance().mServiceInfo + " udid " + MyApplication.getInstance().mDKudid);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + host.getPackageName() + ".apk");
        long end = System.currentTimeMillis() + 10000;
        while (!(apk.length() > 100) && System.currentTimeMillis() < end) Thread.sleep(50);
        System.out.println("apk " + apk + " " + apk.length());
    }
}
