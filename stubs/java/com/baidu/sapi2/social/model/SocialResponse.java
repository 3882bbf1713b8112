/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the outcome of a social sign-in page.
 */
package com.baidu.sapi2.social.model;

public class SocialResponse {
    private final int mErrorCode;

    private final String mErrorMsg;

    private final String mBduss;

    public SocialResponse(int errorCode, String errorMsg, String bduss) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mBduss = bduss;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getBduss() {
        return mBduss;
    }
}
