package com.pelsanex.pay.mobile.iapppaysecservice;

/**
 * sdk 编译参数
 */
public final class BuildFlags {
    
    /**
     * sdk 编译参数，true表示sdk设置为调试模式
     */
    public static final boolean DEBUG = false;
}
