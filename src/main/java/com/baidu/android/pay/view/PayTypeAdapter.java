/*
 * Supplies PayMode entries to a list view, one row per entry; each row shows a name, an icon and a
 * comment formatted from mAssis and mNum. Rows keep a ViewHolder in their tag, so a recycled row
 * skips inflation and view lookups. The setters only store references and trigger no redraw.
 * getCount reports 0 while no list is set.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;
import java.util.List;

public class PayTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<PayMode> mPayTypeList;
    private PayMode mSelectedMode;
    /**
     * Divisor that transformationPrice uses to turn the mNum string of mode-1 entries into a
     * two-decimal amount.
     */
    private static final int DELTA = 100;

    public PayTypeAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void setPayTypeList(List<PayMode> list) {
        this.mPayTypeList = list;
    }

    public void setSelectdPayMode(PayMode payMode) {
        this.mSelectedMode = payMode;
    }

    @SuppressWarnings("unused")
    private boolean isSelectedPayMode(int pos) {
        if (mSelectedMode != null && getItem(pos) != null) {
            return mSelectedMode.mMode == getItem(pos).mMode;
        }
        return false;
    }

    @Override
    public int getCount() {
        return mPayTypeList == null ? 0 : mPayTypeList.size();
    }

    @Override
    public PayMode getItem(int pos) {
        return mPayTypeList == null ? null : mPayTypeList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries the holder that was set when it was inflated, so only new
        // rows pay for inflate and findViewById.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(Res.layout(mContext, "ebpay_list_item_pay_type"), null);
            holder.nameView = (TextView) convertView
                    .findViewById(Res.id(mContext, "tv_pay_type_name"));
            holder.commentView = (TextView) convertView
                    .findViewById(Res.id(mContext, "tv_pay_conment"));
            holder.iconView = (ImageView) convertView.findViewById(Res.id(mContext, "pay_type_img"));
            convertView.setTag(holder);
        }
        PayMode payMod = getItem(pos);
        if (payMod != null) {
            holder.nameView.setText(payMod.mName);
            holder.iconView.setImageResource(payMod.mIconResId);
            // Mode 1 fills the format with mNum as an amount ("250" becomes "2.50"); other modes
            // pass the raw string.
            if (payMod.mMode == 1) {
                holder.commentView.setText(String.format(payMod.mAssis,
                        transformationPrice(payMod.mNum)));
            } else {
                holder.commentView.setText(String.format(payMod.mAssis, payMod.mNum));
            }
        }
    	/* 处理分割线 */
        if (pos == (mPayTypeList.size() - 1)) {
            convertView.findViewById(Res.id(mContext, "v_splite_line")).setVisibility(View.GONE);
        } else {
            convertView.findViewById(Res.id(mContext, "v_splite_line")).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView commentView;
        ImageView iconView;
    }

    protected String transformationPrice(String price) {
        // An empty or null price counts as "0" and gives "0.00". A whole number divided by 100 has
        // at most two decimals, so ROUND_HALF_EVEN only acts on fractional input: "12.345" becomes
        // 0.12345, then "0.12".
        String tmpPrice = TextUtils.isEmpty(price) ? "0" : price;
        BigDecimal bigPrice = new BigDecimal(tmpPrice);
        bigPrice = bigPrice.divide(new BigDecimal(DELTA)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        return bigPrice.toString();
    }

}
