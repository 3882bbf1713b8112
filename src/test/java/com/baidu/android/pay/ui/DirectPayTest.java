package com.baidu.android.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.IRemoteServiceCallback;
import com.baidu.android.pay.PayType;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.codec.MD5;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.DirectPayServer;
import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.Fresh;
import testsupport.SignIn;
import testsupport.WalletHub;

/** Another app's direct pay, from EbpayRemotePayer.pay through the ui/ screens. */
@RunWith(RobolectricTestRunner.class)
public class DirectPayTest {
    private static final String PAYER = "zhangsan";

    /**
     * Each onPayEnd as "isSuccess|payResult", in call order; empty means the pay has not ended.
     */
    private final List<String> ends = new ArrayList<String>();

    private Activity host;

    @Before
    public void setUp() throws Exception {
        Fresh.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The merchant's order as the calling app holds it, signed with the merchant's key. */
    private static String order(long fen) {
        // Keys are in alphabetical order, and the sign is the MD5 of this exact string with
        // "&key=" and the merchant's key appended, so changing any field or its place changes the
        // sign. order(1000) gives order_no=D1000 and total_amount=1000 fen.
        String signed = "currency=1&extra=&goods_desc=gem&input_charset=1&order_create_time=20260101120000"
                + "&order_no=D" + fen + "&pay_type=2&return_url=http://merchant.example/return&service_code=1"
                + "&sign_method=1&sp_no=" + WalletPayServer.SP_NO + "&total_amount=" + fen
                + "&transport_amount=0&unit_amount=" + fen + "&unit_count=1";
        return signed + "&sign=" + MD5.toMD5(signed + "&key=" + WalletPayServer.SP_KEY);
    }

    /** Starts the pay; the payer, not logged in, is sent to the sign-in and comes back to the order's screen. */
    private Activity start(PayType type, long fen) {
        EbpayRemotePayer.pay(host, order(fen), type, new IRemoteServiceCallback() {
            @Override
            public void onPayEnd(boolean isSuccess, String payResult) {
                ends.add(isSuccess + "|" + payResult);
            }

            @Override
            public boolean isHideLoadingDialog() {
                return false;
            }
        });
        Activity welcome = Flow.next(host);
        SignIn.as(welcome, PAYER, "123456");
        // The login has to be done before the sign-in screen's result is handed back.
        Flow.until(() -> Account.getInstance(host).isLogin());
        // Robolectric does not deliver a started screen's result by itself, so it is handed to the
        // welcome screen here; the account is already logged in by then.
        shadowOf(welcome).receiveResult(new Intent(welcome, LoginActivity.class), Activity.RESULT_CANCELED, null);
        Flow.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return Flow.next(welcome);
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(Res.id(screen, id)).performClick();
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(Res.id(screen, id))).setText(text);
    }

    /** The result screen the pay screen opened, once the server answered. */
    private static Activity result(Activity screen) {
        Flow.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return Flow.next(screen);
    }

    private static void promptShown() {
        Flow.until(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private void payFromBalance(SurplusPayActivity screen) {
        SafeEditText pass = (SafeEditText) screen.findViewById(Res.id(screen, "et_pay_pass"));
        // The password goes in key by key through the screen's own keyboard, as it is typed on a
        // device, not by setText.
        screen.mCustomKeyboard.showCustomKeyboard(pass);
        for (char key : "pay123".toCharArray()) {
            screen.mCustomKeyboard.onKey(key, null);
        }
        click(screen, "submit_btn");
    }

    @Test
    public void balancePayEndsInSuccess() {
        // 5000 less the order's 1000 leaves 4000.
        WalletPayServer.setBalance(PAYER, 5000);
        WalletPayServer.setPayPassword(PAYER, "pay123");
        SurplusPayActivity screen = (SurplusPayActivity) start(new PayType(1, null), 1000);
        payFromBalance(screen);
        result(screen);
        assertTrue(ends.get(0), ends.get(0).startsWith("true|statecode={0};order_no={D1000};notify={order_no=D1000"));
        assertEquals(4000, WalletPayServer.balance(PAYER));
    }

    @Test
    public void balanceSpentBeforePayShowsServersError() {
        WalletPayServer.setBalance(PAYER, 5000);
        WalletPayServer.setPayPassword(PAYER, "pay123");
        SurplusPayActivity screen = (SurplusPayActivity) start(new PayType(1, null), 1000);
        // The balance is emptied only after the screen is open, so the refusal comes from the
        // server's answer shown in the prompt.
        WalletPayServer.setBalance(PAYER, 0);
        payFromBalance(screen);
        promptShown();
        assertEquals("余额不足", screen.mDialogMsg);
        // No pay end is reported while the prompt is up.
        assertTrue(ends.isEmpty());
    }

    private Activity payByPhoneCard(String number) {
        Activity screen = start(new PayType(5, null), 1000);
        type(screen, "pay_no", number);
        type(screen, "pay_pass", "123456789012345678");
        click(screen, "submit_btn");
        return screen;
    }

    @Test
    public void phoneCardPayEndsInSuccess() {
        DirectPayServer.makeChargeCardGood(6001, "12345678901234567", "123456789012345678", 1000);
        Activity screen = payByPhoneCard("12345678901234567");
        result(screen);
        // the result screen asks for the card's pay info after four of its 15-second ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Flow.until(() -> !ends.isEmpty());
        assertTrue(ends.get(0), ends.get(0).startsWith("true|statecode={0};order_no={D1000};notify={order_no=D1000"));
    }

    @Test
    public void unknownPhoneCardShowsFailure() {
        // A card number the stub server was never told about.
        Activity screen = payByPhoneCard("76543210987654321");
        promptShown();
        assertEquals("支付失败", ((BaseActivity) screen).mDialogMsg);
        assertTrue(ends.isEmpty());
    }

    /** Fills a new card's two screens and submits the second; returns it. */
    private Activity submitNewCard() {
        // The server has to know the card before its number is typed on the first screen.
        WalletPayServer.makeCardGood("6222020000000000018", "1004", 2, "张三", "110101199001011234", "13800138000", null, null);
        Activity first = start(new PayType(4, null), 1000);
        type(first, "ebpay_card_no_id", "6222020000000000018");
        click(first, "submit_btn");
        Activity second = result(first);
        type(second, "ebpay_true_name_id", "张三");
        type(second, "id_card", "110101199001011234");
        type(second, "ebpay_mobile_phone_id", "13800138000");
        click(second, "ebpay_get_vcode_id");
        // The code exists only once the server has sent it; reading it earlier would type null.
        Flow.until(() -> WalletPayServer.smsCode("13800138000") != null);
        type(second, "ebpay_message_vcode_id", WalletPayServer.smsCode("13800138000"));
        click(second, "submit_btn");
        return second;
    }

    /** Confirms the pay on the confirm dialog and checks that it paid with the card bound. */
    private void confirmAndPay(Activity second) {
        promptShown();
        // Android prepares a dialog once it is created; Robolectric prepares it before, when its
        // buttons are not there yet
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((BindFastSecondAcitvity) second).onPrepareDialog(8, confirm);
        confirm.findViewById(Res.id(second, "positive_btn")).performClick();
        result(second);
        Flow.until(() -> !ends.isEmpty());
        assertTrue(ends.get(0), ends.get(0).startsWith("true|statecode={0};order_no={D1000}"));
        // Exactly one card is bound, the new one.
        assertEquals(Arrays.asList("6222020000000000018"), WalletPayServer.boundCards(PAYER));
    }

    @Test
    public void newCardIsBoundAndPays() {
        WalletPayServer.setPayPassword(PAYER, "pay123");
        confirmAndPay(submitNewCard());
    }

    @Test
    public void newCardPayerWithoutPasswordSetsOneFirst() {
        // The identity is known but there is no pay password, so submitting leads to the screen
        // that sets one.
        WalletPayServer.setIdentity(PAYER, "张三", "110101199001011234");
        Activity second = submitNewCard();
        Activity repair = result(second);
        assertTrue(repair instanceof FillSecurePWD);
        // Once the password is set, the flow goes back to the confirm dialog on the second screen.
        WalletHub.repair(second, repair, "xyz789", "张三");
        confirmAndPay(second);
    }

    @Test
    public void modeChooserListsTheModesTheOrderAllows() {
        // no card denomination reaches 200 yuan
        Activity chooser = start(null, 20000);
        ListView list = (ListView) chooser.findViewById(Res.id(chooser, "lv_pay_type_list"));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(Res.id(chooser, "tv_pay_type_name"));
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("余额支付", "快捷支付"), names);
    }
}
