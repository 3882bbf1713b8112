/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): the social accounts one can sign in with.
 */
package com.baidu.sapi2.social.config;

public enum SocialType {
    UNKNOWN(0, "未知"), SINA_WEIBO(1, "新浪微博"), QQ(2, "QQ");

    private final int mType;

    private final String mName;

    SocialType(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public static SocialType getSocialType(int type) {
        for (SocialType t : values()) {
            if (t.mType == type) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
