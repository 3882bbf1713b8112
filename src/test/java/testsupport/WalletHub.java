package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderResultListener;
import com.pelsanex.plat.MyApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.PayProtocol;
import stubserver.WalletPayServer;

/** The wallet's screens as the hub opens them, for GamePay's pay; the wallet's card pay methods are 17 and 18. */
public final class WalletHub {
    private WalletHub() {
    }

    /** Offers the pay methods, starts the pay and returns it once it shows the hub's list or the one-key card pay. */
    public static Activity open(GamePay game, int... payAccounts) {
        for (int payAccount : payAccounts) {
            PayProtocol.offerPayType(payAccount, 100);
        }
        final Activity pay = game.start("ex-1");
        // Only the first pay method is looked for, so at least one must be given, or
        // payAccounts[0] throws.
        Flow.until(() -> Hub.item(pay, payAccounts[0]) != null || pay.findViewById(Res.id(pay, "btn_pay")) != null);
        return pay;
    }

    /**
     * Starts a wallet screen as the hub's top-up does (ChargeAmountView.payByStore): an order of
     * GamePay.FEE, then PayUtil.doPay with the cashdesk the hub loaded; the result string that the
     * screens hand back goes to handedBack.
     */
    public static Activity doPay(Activity hub, int payType, final List<String> handedBack) {
        CashdeskResponse.Content cashdesk = PayUtil.getInstance().getCashdesk(hub, 1,
                MyApplication.getInstance().mAccessToken, WalletPayServer.SP_NO, 0, null, false);
        // The order's pay method follows payType: 23 for the balance, 18 for fast credit, 17 for
        // any other type.
        OrderManager.requestBaiduOrder(true, hub, null, MyApplication.getInstance().mPricingMessageResponse,
                payType == PayUtil.PAY_TYPE_BANACE ? 23 : payType == PayUtil.PAY_TYPE_FAST_CREDIT ? 18 : 17, GamePay.FEE,
                new OrderResultListener() {
                    @Override
                    public void onResult(boolean success, String order) {
                        // The order is passed on whether or not it succeeded.
                        PayUtil.getInstance().updateOrder(success, order);
                    }
                });
        PayUtil.getInstance().doPay(hub, payType, null, cashdesk, String.valueOf(GamePay.FEE), "充值", "测试游戏", "测试游戏", "",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // msg.obj must be a String; anything else throws ClassCastException here.
                        handedBack.add((String) msg.obj);
                    }
                });
        // No wait before it, unlike choose: the wallet screen must already be started by the time
        // doPay returns.
        return Flow.next(hub);
    }

    /** Taps the pay method and returns the wallet screen it opened. */
    public static Activity choose(Activity hub, int payAccount) {
        Hub.item(hub, payAccount).performClick();
        // The click may start the screen later, so this waits for it before taking it.
        Flow.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return Flow.next(hub);
    }

    /** Clicks the view and returns the screen it started (waiting for it). */
    public static Activity clickToNext(Activity a, String id) {
        a.findViewById(Res.id(a, id)).performClick();
        Flow.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return Flow.next(a);
    }

    /** Pays on the wallet screen, waits for the result screen to show success and taps its done button. */
    public static void payAndFinish(Activity screen) {
        Activity result = clickToNext(screen, "submit_btn");
        TextView state = (TextView) result.findViewById(Res.id(result, "pay_result"));
        // A result screen that shows any other text keeps this waiting, so a failed pay never
        // reaches the done button.
        Flow.until(() -> "支付成功".equals(state.getText().toString()));
        result.findViewById(Res.id(result, "pay_success_bt")).performClick();
    }

    /** Taps the get-code button and returns the code that the server sent to the phone. */
    public static String requestSmsCode(Activity a, String button, String mobile) {
        a.findViewById(Res.id(a, button)).performClick();
        // The mobile must be the number the screen sends the code to, or this never sees a code.
        Flow.until(() -> WalletPayServer.smsCode(mobile) != null);
        return WalletPayServer.smsCode(mobile);
    }

    /**
     * Sets the text in one go: TextWatchers see it, key listeners don't.
     */
    public static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(Res.id(a, id))).setText(text);
    }

    /** Taps the field, then types on the secure keyboard it opened. */
    public static void typeSecure(Activity a, String id, String text) {
        View field = a.findViewById(Res.id(a, id));
        long now = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, so an OnTouchListener on the field does not run; DOWN
        // then UP at the same time makes one tap.
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // By reflection because KeyboardView's getOnKeyboardActionListener is protected.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                a.findViewById(Res.id(a, "keyboardview")), "getOnKeyboardActionListener");
        for (char c : text.toCharArray()) {
            // Each char goes as its own key code ('1' as 49), with itself as the only code; no
            // onPress, onRelease or onText is sent.
            keys.onKey(c, new int[] {c});
        }
    }

    /** Sets the pay password on FillSecurePWD (secret answer 北京) and hands its result to the screen that opened it. */
    public static void repair(Activity opener, Activity repair, String password, String trueName) {
        typeSecure(repair, "pass", password);
        type(repair, "ebpay_true_name_id", trueName);
        type(repair, "anwser", "北京");
        repair.findViewById(Res.id(repair, "confirm_btn")).performClick();
        // The confirm's work may end later; the screen finishing marks it done.
        Flow.until(() -> repair.isFinishing());
        // The opener gets repair's result code but an empty Intent, so any data repair put in its
        // result is not passed on.
        shadowOf(opener).receiveResult(new Intent(opener, repair.getClass()), shadowOf(repair).getResultCode(), new Intent());
    }
}
