package com.baidu.android.pay.util;

/**
 * A store of server answers by key, each with its version (etag) and two expiry times: after
 * softTtl it is refreshed, after ttl it is no longer used.
 */
public interface Cache {
    Entry get(String key);

    void put(String key, Entry entry);

    void clear();

    class Entry {
        public byte[] data;

        /**
         * The version a refresh can send so the server says whether the data changed.
         */
        public String etag;

        public long serverDate;

        public long ttl;

        public long softTtl;
    }
}
