/*
 * Single-choice list dialog: each entry of a string array is shown as a row with a radio button,
 * checked on the current selection. Tapping a row stores it as the selection, redraws, tells the
 * OnListItemClickListener and closes the dialog. The window height is fixed to 300 dp when there
 * are more than seven rows, and otherwise wraps its content.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class ListDialog extends BaseDialog {

    private ListView mContentList;
    private String[] mData;
    /**
     * Index of the row whose radio button is checked. setData keeps a negative selection as given,
     * and then no row is checked.
     */
    private int mCurrSelected = 0;
    private BaseAdapter mAdapter;
    /**
     * More rows than this switch the window to the MAX_HEIGHT_DP height, converted to pixels with
     * the display density; at density 2.0 that is 600 px.
     */
    private static final int MAX_ITEM_ROW = 7;
    private static final int MAX_HEIGHT_DP = 300;

    public interface OnListItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position);
    }

    private OnListItemClickListener mListener;

    public ListDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentList = (ListView) mInflater.inflate(
                Res.layout(getContext(), "ebpay_layout_list_dialog"), null);
        addContentView(mContentList);
        // Ensures the adapter sees an array even if setData was never called.
        if (mData == null) {
            mData = new String[0];
        }
        hideButtons();
        
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /* (non-Javadoc)
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                mCurrSelected = position;
                // Redraws so the radio button moves to the tapped row before the dialog closes.
                mAdapter.notifyDataSetChanged();
                if (null != mListener) {
                    mListener.onItemClick(parent, view, position);
                }
                // Any Throwable from dismiss is logged rather than thrown, so the tap handler
                // never fails after the listener has run.
                try {
                    dismiss();
                } catch (Throwable e) {
                    LogUtil.e("Pay","dialog Exception", e);
                }
            }
        });
        //默认自定义内容
        setListAdapter(new ItemAdapter());
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * May be called before or after onCreate: the window attributes exist either way, and the
     * adapter is refreshed only once it exists. A selection at or past the end resets to 0, so
     * with 3 rows, selection 5 becomes 0. data must be non-null.
     */
    public void setData(String[] data, int selection) {
        mData = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(mData.length > MAX_ITEM_ROW){
            lp.height = (int)(MAX_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        
        getWindow().setAttributes(lp);
        mCurrSelected = selection < data.length ? selection : 0; 
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs onCreate to have run, because it sets the adapter on the inflated list. A null
     * adapter, or one with seven or fewer items, wraps the height. The tap handler then refreshes
     * whichever adapter was set last.
     */
    public void setListAdapter(BaseAdapter adapter) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if(adapter != null && adapter.getCount() > MAX_ITEM_ROW){
            lp.height = (int)(MAX_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        
        getWindow().setAttributes(lp);
        mAdapter = adapter;
        mContentList.setAdapter(adapter);
    }

    class ItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ItemAdapter() {
            mInflater = LayoutInflater.from(getContext());
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // Reads mData each time, so setData followed by notifyDataSetChanged is enough to show
            // new rows.
            return mData == null ? 0 : mData.length;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public String getItem(int position) {
            return mData[position];
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mInflater.inflate(Res.layout(getContext(), "ebpay_layout_list_dialog_item"), null);
                // The tag is set only when a row is inflated, so a recycled row keeps the tag of
                // its first item. Text and radio state are rebound on every call.
                convertView.setTag(getItem(position));
            }
            TextView textview = (TextView) convertView
                    .findViewById(Res.id(getContext(), "item_show_text"));
            textview.setText(getItem(position));
            RadioButton rb = (RadioButton)convertView.findViewById(Res.id(getContext(), "item_show_radio"));
            rb.setChecked(position == mCurrSelected);
            return convertView;
        }
    }
}
