package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WalletPayServer;
import testsupport.Flow;
import testsupport.GamePay;
import testsupport.WalletHub;

@RunWith(RobolectricTestRunner.class)
public class BankCardManagerTest {
    private GamePay game;

    @Before
    public void setUp() throws Exception {
        game = new GamePay();
        // The card number ends in 1357, which the list shows masked.
        WalletPayServer.makeCardGood("6222020000000001357", "1003", 2, "吴十", "110101199507078901", "13400000006", null, null);
        WalletPayServer.bindCard("zhangsan", "6222020000000001357");
    }

    /** The hub's "more" panel lists the bound cards; unbinding one leaves none. */
    @Test
    public void listsTheBoundCardsAndUnbindsOne() throws Exception {
        Activity pay = WalletHub.open(game, 17);
        // The card manager opens from the "more" panel, so the two clicks must come in this order.
        pay.findViewById(Res.id(pay, "tv_help_wap")).performClick();
        pay.findViewById(Res.id(pay, "more_tab_bank_card_mgr")).performClick();
        Flow.until(() -> pay.findViewById(Res.id(pay, "bc_list")) != null
                && pay.findViewById(Res.id(pay, "bc_list")).getVisibility() == View.VISIBLE);
        ListView cards = (ListView) pay.findViewById(Res.id(pay, "bc_list"));
        // The first row is built straight from the adapter, since a list view need not lay out its
        // children yet.
        View card = cards.getAdapter().getView(0, null, cards);
        // Bank, card type and the masked last four digits, separated by tabs.
        assertEquals("建设银行\t储蓄卡\t****1357", ((TextView) card.findViewById(Res.id(pay, "tv_card_name"))).getText().toString());
        card.findViewById(Res.id(pay, "unbind_card")).performClick();
        // Unbinding waits for this confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(Res.id(pay, "positive_btn")).performClick();
        // The empty view is looked up once, so the wait checks the same view.
        View empty = pay.findViewById(Res.id(pay, "empty_view"));
        Flow.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("还没有绑定银行卡", ((TextView) empty.findViewById(Res.id(pay, "no_banks_text"))).getText().toString());
        assertTrue(WalletPayServer.boundCards("zhangsan").isEmpty());
    }
}
