package testsupport;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.android.pay.res.Res;
import com.pelsanex.openid.into_app_dialog_ui;

import org.robolectric.shadows.ShadowDialog;

/** Signs in on the sign-in screens that an activity opened (LoginActivity hands on to SampleLoginActivity). */
public final class SignIn {
    private SignIn() {
    }

    /** Returns the sign-in screen, which stays open when the login does not go through. */
    public static Activity as(Activity from, String account, String password) {
        Activity login = Flow.next(from);
        if (login == null) {
            // an account is already known (an earlier test kept it): the hub's welcome box changes it
            ShadowDialog.getLatestDialog().findViewById(into_app_dialog_ui.ID_CHANGE_BTN).performClick();
            login = Flow.next(from);
        }
        Activity screen = Flow.next(login);
        ((EditText) screen.findViewById(Res.id(screen, "account"))).setText(account);
        ((EditText) screen.findViewById(Res.id(screen, "pass"))).setText(password);
        screen.findViewById(Res.id(screen, "login")).performClick();
        return screen;
    }
}
