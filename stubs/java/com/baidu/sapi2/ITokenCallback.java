/*
 * Stand-in for the sign-in SDK (com.baidu.sapi2): receives the logged-in account's BDUSS.
 */
package com.baidu.sapi2;

public interface ITokenCallback {
    void onResult(String bduss);
}
