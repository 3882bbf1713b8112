/*
 * Shows the banks a user can pick from to bind a debit card, in two sections: debit banks and
 * UnionPay banks. onCreate builds the views, then initData either restores both bank arrays from
 * saved state or starts a QueryBanksReq whose reply arrives in BankQueryHandler. Both routes end
 * in initListView, which rebuilds the two row lists. The two arrays are the shared state that
 * every list builder reads and that onSaveInstanceState writes back. A debit row opens
 * BindDebitSecondAcitvity with this screen's extras, while a UnionPay row reports a result to the
 * client, broadcasts an exit intent and calls the registered HanXin callback.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.network.QueryBanksReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.RemoteImageView;

import java.io.Serializable;

public class BindDebitFirstActivity extends AbstractPayActivity {
    private LinearLayout mDebitListView;
    private LinearLayout mYinListView;
    private RelativeLayout mBankArea;
    private TextView mDebitTitle;
    private TextView mYinTitle;
    private TextView mMoreBank;
    private LinearLayout mEmptyLayout;
    private Button mDiscount;
    /**
     * Kept as a field so a retry from the empty view can query again with the same request object.
     */
    private QueryBanksReq mQueryBankReq;
    /**
     * Debit banks from the last query or from saved state; null means none are loaded, which hides
     * the debit section.
     */
    private BankInfo[] mDeposits;
    /**
     * UnionPay banks, filled, saved and restored together with mDeposits.
     */
    private BankInfo[] mYinLianposits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addWithListContentView(Res.layout(this, "ebpay_layout_bind_debit_first"));
        mQueryBankReq = new QueryBanksReq(this);
        // initView must run before initData, since initData reaches into mEmptyLayout, which
        // initView looks up.
        initView();
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        // Each load attempt starts by showing the spinner and hiding the retry prompt;
        // BankQueryHandler swaps them back when the reply arrives.
        mEmptyLayout.findViewById(Res.id(this, "progress_bar")).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(Res.id(this, "reget")).setVisibility(View.GONE);
        if (savedInstanceState != null) {
            Serializable deposits = savedInstanceState.getSerializable("mDeposits");
            Serializable yinLianDeposits = savedInstanceState.getSerializable("mYinLianposits");
            // Restoring happens only when the debit entry is a BankInfo[]; the UnionPay entry
            // comes along with it and may be null, which initYinBankListView treats as a hidden
            // section.
            if (deposits != null && deposits instanceof BankInfo[]) {
                mDeposits = (BankInfo[]) deposits;
                mYinLianposits = (BankInfo[]) yinLianDeposits;
                initListView();
            } else {
                // Without a usable saved debit array, the lists come from the network as on a
                // fresh start.
                mQueryBankReq.query(new BankQueryHandler());
            }
        } else {
            mQueryBankReq.query(new BankQueryHandler());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Either array may still be null here if the query has not answered, and initData then
        // falls back to a new query.
        outState.putSerializable("mDeposits", mDeposits);
        outState.putSerializable("mYinLianposits", mYinLianposits);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mDiscount = (Button) findViewById(Res.id(this, "btn_discount"));
        // The discount button keeps its layout visibility unless a nonzero discount is set; the
        // format string receives the discount as a float.
        if (PayUtil.getInstance().getDiscount() != 0.0f) {
            mDiscount.setText(String.format(Res.getString(this, "ebpay_pay_discount"),
                    PayUtil.getInstance().getDiscount()));
            mDiscount.setVisibility(View.VISIBLE);
        }
        mBankArea = (RelativeLayout) findViewById(Res.id(this, "bank_area"));
        mEmptyLayout = (LinearLayout) findViewById(Res.id(this, "empty_view"));
        mDebitListView = (LinearLayout) findViewById(Res.id(this, "list_deposit"));
        mDebitTitle = (TextView) findViewById(Res.id(this, "list_deposit_title"));
        mYinTitle = (TextView) findViewById(Res.id(this, "yinlian_deposit_title"));
        mMoreBank = (TextView) findViewById(Res.id(this, "more_banks"));
        mYinListView = (LinearLayout) findViewById(Res.id(this, "yinlian_deposit"));

        // The inherited pay button and order summary are hidden, leaving only the bank lists and
        // the empty view on this screen.
        mPayBtn.setVisibility(View.GONE);
        mOrderInfoView.setVisibility(View.GONE);
        mMoreBank.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Show the full UnionPay bank list
                initYinBankListView(1000);
                // With a limit of 1000, initYinBankListView adds up to 1002 rows, so the link has
                // nothing left to expand and is hidden.
                mMoreBank.setVisibility(View.GONE);
            }
        });
        mEmptyLayout.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Passing null skips the saved-state branch, so a tap on the empty view always
                // issues a new query.
                initData(null);
            }
        });
    }

    private void initListView() {
        // The bank area becomes visible only when at least one of the two arrays has entries; the
        // empty view is hidden either way.
        if ((mDeposits != null) && (mDeposits.length != 0) || (mYinLianposits != null) && (mYinLianposits.length != 0)) {
            mBankArea.setVisibility(View.VISIBLE);
        }
        mEmptyLayout.setVisibility(View.GONE);
        initDebitBankListView();
        // The UnionPay list starts short: with a limit of 2 it shows at most four rows until "more
        // banks" is tapped.
        initYinBankListView(2);
    }

    private void initDebitBankListView() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        mDebitListView.removeAllViews();
        if (mDeposits != null) {
            if (mDeposits.length == 0) {
                mDebitListView.setVisibility(View.GONE);
                mDebitTitle.setVisibility(View.GONE);
            } else {
                int i = 0;
                LayoutInflater inflater = LayoutInflater.from(this);
                // One full-width, 1dp-high layout object is shared by every divider view in this
                // list.
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this,
                                1.0f));
                for (BankInfo deposit : mDeposits) {
                    View convertView = inflater.inflate(Res.layout(this, "ebpay_list_item_deposit"), null);
                    // The click handler below does not read this tag; every debit row starts the
                    // next screen with the same extras.
                    convertView.setTag(i);
                    RemoteImageView logoView = (RemoteImageView) convertView.findViewById(Res.id(this, "left_img"));
                    logoView.setImageURL(deposit.logourl);
                    TextView nameView = (TextView) convertView.findViewById(Res.id(this, "right_text"));
                    nameView.setText(deposit.bankname);
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Block repeated clicks for a short time
                            v.setClickable(false);
                            // The handler posts to the main looper, so the row is re-enabled 300
                            // ms later on the UI thread.
                            Handler timingHandler = new Handler(Looper.getMainLooper());
                            timingHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 300);
                            // The current intent's extras are forwarded unchanged to the second
                            // bind step.
                            Bundle extras = getIntent().getExtras();
                            startActivityWithExtras(extras, BindDebitSecondAcitvity.class);
                        }
                    });
                    View viewLine = new View(this);
                    viewLine.setLayoutParams(layoutParams);
                    viewLine.setBackgroundResource(Res.drawable(this, "ebpay_broken_line"));

                    mDebitListView.addView(convertView);
                    // A divider follows every row except the last, so n banks give n-1 dividers;
                    // for 3 banks the list reads row, line, row, line, row.
                    if (mDeposits.length > 0 && i < (mDeposits.length - 1)) {
                        mDebitListView.addView(viewLine);
                    }
                    i++;
                }
            }
        } else {
            mDebitListView.setVisibility(View.GONE);
            mDebitTitle.setVisibility(View.GONE);
        }
    }

    private void initYinBankListView(final int type) {
        // Without a registered HanXin callback the whole UnionPay section, including the
        // more-banks link, is hidden and no rows are built.
        if (PayUtil.getInstance().getHanXinCallBack() == null) {
            mYinListView.setVisibility(View.GONE);
            mYinTitle.setVisibility(View.GONE);
            mMoreBank.setVisibility(View.GONE);
            return;
        }

        // Old rows are cleared so the expanded list from "more banks" replaces the short one
        // instead of adding to it.
        mYinListView.removeAllViews();
        if (mYinLianposits != null) {
            if (mYinLianposits.length == 0) {
                mYinListView.setVisibility(View.GONE);
                mYinTitle.setVisibility(View.GONE);
                mMoreBank.setVisibility(View.GONE);
            } else {
                int i = 0;
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this,
                                1.0f));
                for (BankInfo deposit : mYinLianposits) {
                    View convertView = inflater.inflate(Res.layout(this, "ebpay_list_item_deposit"), null);
                    convertView.setTag(i);
                    RemoteImageView logoView = (RemoteImageView) convertView.findViewById(Res.id(this, "left_img"));
                    logoView.setImageURL(deposit.logourl);
                    TextView nameView = (TextView) convertView.findViewById(Res.id(this, "right_text"));
                    nameView.setText(deposit.bankname);
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Block repeated clicks for a short time
                            v.setClickable(false);
                            Handler timingHandler = new Handler(Looper.getMainLooper());
                            timingHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 300);
                            // The network check comes before anything is reported, so without a
                            // connection the flow stays on this screen and only a toast is shown.
                            if (!NetworkUtil.isNetworkAvailable(BindDebitFirstActivity.this)) {
                                Toast.makeText(BindDebitFirstActivity.this,
                                        Res.string(BindDebitFirstActivity.this, "ebpay_no_network"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // The client receives a result built with code 3 before the exit
                                // broadcast goes out and the callback runs.
                                callBackClient(false, BaseActivity.generatePayResult(3, null));
                                sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
                                // The callback is read again at click time, so if it has been
                                // cleared since the list was built, nothing is called.
                                PayUtil.HanXinCallBack back = PayUtil.getInstance().getHanXinCallBack();
                                if (back != null) {
                                    back.callBack();
                                }
                            }
                        }
                    });
                    View viewLine = new View(this);
                    viewLine.setLayoutParams(layoutParams);
                    viewLine.setBackgroundResource(Res.drawable(this, "ebpay_broken_line"));

                    mYinListView.addView(convertView);
                    // Stop once more than "type" entries have been shown
                    if (i > type) {
                        // The check runs after the row is added, so rows with index 0 through
                        // type+1 appear; with type 2 and six banks, rows 0 to 3 are shown,
                        // dividers follow rows 0 to 2, and the loop leaves after row 3 with no
                        // divider under it.
                        break;
                    }
                    if (mYinLianposits.length > 0 && i < (mYinLianposits.length - 1)) {
                        mYinListView.addView(viewLine);
                    }
                    i++;
                }
            }
        } else {
            // A null array, such as a reply with no UnionPay list, hides the section together with
            // its link.
            mMoreBank.setVisibility(View.GONE);
            mYinListView.setVisibility(View.GONE);
            mYinTitle.setVisibility(View.GONE);
        }
    }
    /**
     * Lint's handler-leak warning is suppressed for this inner class, which holds the activity so
     * it can update its views when the bank query replies.
     */
    @SuppressLint("HandlerLeak")
    private class BankQueryHandler extends BaseActivity.BaseHandler {

        private BankQueryHandler() {
            super();
        }

        @Override
        public void dispatchMessage(final Message msg) {
            boolean success = false;
            switch (msg.what) {
                // Code 3 carries the query result; any other code goes to BaseHandler and then
                // leaves the retry prompt showing.
                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The result is read from the "extra_pay_result" key as a BankInfoResult
                        // holding both arrays.
                        BankInfoResult extras = (BankInfoResult) bundle.get("extra_pay_result");
                        if (extras != null) {
                            mDeposits = extras.debit;
                            mYinLianposits = extras.unionpay;
                            success = true;
                        }
                        // The lists are rebuilt whenever a bundle arrives, even with no result in
                        // it; in that case the arrays already held are redrawn and success stays
                        // false.
                        initListView();
                    }
                }
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }

            // On failure the spinner is swapped for the retry prompt; on success both are hidden,
            // and initListView has already hidden the empty view itself.
            if (!success) {
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "progress_bar")).setVisibility(
                        View.GONE);
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "reget")).setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "progress_bar")).setVisibility(
                        View.GONE);
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "reget")).setVisibility(View.GONE);
            }
        }
    }
}
