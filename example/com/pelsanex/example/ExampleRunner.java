package com.pelsanex.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PayProtocol;
import stubserver.StubServer;
import testsupport.Flow;
import testsupport.SignIn;

/**
 * The README's start: the stand-in server, then HostActivity under Robolectric; signs in, prints
 * what the hub shows, leaves with Back and OK, and prints the result (1003, a cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + StubServer.start());
        // Registered with HostActivity's own id and key, the ones its order is signed with.
        PayProtocol.registerApp(HostActivity.APP_ID, HostActivity.APP_KEY, "示例游戏");
        PayProtocol.offerPayType(1, 100);
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final Activity hub = Flow.next(host);
        SignIn.as(hub, "player1", "123456");
        // Waits for the pay type list, or for a result that ends the pay before the list shows.
        Flow.until(() -> hub.findViewById(Res.id(hub, "v_pay_type_list")) != null || HostActivity.resultCode != 0);
        // the order's details fold away 100 ms after the hub shows
        Flow.until(() -> hub.findViewById(Res.id(hub, "v_sub_info")).getVisibility() == View.GONE);
        print(hub.findViewById(android.R.id.content));

        // Back doesn't leave at once; it opens a confirmation, which is the latest dialog
        // afterwards.
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ViewGroup message = (ViewGroup) confirm.findViewById(Res.id(hub, "dialog_content_layout"));
        System.out.println("Back: " + ((TextView) message.getChildAt(0)).getText());
        confirm.findViewById(Res.id(hub, "positive_btn")).performClick();
        // The result comes through HostActivity's callback, and the runner takes resultCode 0 as
        // "not yet".
        Flow.until(() -> HostActivity.resultCode != 0);
        System.out.println("hub finishing: " + hub.isFinishing());
    }

    /** Prints each shown text of the hub, one line each. */
    private static void print(View v) {
        // Views that aren't VISIBLE are skipped with all their children, so the folded details
        // print nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A pay type row prints from its tag, and its children are not walked.
        if (v.getTag() instanceof PaytypeSchema) {
            PaytypeSchema payType = (PaytypeSchema) v.getTag();
            System.out.println("hub: pay type " + payType.PayAccount + " " + payType.PayAccountDesc);
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("hub: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
