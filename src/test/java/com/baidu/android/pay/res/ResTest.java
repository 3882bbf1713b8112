package com.baidu.android.pay.res;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResTest {

    @Test
    public void findsResourcesByNameInTheContextPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("网络不可用，请检查网络设置", Res.getString(context, "ebpay_no_network"));
        // Names are looked up in the context's package; an unknown name gives 0 instead of
        // throwing.
        assertEquals(0, Res.string(context, "ebpay_no_such_string"));
    }
}
