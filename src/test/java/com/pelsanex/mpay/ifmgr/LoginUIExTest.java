package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelsanex.mpay.tools.PayRequest;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.openid.into_app_dialog_ui;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.WalletApi;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LoginUIExTest {
    private static final String KEY = "appkey-3001";

    /**
     * Each login callback is recorded in order as code, openId, time, sign, token.
     */
    private final List<String[]> answers = new ArrayList<String[]>();

    private Activity host;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, "3001");
    }

    private void loginUIEx(boolean remember) {
        SDKApi.loginUIEx(host, "3001", "", KEY, new ILoginCallbackEx() {
            @Override
            public void onCallBack(int code, String openId, String time, String sign, String token) {
                answers.add(new String[] {String.valueOf(code), openId, time, sign, token});
            }
        }, remember, false);
    }

    private String[] signIn(boolean remember) {
        loginUIEx(remember);
        SignIn.as(host, "zhangsan", "123456");
        Flow.until(() -> !answers.isEmpty());
        // Only the first answer is returned; later ones are left in the list.
        return answers.get(0);
    }

    @Test
    public void signInGivesTheServersToken() {
        String[] a = signIn(false);
        assertEquals(String.valueOf(ILoginCallbackEx.RETCODE_SUCCESS), a[0]);
        assertEquals(WalletApi.accessToken("zhangsan"), a[4]);
        MyApplication app = MyApplication.getInstance();
        assertEquals(a[4], app.mAccessToken);
        assertEquals(a[1], app.mUID);
        assertEquals("zhangsan", app.mUserName);
        // The sign covers "openId&time" under the game's key.
        assertTrue(PayRequest.isLegalSign(a[3], a[1] + "&" + a[2], KEY));
    }

    @Test
    public void emptyPasswordShowsErrorThenBackCancels() {
        loginUIEx(false);
        Activity screen = SignIn.as(host, "zhangsan", "");
        // The always-true condition only gives Flow.until a pass, so queued UI work runs before
        // the toast is read.
        Flow.until(() -> true);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An empty password never reaches the callback; only Back below ends the login, with a
        // cancel.
        assertTrue(answers.isEmpty());
        screen.onBackPressed();
        assertEquals(String.valueOf(ILoginCallbackEx.RETCODE_CANCEL), answers.get(0)[0]);
    }

    @Test
    public void keptAccountEntersTheHubWithoutSignIn() {
        String[] a = signIn(true);
        // Clearing the uid and token shows that the hub entry comes from the kept account, not
        // from the current session.
        MyApplication.getInstance().mUID = null;
        MyApplication.getInstance().mAccessToken = null;
        final List<Object[]> hub = new ArrayList<Object[]>();
        AccountManager.getInstance().login4PreEnterHub(host, new IAccountCallback() {
            @Override
            public void onCallBack(int code, String name, long uid, String token) {
                hub.add(new Object[] {code, name, uid, token});
            }
        });
        ShadowDialog.getLatestDialog().findViewById(into_app_dialog_ui.ID_INTO_BTN).performClick();
        assertEquals(34950, hub.get(0)[0]);
        assertEquals("zhangsan", hub.get(0)[1]);
        // The uid comes back as a long equal to the openId from the sign-in.
        assertEquals(Long.parseLong(a[1]), hub.get(0)[2]);
        assertEquals(a[4], hub.get(0)[3]);
        // Entering through the dialog starts no sign-in activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
