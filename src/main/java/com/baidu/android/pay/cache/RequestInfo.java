/*
 * Describes one request: resource type, method, URL, parameters, auth level, compression, signing,
 * cache use and expiry. The constructor sets defaults and the setters return this so calls can be
 * chained. Downloader and Helpers read the public fields directly.
 */
package com.baidu.android.pay.cache;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

public class RequestInfo implements Serializable {
    private static final long serialVersionUID = 5233751164130877603L;

    /**
     * Special inputs to setExpires: -1 picks a per-type default, -3 stores 0, and -2 is stored
     * unchanged like any other value.
     */
    public static final int EXPIRES_DEFAULT = -1;
    public static final int EXPIRES_NO_LIMIT = -2;
    public static final int EXPIRES_NO_CACHE = -3;

    public static final int AUTHLEVEL_PUBLIC = 0;
    public static final int AUTHLEVEL_CLIENT = 1;
    public static final int AUTHLEVEL_USER = 2;

    public ResType mType;

    public ResMethod mResMethod;

    public String mUri;

    public String mbduss;

    public List<NameValuePair> mParams;

    public List<NameValuePair> mRequestParams;

    public Object mObject;

    public int mAuthLevel;

    public boolean mCompress;

    public boolean mSign;

    public boolean mUseCache;

    public long mExpires;

    /**
     * Defaults: GET, client auth level, compressed, unsigned, no cache use. mType is assigned
     * before setExpires because the default expiry depends on it.
     */
    public RequestInfo(ResType type, String url) {
        mType = type;
        mUri = url;
        setExpires(EXPIRES_DEFAULT);
        mCompress = true;
        mResMethod = ResMethod.get;
        mAuthLevel = AUTHLEVEL_CLIENT;
        mSign = false;
        mUseCache = false;
    }

    public RequestInfo setAuthLevel(int level) {
        mAuthLevel = level;
        return this;
    }

    /**
     * Example: for type api or image, -1 stores 259200000, other types store 10800000; -3 stores
     * 0.
     */
    public RequestInfo setExpires(int expires) {
        if (expires == EXPIRES_DEFAULT) {
            if (mType == ResType.api) {
                mExpires = 259200000L;
            } else if (mType == ResType.image) {
                mExpires = 259200000L;
            } else {
                mExpires = 10800000L;
            }
        } else if (expires == EXPIRES_NO_CACHE) {
            mExpires = 0;
        } else {
            mExpires = expires;
        }

        return this;
    }

    public RequestInfo setUseCache(boolean cache) {
        mUseCache = cache;
        return this;
    }

    public RequestInfo setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public RequestInfo setSign(boolean sign) {
        mSign = sign;
        return this;
    }

    /**
     * Fills mParams only; Downloader and Helpers.decodeUrl send mRequestParams, which this class
     * never sets.
     */
    public RequestInfo setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }

    public RequestInfo setMethod(ResMethod method) {
        mResMethod = method;
        return this;
    }

    /**
     * Starts from Object.hashCode, so the result depends on the instance as well as on type,
     * method, URI, auth level, expiry and mParams; equals is not overridden.
     */
    @Override
    public int hashCode() {
        int hash = LangUtils.hashCode(super.hashCode(), mType);
        hash = LangUtils.hashCode(hash, mResMethod);
        hash = LangUtils.hashCode(hash, mUri);
        hash = LangUtils.hashCode(hash, mAuthLevel);
        hash = LangUtils.hashCode(hash, mExpires);
        hash = LangUtils.hashCode(hash, mParams);
        
        return hash;
    }
}
