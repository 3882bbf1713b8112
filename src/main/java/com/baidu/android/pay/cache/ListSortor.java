/*
 * Comparators for sorting name-value pairs by name and cache entries by last access or by expiry
 * time.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

public class ListSortor {
    /**
     * Compares names only, ignoring values; sortOrder -1 reverses the order, any other value sorts
     * ascending.
     */
    static class NameValueComparator implements Comparator<NameValuePair> {
        private int sortOrder;

        public int compare(NameValuePair object1, NameValuePair object2) {
            return compareNameValues(object1, object2);
        }

        public int compareNameValues(NameValuePair lhs, NameValuePair rhs) {
            int c = lhs.getName().compareTo(rhs.getName());

            return sortOrder == -1 ? -c : c;
        }

        NameValueComparator(int sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Orders newer accessTime first: a smaller lhs value returns 1, so the most recently used
     * entry sorts to the front.
     */
    static class AccessTimeComparator implements Comparator<CacheInfo> {
        public int compareAccessTime(CacheInfo lhs, CacheInfo rhs) {
            long accessTime1 = lhs.accessTime;
            long accessTime2 = rhs.accessTime;

            if ((accessTime1 - accessTime2) < 0) {
                return 1;
            } else if ((accessTime1 - accessTime2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }

        public int compare(CacheInfo object1, CacheInfo object2) {
            return compareAccessTime(object1, object2);
        }
    }

    /**
     * Orders by updateTime + expires ascending, so the entry that expires soonest comes first;
     * equal sums compare as 0.
     */
    static class ExpiryComparator implements Comparator<CacheInfo> {
        public int compareExpiry(CacheInfo lhs, CacheInfo rhs) {
            long expires1 = lhs.updateTime + lhs.expires;
            long expires2 = rhs.updateTime + rhs.expires;

            if (expires1 - expires2 > 0) {
                return 1;
            } else {
                if (expires1 == expires2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public int compare(CacheInfo object1, CacheInfo object2) {
            return compareExpiry(object1, object2);
        }
    }
}
