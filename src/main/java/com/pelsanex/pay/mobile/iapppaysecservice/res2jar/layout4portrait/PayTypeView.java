/*
 * Builds a grid of payment-type tiles from a list of PaytypeSchema, three per row, or five when
 * AppConfig.DEBUG_MODE is set. setPayTypeList lays out the rows with divider lines between them
 * and records each tile in itemViews. setOnItemClickListener wires clicks on the recorded tiles,
 * so it must run after the list is set. Tiles for pay accounts 7 and 23 also expose their balance
 * text views, which setVirtualBalanceTip and setYuanBalance fill; those calls do nothing until
 * such a tile exists.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTypeView extends LinearLayout {

	private static final int PORTRAIT_COLUMN_COUNT = 3;
	private static final int LANDSCAPE_COLUMN_COUNT = 5;
	private int column = PORTRAIT_COLUMN_COUNT;
	
	private  static final int TENCENT_PAY_TYPE = 9;
	private  static final int GAME_PAY_TYPE = 8;
	
	
	/**
	 * Holds every tile created, blank padding tiles included, in creation order; the click index
	 * passed to listeners is the position in this list.
	 */
	private List<View> itemViews; // 展示的view
	/**
	 * A pay account with no entry keeps whatever icon the item layout defines.
	 */
	private Map<Integer, Integer> drawableByPayAccount; // paytype对应的图标
	private TextView virtualBalanceView; // 虚拟币的提示信息
	private TextView yuanBalanceView; // 人民币的提示信息
	
	public interface OnPayTypeClickListener {
		void onItemClick(View view, int position, PaytypeSchema payType);
	}
	
	public PayTypeView(Context context) {
		super(context);
		init();
	}


	public PayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		itemViews = new ArrayList<View>();
		drawableByPayAccount = new HashMap<Integer, Integer>();
		// 初始化每个paytype对应的图标
		drawableByPayAccount.put(TENCENT_PAY_TYPE, Res.drawable(getContext(),"tencent_cft_nor"));
		drawableByPayAccount.put(1, Res.drawable(getContext(), "aipay_zfb_nor"));
		drawableByPayAccount.put(2, Res.drawable(getContext(), "aipay_phone_nor"));
		drawableByPayAccount.put(7, Res.drawable(getContext(), "aipay_v_nor"));
		drawableByPayAccount.put(GAME_PAY_TYPE, Res.drawable(getContext(), "aipay_game_nor"));
		drawableByPayAccount.put(17, Res.drawable(getContext(), "aipay_debit_nor"));
		drawableByPayAccount.put(18, Res.drawable(getContext(), "aipay_credit_nor"));
		drawableByPayAccount.put(19, Res.drawable(getContext(), "aipay_sms_nor"));
		drawableByPayAccount.put(23, Res.drawable(getContext(), "aipay_bfb_nor"));
		drawableByPayAccount.put(0, Res.drawable(getContext(),"aipay_more_type_nor"));
		drawableByPayAccount.put(25, Res.drawable(getContext(), "aipay_yl_nor"));
		
		// Vertical, so each row and divider stacks below the one before.
		setOrientation(LinearLayout.VERTICAL);
		
		if(AppConfig.DEBUG_MODE){
			column = LANDSCAPE_COLUMN_COUNT;
		}else{
			column = PORTRAIT_COLUMN_COUNT;
		}
	}

	public void setVirtualBalanceTip(String tip) {
		// The tip fills the aipay_v_balance_tip format string; it only appears if a tile for pay
		// account 7 was built.
		String str = String.format(Res.getString(getContext(),"aipay_v_balance_tip"), tip);
				
		if (virtualBalanceView != null) {
			virtualBalanceView.setText(str);
		}
	}

	public void setYuanBalance(int balance) {
		// The balance is in hundredths: 1250 becomes 12.5 and is passed as a float to the
		// aipay_balance_yuan format string. It is shown only when a pay account 23 tile exists.
		BigDecimal moneyinRmb = new BigDecimal(balance);
		moneyinRmb = moneyinRmb.divide(new BigDecimal(100));
		String str = String.format(Res.getString(getContext(),"aipay_balance_yuan"), moneyinRmb.floatValue());
		if (yuanBalanceView != null) {
			yuanBalanceView.setText(str);
		}
	}

	/**
	 * 按paytypelist创建收银台界面
	 * @param payTypeList
	 */
	public void setPayTypeList(List<PaytypeSchema> payTypeList) {
		// Null or empty input leaves the existing grid untouched.
		if ((payTypeList == null) || (payTypeList.size() == 0)) {
			return;
		}
		this.removeAllViews();
		this.addView(createDividerView());
		
		int rowCount = 0;
		// Ceiling division: 7 types in 3 columns gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, nine
		// cells in all.
		if (payTypeList.size() % column == 0) {
			rowCount = payTypeList.size() / column;
		} else {
			rowCount = payTypeList.size() / column + 1;
		}

		for (int i = 0; i < rowCount; i++) {
			LinearLayout row = createRowLayout();
			addView(row);
			addView(createDividerView());
			int index = 0;
			for (int j = 0; j < column; j++) {
				index = i * column + j;
				PaytypeSchema paytype = null;
				// Cells past the end of the list get a null type and become blank tiles, so every
				// row keeps full width; in the example above the last two cells are blank.
				if (index < payTypeList.size()) {
					paytype = payTypeList.get(index);
				}
				
				View item = null;
				// Tiles after the first in a row get a one-pixel left margin and keep their
				// vertical separator; the first tile in each row hides it.
				if(index % column != 0){
					item = createItemView(paytype,1,0,0,0,false);
				}else{
					item = createItemView(paytype,0,0,0,0,true);
				}
				
				row.addView(item);
				itemViews.add(item);
			}
		}
	}

	/**
	 * Each tile's click reports its index in itemViews and the PaytypeSchema stored as its tag.
	 * Blank tiles carry no tag, so the listener receives null for them.
	 */
	public void setOnItemClickListener(final OnPayTypeClickListener listener) {
		for (int i = 0; i < itemViews.size(); i++) {
			final int index = i;
			final View view = itemViews.get(i);
			final PaytypeSchema payType = (PaytypeSchema) view.getTag();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onItemClick(view, index, payType);
					}
				}
			});
		}
	}
	
	private LinearLayout createRowLayout(){
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 1, 0, 0);
		row.setLayoutParams(params);
		
		return row;
	}
	
	private View createItemView(PaytypeSchema payType,int left,int top,int right,int bottom,boolean showVLine){
        
    	View view = null;
    	int height = 0;
    	if(AppConfig.DEBUG_MODE){
    		// A tile is 90 dp tall with the DEBUG_MODE layout and 110 dp otherwise, converted to
    		// pixels.
    		height = DensityUtil.dip2px(90.0f, getContext());
        	view = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_pay_type_item_h"), null);
		}else{
			height = DensityUtil.dip2px(110.0f, getContext());
	        view = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_pay_type_item_v"), null);
		}
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        params.setMargins(left, top, right, bottom);
        params.weight = 1;
        view.setLayoutParams(params);
        if(showVLine){
        	view.findViewById(Res.id(getContext(), "v_v_line")).setVisibility(View.GONE);
        }
        TextView payTypeName = (TextView) view
                .findViewById(Res.id(getContext(), "tv_pay_type_name"));
        ImageView payTypeIcon = (ImageView) view
                .findViewById(Res.id(getContext(), "img_pay_icon"));
        Button payDiscount = (Button) view
                .findViewById(Res.id(getContext(), "btn_discount"));
        TextView balance = (TextView) view
                .findViewById(Res.id(getContext(), "tv_balance"));
        // Returning false does not consume the touch, so a press on the icon still reaches the
        // tile's click listener.
        payTypeIcon.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 不要拦截点击事件
				return false;
			}
        });
        if (payType != null) {
            // The balance views are kept here so the balance setters can fill them later; a later
            // tile with the same pay account replaces the earlier reference.
            if (payType.getPayAccount() == 7) {
                virtualBalanceView = balance;
            }
            if (payType.getPayAccount() == 23) {
            	 yuanBalanceView = balance;
            }
            // Only discounts from 1 to 99 show a badge: 85 becomes 8.5 after dividing by 10 and
            // fills the aipay_pay_discount format string. Any other value hides the button.
            if (payType.getDiscount() > 0 && payType.getDiscount() < 100) {
            	BigDecimal discount = new BigDecimal(payType.getDiscount());
            	discount = discount.divide(new BigDecimal(10));
            	discount = discount.setScale(1);
                payDiscount.setText(String.format(
                		Res.getString(getContext(), "aipay_pay_discount"),
                		discount.floatValue()));
            } else {
                payDiscount.setVisibility(View.GONE);
            }
            payTypeName.setText(payType.getPayAccountDesc());
            Integer iconRes = drawableByPayAccount.get(payType.getPayAccount());
            if (iconRes != null) {
                payTypeIcon.setBackgroundResource(iconRes);
            }
            view.setTag(payType);
        } else {
            // A padding tile hides all its content and its background, so it only takes up space.
            payTypeName.setVisibility(View.GONE);
            payTypeIcon.setVisibility(View.GONE);
            payDiscount.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
            view.setBackgroundDrawable(null);
        }
        
        return view;
    }
	
	private View createDividerView(){
		View view = new View(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(2.0f, getContext()));
		view.setLayoutParams(params);
		view.setBackgroundResource(Res.drawable(getContext(), "aipay_h_line"));
		
		return view;
	}
	
}
