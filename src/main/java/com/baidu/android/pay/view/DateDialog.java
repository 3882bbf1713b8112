/*
 * Lets the user pick a year and a month on two wheels and reports the choice to a listener when
 * the submit button is pressed. The year list, covering the current year and the next ten, and the
 * month list from resources are built at construction. show(year, month) preselects matching
 * entries and displays the dialog. Wheel changes keep mResultYear and mResultMoth current, and
 * submit strips each label's last character before passing the values on.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.wheelview.ArrayWheelAdapter;
import com.baidu.android.pay.view.wheelview.OnWheelChangedListener;
import com.baidu.android.pay.view.wheelview.WheelView;

import java.util.Calendar;

public class DateDialog extends Dialog implements android.view.View.OnClickListener,
        OnWheelChangedListener {
    
    private WheelView mYearView;

    private WheelView mMonthView;

    private Button mSubimtBtn;

    private ArrayWheelAdapter<String> mYearAdapter;

    private ArrayWheelAdapter<String> mMonthAdapter;

    private String mResultYear;

    private String mResultMoth;

    private String[] mYears;

    private String[] mMonths;

    /**
     * Preselected wheel positions; show(year, month) sets them, and they are applied to the wheels
     * whenever the wheels exist.
     */
    private int mYearIndex = 0;

    private int mMonthIndex = 0;

    private static final int YEAR_STEP = 10;
    
    private static final int MAX_VISIBLE_ITEM = 5;
    
    /**
     * set on data select listener
     * 
     * @param ls OnDataSelectedListener
     */
    public void setOnDateSelectedListener(OnDataSelectedListener ls) {
        mDataSelectedListener = ls;
    }

    /**
     * May stay null; pressing submit then only dismisses the dialog.
     */
    private OnDataSelectedListener mDataSelectedListener;

    @Override
    public void onClick(View v) {
        if (v == mSubimtBtn) {
            if (mDataSelectedListener != null) {
            	String year="";
            	// Drops the last character of each label, which for years is the unit suffix added
            	// in init; a label of one character or less yields an empty string.
            	if(!TextUtils.isEmpty(mResultYear) && mResultYear.length()>1)
            	{
            		year = mResultYear.substring(0, mResultYear.length() - 1);
            	}
            	String month="";
            	if(!TextUtils.isEmpty(mResultMoth) && mResultMoth.length()>1)
            	{
            		month = mResultMoth.substring(0, mResultMoth.length() - 1);
            	}
                 mDataSelectedListener.onSelected(year,month);
            }
        }
        // Dismisses on any click this listener receives, not only after a selection has been
        // reported.
        try {
            dismiss();
        } catch (Throwable e) {
            LogUtil.e("Pay", "dialog Exception", e);
        }
    }

    /**
     * data selected listener
     *
     */
    public interface OnDataSelectedListener {
        void onSelected(String year, String month);
    }

    /**
     * DateDialog Construction
     * 
     * @param context context
     */
    public DateDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        init();
    }

    /**
     * DateDialog Construction
     * 
     * @param context context
     * @param theme theme id
     */
    public DateDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        Calendar c = Calendar.getInstance();

        int cy = c.get(Calendar.YEAR);

        // Eleven entries: with current year Y, the labels run from Y through Y+10, each followed
        // by the ebpay_year string.
        mYears = new String[YEAR_STEP + 1];

        for (int i = 0; i <= YEAR_STEP; i++) {
            mYears[i] = cy + i + Res.getString(getContext(), "ebpay_year");
        }

        mMonths = Res.getStringArray(getContext(), "ebpay_month");

        // Results start at the first entries; moving a wheel, including through setCurrentItem,
        // replaces them via onChanged.
        mResultYear = mYears[mYearIndex];

        mResultMoth = mMonths[mMonthIndex];

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The wheel's identity decides which result changes; it takes the label at the new index.
        if (wheel == mYearView) {
            mResultYear = mYearAdapter.getItem(newValue);
        } else if (wheel == mMonthView) {
            mResultMoth = mMonthAdapter.getItem(newValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_date_view"));
        mYearView = (WheelView) findViewById(Res.id(getContext(), "v_year"));
        mMonthView = (WheelView) findViewById(Res.id(getContext(), "v_month"));
        mSubimtBtn = (Button) findViewById(Res.id(getContext(), "btn_submit"));

        mYearView.addChangingListener(this);
        mMonthView.addChangingListener(this);

        mSubimtBtn.setOnClickListener(this);

        // Runs only once, at the first show; later show(year, month) calls move the wheels to the
        // new indexes themselves.
        setData();
    }

    private void setData() {
        mYearAdapter = new ArrayWheelAdapter<String>(mYears);
        mYearView.setVisibleItems(MAX_VISIBLE_ITEM);
        mYearView.setAdapter(mYearAdapter);
        // On the first show, setData runs after show(year, month) has set the indexes, so the
        // wheels open at the requested entries.
        mYearView.setCurrentItem(mYearIndex);

        mMonthAdapter = new ArrayWheelAdapter<String>(mMonths);
        mMonthView.setVisibleItems(MAX_VISIBLE_ITEM);
        mMonthView.setAdapter(mMonthAdapter);

        mMonthView.setCurrentItem(mMonthIndex);
    }

    /**
     * 该dialog显示的时候，初始化显示年份.
     * @param year year
     * @param month month
     */
    public void show(String year, String month) {
        if (!TextUtils.isEmpty(year)) {
            // The first year label that contains the given text as a substring wins; if none
            // contains it, the index from the previous call is kept.
            for (int i = 0; i < mYears.length; i++) {
                String y = mYears[i];
                if (y.indexOf(year) >= 0) {
                    mYearIndex = i;
                    break;
                }
            }
        } else {
            mYearIndex = 0;
        }

        if (!TextUtils.isEmpty(month)) {
            for (int i = 0; i < mMonths.length; i++) {
                String m = mMonths[i];
                if (m.indexOf(month) >= 0) {
                    mMonthIndex = i;
                    break;
                }
            }
        } else {
            mMonthIndex = 0;
        }
        // The wheels are null until onCreate; in that case only the indexes are stored, and
        // setData applies them.
        if (mYearView != null && mMonthView != null) {
            mYearView.setCurrentItem(mYearIndex);
            mMonthView.setCurrentItem(mMonthIndex);
        }
        // Moving the wheels calls onChanged, which updates mResultYear and mResultMoth. A Throwable
        // from show() is swallowed.
        try {
            show();
        } catch (Throwable e) {

        }

    }

}
