/*
 * Shows the user's bound bank cards in a list and lets them unbind one. The constructor inflates
 * the layout, wires the views, shows a loading dialog and calls loadCards. A non-null cashdesk
 * result, or the later listener callback, is posted to CardListHandler, which copies the cards
 * into the shared list and adapter or shows the empty or retry view. Tapping a row's unbind button
 * records selectedCard and opens a confirmation dialog. Confirming shows a progress dialog and
 * sends an UnbindingCardReq whose reply reaches unbindHandler, which removes selectedCard and
 * refreshes the list, or shows a failure toast.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.network.UnbindingCardReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.util.PayUtil.PayInfoChangedListener;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.RemoteImageView;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡界面
 */


public class BankCardManagerView extends RelativeLayout {
    private TitleViewBar  titleBar;
    private PayTypeTab  tabPage;
    private View            emptyView;
    private TextView        noCardText;
    private ListView        cardList;
    /**
     * Shared list: CardListHandler fills it in place and unbindHandler removes from it; the
     * adapter holds its own copy, refreshed through setCards.
     */
    private List<BondCard> cards;
    private BankCardAdapter adapter;
    private Handler         handler;
    /**
     * Set by startLoading and set to null once dismissed, so later dismiss paths skip a dialog
     * already closed.
     */
    private IPayLoadingDialog loadingDialog;
    /**
     * Recorded when an unbind button is tapped, before confirmation, so unbindHandler knows which
     * card to drop on success.
     */
    private BondCard        selectedCard;
    private Content         cashdeskContent;
    
    /**
     * 解绑卡
     */
    @SuppressLint("HandlerLeak")
    private Handler unbindHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            // A reply with what 3 counts as a successful unbind; any other value only shows the
            // failure toast.
            if (msg.what == 3) {
                // The card is removed by object identity or equals from the shared list, so it
                // must be the same BondCard instance the adapter row was built from.
                if (cards != null && cards.size() > 0) {
                    cards.remove(selectedCard);
                    PayUtil.getInstance().checkNetwork(tabPage.activity, PayUtil.getInstance().getKey(0),
                        PayConfigHelper.getInstance(tabPage.activity).getEbPayConfig().partnerId, 0, 
                        true);
                    // Checked again after removal: removing the last card, for example size 1 to
                    // 0, switches to the empty view with the non-clickable "no card" text.
                    if (cards != null && cards.size() > 0) {
                        emptyView.setVisibility(GONE);
                        cardList.setVisibility(VISIBLE);
                        adapter.setCards(cards);
                    }else {
                        noCardText.setText(Res.string(tabPage.activity, "aipay_no_card"));
                        noCardText.setClickable(false);
                        emptyView.setVisibility(VISIBLE);
                        cardList.setVisibility(GONE);
                    }
                }else {
                    noCardText.setText(Res.string(tabPage.activity, "aipay_no_card"));
                    noCardText.setClickable(false);
                    emptyView.setVisibility(VISIBLE);
                    cardList.setVisibility(GONE);
                }
            }else {
                Toast.makeText(tabPage.activity, Res.getString(tabPage.activity, "ebpay_binding_fail"), 
                    Toast.LENGTH_LONG).show();
            }
            // progressDialog is created by the confirm button in confirmUnbind; any Throwable from
            // dismissing it is ignored.
            try {
                progressDialog.dismiss();
            }catch (Throwable e) {
                //不处理
            }
        }
    };
    
    /**
     * Messages are handled on the looper given to the constructor; what 1 means loading failed and
     * what 2 carries the cashdesk Content.
     */
    private class CardListHandler extends Handler {
        public CardListHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Every message first closes the loading dialog, so neither success nor failure leaves
            // it on screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                }catch (Throwable e) {
                }
                loadingDialog = null;
            }
            switch (msg.what) {
            // On failure, both the empty view and its text become retry targets that call
            // loadCards again, without showing the loading dialog again.
            case 1:
                cardList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                noCardText.setText(Res.string(tabPage.activity, "aipay_re_get"));
                noCardText.setClickable(true);
                
                OnClickListener retryListener = new OnClickListener() {
                    public void onClick(View v) {
                        loadCards();
                    }
                };
                emptyView.setOnClickListener(retryListener);
                noCardText.setOnClickListener(retryListener);
                break;
            case 2:
            	Content content = null;
                // Any obj that is not a Content is treated like an empty result.
                if (msg.obj != null && msg.obj instanceof Content) {
                    content = (Content) msg.obj;
                }
                // Cards are shown only when every link down to bind_card_arr is non-null and the
                // array has at least one entry; otherwise the empty view is shown.
                if (content != null && content.pay != null && content.pay.easypay != null
                    && content.pay.easypay.bind_card_arr != null
                    && content.pay.easypay.bind_card_arr.length > 0) {
                    // The existing list is cleared and reused rather than replaced, so every
                    // holder of this reference sees the new cards.
                    if (cards == null) {
                        cards = new ArrayList<BondCard>();
                    }else {
                        cards.clear();
                    }

                    for (BondCard bc : content.pay.easypay.bind_card_arr) {
                        cards.add(bc);
                    }

                    cardList.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    // setCards copies the cards into the adapter's own list and notifies the
                    // ListView.
                    adapter.setCards(cards);
                }else {
                    cardList.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    noCardText.setText(Res.string(tabPage.activity, "aipay_no_card"));
                    noCardText.setClickable(false);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Does not inflate the layout or start loading, so every view field stays null.
     */
    public  BankCardManagerView(Context context) {
        super(context);
    }

    /**
     * Order matters: inflation must precede initViews so findViewById finds the children, and
     * tabPage and handler must be set before startLoading, because loadCards reads this.tabPage
     * and may send a message at once.
     */
    public BankCardManagerView(Context context, final PayTypeTab tabPage) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(Res.layout(context, "bankcard_manager_layout"), this);
        this.tabPage = tabPage;
        // The constructing thread's looper is used, so card list messages are handled on that same
        // thread.
        Looper looper = Looper.myLooper();
        this.handler = new CardListHandler(looper);
        initViews(tabPage);
        startLoading(tabPage);
    }
    
    /**
     * The list starts hidden and disabled, and the adapter starts with a null list, so getCount
     * returns 0 until CardListHandler supplies cards.
     */
    private void initViews(final PayTypeTab tabPage) {
        findViewById(Res.id(getContext(), "img_title")).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(Res.id(getContext(), "text_title"));
        tv.setText(Res.getString(getContext(), "more_page_tab_2"));
        tv.setVisibility(View.VISIBLE);

        emptyView = findViewById(Res.id(getContext(), "empty_view"));
        noCardText = (TextView) emptyView.findViewById(Res.id(getContext(), "no_banks_text"));
        noCardText.setText(Res.string(getContext(), "aipay_no_card"));
        cardList = (ListView) findViewById(Res.id(getContext(), "bc_list"));
        cardList.setVisibility(View.GONE);
        adapter = new BankCardAdapter(tabPage.activity, null);
        cardList.setAdapter(adapter);
        cardList.setEnabled(false);
        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));
        titleBar.setTabController(tabPage);
	}
   
     /**
      * The dialog is cancelable, and a failure while showing it is ignored so loading still
      * starts.
      */
     private void startLoading(PayTypeTab tabPage) {
		loadingDialog = new IPayLoadingDialog(tabPage.activity);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(tabPage.activity.getString(Res.string(tabPage.activity, "aipay_dialog_loading")));
		try {
		    loadingDialog.show();
		} catch (Throwable e) {}
		// 加载用户绑定的卡信息
		loadCards();
	}
    
    /**
     * getCashdesk receives payInfoListener; when it also returns non-null content, that content is
     * posted right away as what 2, and otherwise the view waits for the listener.
     */
    private void loadCards() {
        cashdeskContent = PayUtil.getInstance().getCashdesk(tabPage.activity, 1,
        		MyApplication.getInstance().mAccessToken, PayConfigHelper.getInstance(tabPage.activity)
                .getEbPayConfig().partnerId,
            0, payInfoListener, true);
        if (cashdeskContent != null) {
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 2;
            message.obj = cashdeskContent;
            // Dropping any pending what 2 message first means only the newest content is handled.
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            handler.sendMessage(message);
        }
    }
    
    /**
     * Both callbacks close the loading dialog and post to handler: success as what 2 with newInfo,
     * failure as what 1 with no payload.
     */
    private PayInfoChangedListener payInfoListener = new PayInfoChangedListener() {
        public void onChangeSucceed(int from, Content newInfo) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                }catch (Throwable e) {
                }
                loadingDialog = null;
            }
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = 2;
            message.obj = newInfo;
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            handler.sendMessage(message);

        }
        
        public void onChangeFailed(int from, int cKey, String errMessage) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                }catch (Throwable e) {
                }
                loadingDialog = null;
            }
            Message message = Message.obtain();
            message.what = 1;
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendMessage(message);
        }
    };
    
    /**
     * Keeps its own list, separate from the view's cards, so changes to the outer list appear only
     * after the next setCards call.
     */
    class BankCardAdapter extends BaseAdapter {
        private Context         context;
        private List<BondCard> cards;
        
        public BankCardAdapter(Context context, List<BondCard> cards) {
            this.context = context;
            this.cards = cards;
        }
        
        public void setCards(List<BondCard> cards) {
            // With a null argument the list is emptied, but no change notification is sent.
            if (this.cards != null) {
                this.cards.clear();
            }else {
                this.cards = new ArrayList<BondCard>();
            }
            if (cards != null) {
                this.cards.addAll(cards);
                notifyDataSetChanged();
            }
        }
        
        /**
         * Uses the CardViewHolder stored in each row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	CardViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new CardViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(Res.layout(context, "aipay_list_item_bond_card"), null);
                mViewHolder.cardName = (TextView) convertView.findViewById(Res.id(context, "tv_card_name"));
                mViewHolder.cardImage = (RemoteImageView) convertView.findViewById(Res.id(context, "card_img"));
                mViewHolder.unbindButton = (TextView) convertView.findViewById(Res.id(context, "unbind_card"));
                convertView.setTag(mViewHolder);
            } else {
            	mViewHolder = (CardViewHolder)convertView.getTag();
            }
            // For a position outside the list, the row is returned without binding any card data.
            if (cards == null || cards.size() <= position) {
                return convertView;
            }
            final BondCard card = cards.get(position);
            String cardType = "";
            // card_type 1 is labelled credit; every other value is labelled debit.
            if (card.card_type == 1) {
                cardType = Res.getString(BankCardManagerView.this.getContext(),
                    "ebpay_pay_mode_credit");
            }else {
                cardType = Res.getString(BankCardManagerView.this.getContext(),
                    "ebpay_pay_mode_debit");
            }
            // Label is bank name, tab, type, tab, then "****" plus the last four characters of
            // account_no, e.g. "6222001234" gives "****1234".
            mViewHolder.cardName.setText(card.bank_name + "\t" + cardType + "\t****" + card.account_no
                    .substring(card.account_no.length() - 4));
            mViewHolder.cardImage.setImageURL(card.bank_url);
            mViewHolder.unbindButton.setText(Res.string(context, "aipay_unbind_card"));
            mViewHolder.unbindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!ToolUtils.isNetworkAvailable(context)) {
                        Toast.makeText(BankCardManagerView.this.getContext(),
                            Res.getString(BankCardManagerView.this.getContext(),
                                "ebpay_no_network"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button is disabled for 200 ms to absorb repeated taps; the re-enable
                    // runs through unbindHandler's looper.
                    mViewHolder.unbindButton.setClickable(false);
                    unbindHandler.postDelayed(new Runnable() {
                        public void run() {
                            if(null != mViewHolder.unbindButton) { 
                                mViewHolder.unbindButton.setClickable(true);
                            }
                        }
                        
                    }, 200);
                    // Must be set before confirmUnbind, because unbindHandler removes this card
                    // once the server reply arrives.
                    selectedCard = card;
                    confirmUnbind(card.account_no);
                }
            });

            return convertView;
        }
        
        @Override
        public int getCount() {
            // Returns 0 until the first setCards call.
            if (cards != null) {
                return cards.size();
            }else {
                return 0;
            }
        }
        
        @Override
        public Object getItem(int pos) {
            if (cards != null) {
                return cards.get(pos);
            }else {
                return null;
            }
        }
        
        @Override
        public long getItemId(int pos) {
            // Row ids are simply positions.
            return pos;
        }
    }

    /**
     * The dialog is shown first and then configured; since it is not cancelable, only its buttons
     * close it, and Cancel passes no listener.
     */
    private void confirmUnbind(final String cardNo) {
    	final PromptDialog dialog = new PromptDialog(tabPage.activity);
    	try {
    		dialog.show();
		} catch (Throwable e) {
		}
        dialog.setCancelable(false);

        dialog.setMessage(Res.getString(tabPage.activity, "ebpay_unlock_bounding"));
       
        dialog.setNegativeBtn(Res.getString(tabPage.activity, "ebpay_cancel"), null);
        dialog.setPositiveBtn(Res.getString(tabPage.activity, "ebpay_confirm"), new OnClickListener() {
            public void onClick(View v) {
                // The progress dialog created here is dismissed in unbindHandler when the unbind
                // reply arrives.
                progressDialog = new LoadingDialog(tabPage.activity, Res
                    .getString(tabPage.activity, "ebpay_unbinding"));
                try {
                    progressDialog.show();
                }catch (Throwable e) {
                }
                UnbindingCardReq req = new UnbindingCardReq(tabPage.activity);
                // unbindHandler receives the result, so the list is updated only after the server
                // answers.
                req.unbinding(unbindHandler, cardNo);
                try {
                    dialog.dismiss();
                }catch (Throwable e) {
                }
            }
        });
    };
    
    /**
     * Written by the confirm button and read by unbindHandler; it stays null until the first
     * confirmed unbind.
     */
    private LoadingDialog progressDialog = null;
    
    /**
     * Caches one row's child views in the row's tag.
     */
    class CardViewHolder {
    	TextView cardName;
    	RemoteImageView cardImage;
    	TextView unbindButton;
    }
}
