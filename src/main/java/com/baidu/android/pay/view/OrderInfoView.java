/*
 * Order summary panel showing goods, seller, order number and price, inflated from a portrait or
 * landscape layout chosen by screen orientation. Tapping the arrow icon toggles the seller and
 * order-number rows between shown and hidden with animations, reading the current state from those
 * rows' visibility. OrderUtil divides integer price strings by 100 and builds the styled price
 * text. setScreenOrientation swaps the inflated layout and sets the order fields again, since the
 * new views start empty.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;

public class OrderInfoView extends LinearLayout implements View.OnClickListener {

    public OrderInfoView(Context context){
        super(context);
        init();
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called by both constructors. It reads the orientation only once, so later rotations need
     * setScreenOrientation.
     */
    public void init() {

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(params);

        int orietation = getContext().getResources().getConfiguration().orientation;

        addView(flatView(orietation));
    }

    private View flatView(int orientation) {

        View view = null;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            view = LayoutInflater.from(getContext()).inflate(
                    Res.layout(getContext(), "ebpay_view_order_info_v"), null);

        } else {

            view = LayoutInflater.from(getContext()).inflate(
                    Res.layout(getContext(), "ebpay_view_order_info_h"), null);

            // Only the landscape layout has this row container. The field keeps its last value
            // when a portrait layout is inflated later.
            mRowContentLayout = (LinearLayout) view.findViewById(Res.id(getContext(),
                    "v_row_content"));
        }

        // Both layouts must contain arrow_icon, otherwise this line throws a NullPointerException.
        view.findViewById(Res.id(getContext(), "arrow_icon")).setOnClickListener(this);

        return view;
    }

    /**
     * Takes the goods name and order number from the first transaction, so trans needs at least
     * one entry. The total is converted by transformationPrice, so "1999" shows as 19.99.
     */
    public void setOrderAttribute(
            DirectPayContent mPayContent, String mTotalAmount) {
        
        ((TextView) findViewById(Res.id(getContext(), "goods")))
        .setText(mPayContent.more.trans[0].goods_name);
        
        ((TextView) findViewById(Res.id(getContext(), "company")))
        .setText(mPayContent.more.seller.seller_display_name);
        
        ((TextView) findViewById(Res.id(getContext(), "order")))
        .setText(mPayContent.more.trans[0].order_no);
        
        ((TextView) findViewById(Res.id(getContext(), "price")))
        .setText(OrderUtil.getOrderPriceSpannable(getContext(),
                OrderUtil.transformationPrice(mTotalAmount)));
    }
    
    public void setOrderAttribute(
            String goodsName, String company, String order, String mTotalAmount) {
        
        ((TextView) findViewById(Res.id(getContext(), "goods"))).setText(goodsName);
        
        ((TextView) findViewById(Res.id(getContext(), "company"))).setText(company);
        
        ((TextView) findViewById(Res.id(getContext(), "order"))).setText(order);
        
        ((TextView) findViewById(Res.id(getContext(), "price")))
        .setText(OrderUtil.getOrderPriceSpannable(getContext(),
                OrderUtil.transformationPrice(mTotalAmount)));
    }

    public void onClick(View view) {
        // The state comes from the views themselves, so after a rebuild the freshly inflated rows
        // decide which way a tap goes.
        if (isOrderExpanded()) {
            collapseOrderInfo();
        } else {
            expandOrderInfo();
        }
    }

    /**
     * removeAllViews discards the filled-in views, so the data is set again on the new ones.
     */
    public void setScreenOrientation(int orientation, DirectPayContent mPayContent, String mTotalAmount) {
        removeAllViews();
        addView(flatView(orientation));
        setOrderAttribute(mPayContent, mTotalAmount);
    }
    
    public void setScreenOrientation(int orientation, String goodsName, String company, String order, String mTotalAmount) {
        removeAllViews();
        addView(flatView(orientation));
        setOrderAttribute(goodsName, company, order, mTotalAmount);
    }

    private boolean isOrderExpanded() {
        // Counts as expanded only when both rows are VISIBLE; if just one is visible, the panel
        // counts as collapsed and a tap expands it.
        return findViewById(Res.id(getContext(), "company_name_row")).getVisibility() == View.VISIBLE
                && findViewById(Res.id(getContext(), "order_no_row")).getVisibility() == View.VISIBLE;
    }

    public void expandOrderInfo() {

        if (mRowContentLayout != null) {
            // In landscape the row container turns vertical before the rows appear, which stacks
            // them.
            mRowContentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        Animation anim = Res.getAnimation(getContext(), "ebpay_order_info_expand_anim");

        // Clearing first restarts either row cleanly if a previous animation is still running.
        // Both rows share one Animation, so they move together.
        findViewById(Res.id(getContext(), "company_name_row")).clearAnimation();
        findViewById(Res.id(getContext(), "order_no_row")).clearAnimation();

        findViewById(Res.id(getContext(), "company_name_row")).startAnimation(anim);
        findViewById(Res.id(getContext(), "order_no_row")).startAnimation(anim);

        // The rows become visible at once and animate in. The collapse path hides them only after
        // a delay.
        findViewById(Res.id(getContext(), "company_name_row")).setVisibility(View.VISIBLE);
        findViewById(Res.id(getContext(), "company")).requestFocus();
        findViewById(Res.id(getContext(), "order_no_row")).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(Res.id(getContext(), "arrow_icon")))
        .setImageResource(Res.drawable(getContext(), "ebpay_arrow_collapse_order"));

    }

    public void collapseOrderInfo() {
        Animation anim = Res.getAnimation(getContext(), "ebpay_order_info_collapse_anim");
        findViewById(Res.id(getContext(), "company_name_row")).clearAnimation();
        findViewById(Res.id(getContext(), "order_no_row")).clearAnimation();

        findViewById(Res.id(getContext(), "company_name_row")).startAnimation(anim);
        findViewById(Res.id(getContext(), "order_no_row")).startAnimation(anim);
        
        // Hiding waits TIME_DELAY (200 ms) so the collapse animation can play on visible rows.
        // Until then, isOrderExpanded still reports the panel as expanded.
        postDelayed(new Runnable() {

            public void run() {
                findViewById(Res.id(getContext(), "company_name_row")).setVisibility(View.GONE);
                findViewById(Res.id(getContext(), "order_no_row")).setVisibility(View.GONE);
                
                ((ImageView) findViewById(Res.id(getContext(), "arrow_icon")))
                .setImageResource(Res.drawable(getContext(), "ebpay_arrow_expand_order"));
                
                if (mRowContentLayout != null) {
                    mRowContentLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        }, TIME_DELAY);

        
    }
    
    /**
     * Unlike setOrderAttribute, this shows the price as given, without dividing by 100.
     */
    public void setOrderPrice(final String price) {
        
        ((TextView) findViewById(Res.id(getContext(), "price")))
        .setText(OrderUtil.getOrderPriceSpannable(getContext(),
                price));
    }
    
    private LinearLayout mRowContentLayout;

    private static final int TIME_DELAY = 200;// 毫秒

    public static final class OrderUtil {

        private static final int DELTA = 100;

        /**
         * Null or empty input becomes 0, giving "0.00"; "5" gives "0.05" and "12345" gives
         * "123.45". Rounding half-even to two places only changes inputs that already carry
         * decimals, e.g. "1.5" becomes 0.015, then "0.02". Non-numeric text makes BigDecimal throw
         * NumberFormatException.
         */
        public static String transformationPrice(String price) {

            String tmpPrice = TextUtils.isEmpty(price) ? "0" : price;

            return new BigDecimal(tmpPrice).divide(
                    new BigDecimal(DELTA)).setScale(
                            2, BigDecimal.ROUND_HALF_EVEN).toString();

        }

        /**
         * The price is substituted into the string resource with String.format. The price style
         * then covers the text from the first character up to, but not including, the last one.
         */
        private static SpannableString getOrderPriceSpannable(Context context, String price) {

            SpannableString tmpPrice =
                new SpannableString(String.format(
                        context.getString(Res.string(context, "ebpay_mode_surplus_assis")), price));

            tmpPrice.setSpan(new TextAppearanceSpan(context, Res.style(context,
                    "ebpay_order_price_style")), 0, tmpPrice.length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            return tmpPrice;
        }

    }

}
