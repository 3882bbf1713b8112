package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.PromptDialog;

/**
 * Two-button box on the wallet's PromptDialog: button 1 is the negative one, button 2 the positive
 * one. Callers set text and listeners before or after show(), so each setting is kept and applied
 * once the views exist.
 */
public class ConfirmDialog extends PromptDialog {
    /**
     * False until onCreate. Before that the views do not exist, so apply only records settings.
     */
    private boolean mCreated;
    private String mText;
    private View.OnClickListener mBtn1Listener;
    private View.OnClickListener mBtn2Listener;
    private boolean mBtn1Hidden;
    private int mBt2Bg;
    private Integer mBt2TextColor;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreated = true;
        apply();
    }

    /**
     * Reapplies every kept setting each time, so the order of setter calls before or after show()
     * does not matter.
     */
    private void apply() {
        if (!mCreated) {
            return;
        }
        if (mText != null) {
            setMessage(mText);
        }
        setNegativeBtn(mBtn1Listener);
        setPositiveBtn(mBtn2Listener);
        if (mBtn1Hidden) {
            hideNegativeButton();
        }
        // The positive button is found by the "positive_btn" id. A zero background keeps the
        // button's own.
        Button btn2 = (Button) findViewById(Res.id(getContext(), "positive_btn"));
        if (mBt2Bg != 0) {
            btn2.setBackgroundResource(mBt2Bg);
        }
        // Integer, not int, so "no colour set" is told apart from colour 0.
        if (mBt2TextColor != null) {
            btn2.setTextColor(mBt2TextColor);
        }
    }

    public void setText(String text) {
        mText = text;
        apply();
    }

    public void setBtn1OnClickListener(View.OnClickListener listener) {
        mBtn1Listener = listener;
        apply();
    }

    public void setBtn2OnClickListener(View.OnClickListener listener) {
        mBtn2Listener = listener;
        apply();
    }

    public void hideBtn1() {
        mBtn1Hidden = true;
        apply();
    }

    public void setBt2Bg(int drawableId) {
        mBt2Bg = drawableId;
        apply();
    }

    public void setBt2TextColor(int color) {
        mBt2TextColor = color;
        apply();
    }
}
