/*
 * Inflates the aipay_one_key_pay layout for the given activity with no parent and returns its root
 * view, a new view on each call.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.pay.res.Res;

public class OneKeyPayViewFactory {
    @SuppressLint("InlinedApi")
	public  static View getView(Activity context){
        return LayoutInflater.from(context).inflate(Res.layout(context, "aipay_one_key_pay"), null);
    }
}
