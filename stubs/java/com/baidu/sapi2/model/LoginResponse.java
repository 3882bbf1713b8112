/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): what a login or registration answers with.
 */
package com.baidu.sapi2.model;

public class LoginResponse {
    /** The session credential of the logged-in account. */
    public String mBduss;

    /** The id of the image code to show, when one is asked for. */
    public String mVcodeStr;
}
