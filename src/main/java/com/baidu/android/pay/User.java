package com.baidu.android.pay;

/**
 * The credential an account is known by: userType 0 is a BDUSS, 1 an access token.
 */
public class User {
    /**
     * EbpayRemotePayer stores type 1, from the sign-in's access_token.
     */
    public int userType;

    public String tokenValue;

    public User(int userType, String tokenValue) {
        this.userType = userType;
        this.tokenValue = tokenValue;
    }
}
