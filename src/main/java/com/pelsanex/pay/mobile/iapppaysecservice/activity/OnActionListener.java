/*
 * Callback with no arguments or result, fired through onAction.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

/**
 * 说明: 动作监听器
 */
public interface OnActionListener {
    void onAction();
}
