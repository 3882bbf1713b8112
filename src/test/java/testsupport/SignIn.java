package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.android.pay.res.Res;

/** Signs in on the sign-in screens that an activity opened (LoginActivity hands on to SampleLoginActivity). */
public final class SignIn {
    private SignIn() {
    }

    /** Returns the sign-in screen, which stays open when the login does not go through. */
    public static Activity as(Activity from, String account, String password) {
        // Waits until the activity has started its sign-in screen; only then is there a screen to
        // step into.
        Flow.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity login = Flow.next(from);
        // Two screens deep: the started LoginActivity hands on to the screen that holds the
        // fields.
        Activity screen = Flow.next(login);
        ((EditText) screen.findViewById(Res.id(screen, "account"))).setText(account);
        ((EditText) screen.findViewById(Res.id(screen, "pass"))).setText(password);
        // Returns without waiting for the login's answer; the caller waits for what should follow.
        screen.findViewById(Res.id(screen, "login")).performClick();
        return screen;
    }
}
