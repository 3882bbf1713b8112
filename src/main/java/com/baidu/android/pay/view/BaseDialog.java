/*
 * Provides a prompt dialog with a title, a swappable content area and up to two buttons, all built
 * from a fixed layout in onCreate. Callers create the dialog, then, once it has been created (for
 * example after it is shown), fill the content area and relabel or rewire the buttons. Both
 * buttons start out simply dismissing the dialog. The content area holds one child at a time, and
 * hiding either button also hides the divider line between them.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class BaseDialog extends Dialog {
    
    private TextView mTitleView;
    private LinearLayout mContentView;
    
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private View mBtnLineView;
    
    protected LayoutInflater mInflater;

    protected LinearLayout.LayoutParams mSubParams;
    
    /**
     * Shared fallback for both buttons: it dismisses the dialog and logs anything dismiss throws
     * instead of letting it propagate. Every button setter below reinstalls this listener when
     * handed a null one.
     */
    private View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dismiss();
            } catch (Throwable e) {
                LogUtil.e("Pay", "dialog Exception", e);
            }
        }
    };
    
    /**
     * Uses the ebpay_prompt_dialog style; the second constructor lets a subclass choose its own
     * theme.
     */
    public BaseDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
    }
    
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("dialog. onCreate. savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        
        // Every view field is looked up here, so each stays null until the dialog has been
        // created. Before then the setters silently do nothing, while addContentView and hideTitle
        // need these fields to be set.
        setContentView(Res.layout(getContext(), "ebpay_layout_dialog_base"));
        
        mTitleView = (TextView) findViewById(Res.id(getContext(), "dialog_title"));
        
        mPositiveBtn = (Button) findViewById(Res.id(getContext(), "positive_btn"));
        mNegativeBtn = (Button) findViewById(Res.id(getContext(), "negative_btn"));
        mBtnLineView = findViewById(Res.id(getContext(), "btn_line"));
        
        mPositiveBtn.setOnClickListener(mDefaultListener);
        mNegativeBtn.setOnClickListener(mDefaultListener);
        
        mContentView = (LinearLayout) findViewById(Res.id(getContext(), "dialog_content_layout"));
        
        // Default layout for content children: full width, own height, centered. The
        // addContentView overloads that take no params use it.
        mSubParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mSubParams.gravity = Gravity.CENTER;
        
        mInflater = LayoutInflater.from(getContext());
        
        // Tapping outside the dialog or pressing back cancels it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }
    
    /**
     * Each overload clears the content area first, so it always shows only the last view added.
     */
    public void addContentView(View view) {
        mContentView.removeAllViews();
        mContentView.addView(view, mSubParams);
    }
    
    public void addContentView(View view, LinearLayout.LayoutParams params) {
        mContentView.removeAllViews();
        mContentView.addView(view, params);
    }
    
    /**
     * The view is inflated without a parent, so the layout root's own layout attributes are
     * dropped and mSubParams applies instead.
     */
    public void addContentView(int layoutId) {
        mContentView.removeAllViews();
        mContentView.addView(mInflater.inflate(layoutId, null), mSubParams);
    }
    
    public void addContentView(int layoutId, LinearLayout.LayoutParams params) {
        mContentView.removeAllViews();
        mContentView.addView(mInflater.inflate(layoutId, null), params);
    }
 
    /**
     * 
     * @param textId string id
     */
    public void setTitleText(int textId) {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(textId);
    }
    
    public void setTitleText(String text) {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(text);
    }
    
    /**
     * Passing null restores the default dismiss behavior rather than leaving the button without a
     * listener.
     */
    public void setPositiveBtn(View.OnClickListener ls) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }
    
    public void setPositiveBtn(int textId, View.OnClickListener ls) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setText(textId);
            mPositiveBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }
    
    public void setPositiveBtn(String text, View.OnClickListener ls) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setText(text);
            mPositiveBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }

    public void setNegativeBtn(View.OnClickListener ls) {
        if (mNegativeBtn != null) {
            mNegativeBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }
    
    public void setNegativeBtn(int textId, View.OnClickListener ls) {
        if (mNegativeBtn != null) {
            mNegativeBtn.setText(textId);
            mNegativeBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }
    
    public void setNegativeBtn(String text, View.OnClickListener ls) {
        if (mNegativeBtn != null) {
            mNegativeBtn.setText(text);
            mNegativeBtn.setOnClickListener(ls == null ? mDefaultListener : ls);
        }
    }
    
    /**
     * Also hides the divider, because with one button left there is nothing to separate.
     */
    public void hideNegativeButton() {
        if (mNegativeBtn != null) {
            mNegativeBtn.setVisibility(View.GONE);
        }
        if (mBtnLineView != null) {
            mBtnLineView.setVisibility(View.GONE);
        }
    }
    
    public void hidePositiveButton() {
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.GONE);
        }
        if (mBtnLineView != null) {
            mBtnLineView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides the whole button row container, which is looked up by id on each call instead of being
     * cached.
     */
    public void hideButtons() {
        findViewById(Res.id(getContext(), "dialog_btns")).setVisibility(View.GONE);
    }
    
    public void hideTitle() {
        mTitleView.setVisibility(View.GONE);
    }
    
    public void hideTitleLine() {
    }
}
