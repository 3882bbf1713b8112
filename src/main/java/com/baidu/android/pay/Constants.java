package com.baidu.android.pay;

/**
 * Shared by the wallet screens and agents; the codes they use are written in place.
 */
public interface Constants {
}
