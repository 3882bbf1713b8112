package com.pelsanex.pay.mobile.iapppaysecservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.plat.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayCommands;
import stubserver.PayProtocol;
import testsupport.Flow;
import testsupport.GamePay;

@RunWith(RobolectricTestRunner.class)
public class FreeItemTest {
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
    }

    /** Starts a pay and waits for the tip dialog or the hub; returns the tip dialog, or null. */
    private Dialog startToTip(final Activity[] pay, String exOrderNo) {
        pay[0] = game.start(exOrderNo);
        Flow.until(() -> pay[0].findViewById(Res.id(pay[0], "v_pay_type_list")) != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(Id_List.tv_msg) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // A dialog without tv_msg is not the tip, so the hub case returns null.
        return tip != null && tip.findViewById(Id_List.tv_msg) != null ? tip : null;
    }

    @Test
    public void trialByCountIsFreeWhileItLastsThenPriced() throws Exception {
        PayProtocol.setFeeState(GamePay.APP_ID, 7, 100, 1, "");
        Activity[] pay = new Activity[1];
        Dialog tip = startToTip(pay, "ex-t1");
        assertTrue(((TextView) tip.findViewById(Id_List.tv_msg)).getText().toString().startsWith("您正在使用免费试用业务"));
        // The free trial opens no trans, so mTransID stays empty.
        assertEquals("", MyApplication.getInstance().mTransID);
        // The trial is recorded in "pay_feefile" under the user, "3101" and 7 joined by "|".
        assertNotNull(new PrefsHelper(pay[0], "pay_feefile").getEncString(PayCommands.user("zhangsan") + "|3101|7", null));
        tip.findViewById(Id_List.btn_sure).performClick();
        game.assertResult(SDKApi.PAY_SUCCESS, "ex-t1");

        // Dialogs and results are cleared so the second start sees only its own. With the trial
        // used up it shows no tip and places a real order.
        ShadowDialog.reset();
        game.results.clear();
        assertEquals(null, startToTip(pay, "ex-t2"));
        assertNotNull(PayProtocol.order(MyApplication.getInstance().mTransID));
    }
}
