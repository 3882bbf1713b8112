/*
 * Plain holder for one cache row, read and sorted during eviction.
 */
package com.baidu.android.pay.cache;

public final class CacheInfo {

    int id;
    String filePath;
    long updateTime;
    long accessTime;
    long expires;

    /**
     * Constructor
     */
    public CacheInfo() {
    }
}
