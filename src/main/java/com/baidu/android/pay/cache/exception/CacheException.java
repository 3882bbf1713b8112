package com.baidu.android.pay.cache.exception;

/**
 * 缓存请求失败：带上 CacheError 的错误码和错误信息。
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public CacheException(CacheError error) {
        super(error.getMessage());
        this.errorCode = error.getErrorCode();
    }

    /**
     * orgResponse is not kept; only the code and the interpreted message are.
     */
    public CacheException(int errorCode, String errorMessage, String orgResponse) {
        super(CacheError.interpretErrorMessage(errorCode, errorMessage));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
