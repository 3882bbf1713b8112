package com.baidu.android.pay.cache;

/**
 * 请求的资源类型，决定下载线程和结果的解析方式。
 */
public enum ResType {
    api, raw, image, unknow
}
