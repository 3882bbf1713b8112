/*
 * Loads the list of credit-card banks and shows them two per row, each row followed by a divider
 * line. A fresh start calls setupData, which shows the loading state and sends QueryBanksReq;
 * QueryBanksHandler stores the returned array in mCredits and calls setupViews, or switches the
 * empty view to its retry state, whose click runs setupData again. mCredits is saved across
 * recreation so a restored activity can draw the list without a new request.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.network.QueryBanksReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.RemoteImageView;

import java.io.Serializable;

/**
 * 通行证信用卡支持列表
 * 
 */
public class SupportedCreditsActivity extends com.baidu.android.pay.ui.game.BaseActivity {

	private LinearLayout mLayout;
	private LinearLayout mEmptyLayout;
	private BankInfo[] mCredits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout(this, "ebpay_layout_credits"));
		View account = findViewById(Res.id(this, "title_bar_right_img"));
		account.setVisibility(View.GONE);
		mLayout = (LinearLayout) findViewById(Res.id(this, "grid_credits"));
		mEmptyLayout = (LinearLayout) findViewById(Res.id(this, "empty_view"));
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setupData();
			}
		});
		// On restore the empty view is hidden; only if no BankInfo[] was saved is the query
		// resent, without the progress state.
		if (savedInstanceState != null) {
			mEmptyLayout.setVisibility(View.GONE);
			Serializable s = savedInstanceState.getSerializable("mCredits");
			if (s != null && (s instanceof BankInfo[])) {
				mCredits = (BankInfo[]) s;
				setupViews();
			} else {
				// 查询信用卡支持列表
				new QueryBanksReq(this).query(new QueryBanksHandler());
			}
		} else {
			setupData();
		}
		baseInitViewAndEvent();
	}

	private void setupData() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.findViewById(Res.id(this, "progress_bar")).setVisibility(View.VISIBLE);
		mEmptyLayout.findViewById(Res.id(this, "reget")).setVisibility(View.GONE);
		// 查询信用卡支持列表
		new QueryBanksReq(this).query(new QueryBanksHandler());
	}

	private void setupViews() {
		if (mCredits == null) {
			return;
		}
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Clearing first lets a repeated call, such as after a retry, replace the rows instead of
		// appending to them.
		mLayout.removeAllViews();
		// Dividers span the full width with the height of the ebpay_dimen_1dp dimension.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(
								Res.dimen(this, "ebpay_dimen_1dp")));
		// Each pass consumes two banks; with 5 banks i is 0, 2 and 4, giving three rows, and the
		// last row fills only its left half because 4 + 1 is not below 5.
		for (int i = 0; i < mCredits.length; i += 2) {
			View v = mInflater.inflate(Res.layout(this,
					"ebpay_layout_credit_item"), null);
			if (i < mCredits.length) {
				BankInfo bankInfo = mCredits[i];
				((RemoteImageView) v.findViewById(Res
						.id(this, "left_icon"))).setImageURL(bankInfo.logourl);
				((TextView) v.findViewById(Res.id(this, "left_text")))
						.setText(bankInfo.bankname);
			}
			if (i + 1 < mCredits.length) {
				BankInfo bankInfo = mCredits[i + 1];
				((RemoteImageView) v.findViewById(Res.id(this, "right_icon")))
						.setImageURL(bankInfo.logourl);
				((TextView) v.findViewById(Res.id(this, "right_text")))
						.setText(bankInfo.bankname);
			}
			mLayout.addView(v);
			View line = new View(this);
			line.setBackgroundResource(Res
					.drawable(this, "ebpay_broken_line"));
			mLayout.addView(line, params);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 1 is a LoadingDialog given the bank-list query text each time it is shown; other
		// ids are left to the base class.
		if (id == 1) {
			LoadingDialog loading = (LoadingDialog) dialog;
			loading.setMessage(Res.string(this, "ebpay_querying_bank_list"));
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mCredits may still be null here, in which case onCreate falls back to a new query on
		// restore.
		outState.putSerializable("mCredits", mCredits);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("HandlerLeak")
	private class QueryBanksHandler extends BaseHandler {

		@Override
		public void dispatchMessage(Message msg) {
			boolean result = false;
			// Only message 3 whose Bundle holds a BankInfoResult under "extra_pay_result" counts
			// as success; every other message goes to the base handler and leaves the retry state
			// visible.
			switch (msg.what) {
			case 3:
				Bundle b = msg.getData();
				if (b != null) {
					BankInfoResult bankResult = (BankInfoResult) b
							.get("extra_pay_result");
					if (bankResult != null) {
						mCredits = bankResult.credit;
						setupViews();
						result = true;
					}
				}
				break;
			default:
				super.dispatchMessage(msg);
				break;
			}
			if (!result) {
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.findViewById(Res.id(SupportedCreditsActivity.this, "progress_bar"))
						.setVisibility(View.GONE);
				mEmptyLayout.findViewById(Res.id(SupportedCreditsActivity.this, "reget"))
				.setVisibility(View.VISIBLE);
			}
		}
	}
}
