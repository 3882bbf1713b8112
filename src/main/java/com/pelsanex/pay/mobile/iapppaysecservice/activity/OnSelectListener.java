/*
 * Callback with no arguments or result, fired through onSelect.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

/**
 * 说明: 选择监听器
 */
public interface OnSelectListener {
    void onSelect();
}
