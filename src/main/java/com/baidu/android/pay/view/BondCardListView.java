/*
 * Shows the user's bound bank cards as an overlay list that covers its area and marks one row as
 * selected. Callers pass in the card list, a selected position and an item click listener. Setting
 * the data or the selection stores it and asks the inner adapter to redraw. The adapter reads the
 * outer view's list and selected position directly, so that state lives in one place, and while
 * the overlay is visible it consumes every touch that reaches it.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;

import java.util.List;

public class BondCardListView extends LinearLayout {
    
    private ListView mListView;
    
    private List<CashdeskResponse.BondCard> mBondCards;
    
    private BondCardListAdapter mListAdapter;
    
    /**
     * Row index drawn with the selected background; it defaults to 0, so the first row is
     * highlighted until this is set.
     */
    private int mSelectedPosition;

    public BondCardListView(Context context) {
        super(context);
        init();
    }
    
    public BondCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setBackgroundResource(Res.color(getContext(), "ebpay_black_transparent"));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 直接拦截，防止BondCardListView遮盖区域的view接受点击事件响应
            }
        });
        // Inflates the list layout with this view as parent, so its contents become children of
        // this LinearLayout.
        LayoutInflater.from(getContext()).inflate(
                Res.layout(getContext(), "ebpay_layout_bond_card_list_view"), this);
        mListView = (ListView) findViewById(Res.id(getContext(), "lv_bond_card_list"));
        mListAdapter = new BondCardListAdapter();
        mListView.setAdapter(mListAdapter);
    }
    
    /**
     * 设置列表数据
     * 
     * @param bondCards 银行卡列表
     */
    public void setCardList(List<CashdeskResponse.BondCard> bondCards) {
        // The adapter reads this field on every call, so setting null switches it to its single
        // empty row.
        mBondCards = bondCards;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener ls) {
        if (mListView != null) {
            mListView.setOnItemClickListener(ls);
        }
    }
    
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
    
    class BondCardListAdapter extends BaseAdapter {
        static final int CARD_TAIL_LENGTH = 4;
        
        class ViewHolder {
            RemoteImageView cardImage;
            TextView mCardName;
        }

        @Override
        public int getCount() {
            // With no list set, the adapter still reports one row; getCard then returns null, so
            // that row shows no card data but can still get the selected background.
            return mBondCards == null ? 1 : mBondCards.size();
        }
        
        public CashdeskResponse.BondCard getCard(int position) {
            return mBondCards == null ? null : mBondCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item click listeners receive 0 as the id and must go by
            // position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh
            // row is inflated and its image and name views are looked up.
            if (convertView != null && convertView.getTag() != null) {
                mHolder = (ViewHolder) convertView.getTag();
            } else {
                LayoutInflater mInflater = LayoutInflater.from(BondCardListView.this.getContext());
                convertView = mInflater.inflate(
                        Res.layout(BondCardListView.this.getContext(), "ebpay_list_item_bond_card"), null);
                mHolder = new ViewHolder();
                mHolder.cardImage = (RemoteImageView)
                        convertView.findViewById(Res.id(getContext(), "card_img"));
                mHolder.mCardName = (TextView)
                        convertView.findViewById(Res.id(getContext(), "tv_card_name"));
            }
            // 设置数据
            CashdeskResponse.BondCard item = getCard(position);
            if (item != null) {
            	// card_type 1 selects the credit label; any other value selects the debit label.
            	String cardType = item.card_type == 1 ? 
            			Res.getString(getContext(),"ebpay_pay_mode_credit"):
            			Res.getString(getContext(),"ebpay_pay_mode_debit");
            			
                mHolder.cardImage.setImageURL(item.bank_url);
                // Row text is the bank name, the card type and a masked tail, separated by tabs;
                // an account_no ending in 6789 shows ****6789. The substring needs account_no to
                // have at least CARD_TAIL_LENGTH characters.
                mHolder.mCardName.setText(item.bank_name + "\t" + 
                		cardType + "\t****" + 
                		item.account_no.substring(item.account_no.length() - CARD_TAIL_LENGTH));
            }
            // The background is set on every call, not only for the selected row, so a recycled
            // row never keeps a stale highlight.
            if (position == mSelectedPosition) {
                convertView.setBackgroundResource(Res.drawable(getContext(), "ebpay_bg_item_selected"));
            } else {
                convertView.setBackgroundResource(Res.drawable(getContext(), "ebpay_bg_item_area"));
            }
            return convertView;
        }

		@Override
		public Object getItem(int position) {
			return getCard(position);
		}
    }

}
