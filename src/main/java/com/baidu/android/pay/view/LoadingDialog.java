/*
 * Modal progress dialog with one message line, which cannot be closed by the back key or by
 * touching outside it.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class LoadingDialog extends Dialog {
    
    private TextView mContentView;
    private String mContent;

    public LoadingDialog(Context context) {
        super(context,Res.style(context, "ebpay_prompt_dialog"));
        LogUtil.d("dialog. LoadingDialog.");
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public LoadingDialog(Context context, String msg) {
        super(context,Res.style(context, "ebpay_prompt_dialog"));
        // Held until onCreate, which shows it only if it is non-empty; otherwise the layout's own
        // text stays.
        mContent = msg;
        LogUtil.d("dialog. LoadingDialog.");
    }
    
    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("dialog. onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_loading_dialog"));
        mContentView = ((TextView)findViewById(Res.id(getContext(), "dialog_msg")));
        if(!TextUtils.isEmpty(mContent))
            mContentView.setText(mContent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    
    /**
     * Before onCreate the text view does not exist and the call is ignored. A message meant for
     * the first show must therefore go through the String constructor. which is a string resource
     * id.
     */
    public void setMessage(int which){
        if(mContentView == null)
            return;
        mContentView.setText(which);
    }
    
    public void setMessage(String msg){
        if(mContentView == null)
            return;
        mContentView.setText(msg);
    }
}
