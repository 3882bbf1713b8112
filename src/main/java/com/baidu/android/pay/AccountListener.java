package com.baidu.android.pay;

import android.os.Bundle;

/**
 * What the sign-in screens report to: the login's result, or that the player left without one.
 */
public interface AccountListener {
    /**
     * The account is logged in; the bundle holds what the token exchange returned (access_token,
     * uid, uname, ...).
     */
    void onComplete(Bundle bundle);

    /**
     * The sign-in screens closed without a login.
     */
    void onFail();

    /** An event id the screens count (2606 tap on fast login, 2619 login done, ...). */
    void onStatistics(int event);
}
