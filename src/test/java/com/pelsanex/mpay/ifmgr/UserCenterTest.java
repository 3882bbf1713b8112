package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String KEY = "appkey-3001";

    private final List<String> results = new ArrayList<String>();
    private final List<Integer> logins = new ArrayList<Integer>();
    private Activity host;

    /**
     * Each outcome is recorded as a word, so results.toString() shows both which outcomes came and
     * how many.
     */
    private final UserCenterManager.OnLogoutLinstener listener = new UserCenterManager.OnLogoutLinstener() {
        public void logoutSuc() {
            results.add("suc");
        }

        public void logoutFail() {
            results.add("fail");
        }

        public void logoutCancle() {
            results.add("cancel");
        }

        public void noLoginState() {
            results.add("noLogin");
        }
    };

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, "3001");
    }

    private void loginUIEx(boolean isAutoLogin) {
        SDKApi.loginUIEx(host, "3001", "", KEY, new ILoginCallbackEx() {
            @Override
            public void onCallBack(int code, String openId, String time, String sign, String token) {
                logins.add(code);
            }
        }, true, isAutoLogin);
    }

    /** Logs zhangsan in (account kept) and opens the user center once the server took the token. */
    private UserCenterManager openUserCenter() {
        loginUIEx(false);
        SignIn.as(host, "zhangsan", "123456");
        Flow.until(() -> !logins.isEmpty());
        SDKApi.userCenter(host, listener);
        // An outcome such as noLogin can come instead of the dialog, so either one ends the wait.
        Flow.until(() -> userCenter() != null || !results.isEmpty());
        return userCenter();
    }

    /**
     * Returns the user center dialog that is still showing, or null.
     */
    private static UserCenterManager userCenter() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UserCenterManager && d.isShowing()) {
                return (UserCenterManager) d;
            }
        }
        return null;
    }

    @Test
    public void showsNameAndLogsOut() {
        UserCenterManager center = openUserCenter();
        assertEquals("zhangsan", ((TextView) center.findViewById(Res.id(host, "tv_user_name"))).getText().toString());
        center.findViewById(Res.id(host, "btn_logout")).performClick();
        // Confirms the logout in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(Res.id(host, "positive_btn")).performClick();
        Flow.until(() -> !results.isEmpty() && !center.isShowing());
        assertEquals("[suc]", results.toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the logout one.
        assertEquals("logout_success", sent.get(sent.size() - 1).getAction());
        // the kept account is gone: the auto-login opens the sign-in screen, and Back cancels it
        loginUIEx(true);
        // The sign-in screen is the second activity started from the host.
        Activity screen = Flow.next(Flow.next(host));
        assertNotNull(screen);
        screen.onBackPressed();
        // Index 0 is the first sign-in; this second answer is the cancel.
        assertEquals(Integer.valueOf(ILoginCallbackEx.RETCODE_CANCEL), logins.get(1));
    }

    @Test
    public void unknownTokenGivesNoLoginState() {
        // An access token the server does not know.
        MyApplication.getInstance().mAccessToken = "21.unknown";
        SDKApi.userCenter(host, listener);
        Flow.until(() -> !results.isEmpty());
        assertEquals("[noLogin]", results.toString());
        assertNull(userCenter());
    }

    @Test
    public void closeUserCenterCancelsOnce() {
        UserCenterManager center = openUserCenter();
        SDKApi.closeUserCenter();
        Flow.until(() -> !results.isEmpty());
        assertFalse(center.isShowing());
        // Closing the user center gives exactly one cancel.
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void noNetworkShowsToast() {
        // A null active network means no connection, so no request is made.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SDKApi.userCenter(host, listener);
        assertEquals(Res.getString(host, "ebpay_no_network"), ShadowToast.getTextOfLatestToast());
        assertNull(userCenter());
        // With no network only the toast appears; the listener is never called.
        assertTrue(results.isEmpty());
    }
}
