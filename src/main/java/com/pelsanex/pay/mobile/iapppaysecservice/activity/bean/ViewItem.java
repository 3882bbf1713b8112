/*
 * Pairs a view with optional text and an int id; PayTypeTab sets id 1 on its root view.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.bean;

import android.view.View;

/**
 * 说明: 视图BEAN
 */
public class ViewItem {
    public View view;
    public String text;

    /**
     * Stays -1 unless a caller assigns an id.
     */
    public int id = -1;

    public ViewItem() {

    }

    public ViewItem(View view) {
        this.view = view;
    }
}
