package com.baidu.android.pay.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项及其上下几项，上下拖动换项，选中项改变时通知监听者。
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ArrayWheelAdapter<?> mAdapter;

    private int mVisibleItems = 5;

    private int mCurrentItem;

    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // Out-of-range and unchanged indexes return quietly, so listeners are told only of real
        // changes.
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mListeners) {
            l.onChanged(this, old, index);
        }
        invalidate();
    }

    private int itemHeight() {
        // Each row is twice the text size: 18 sp at density 2 is 36 px, so 72 px rows.
        return (int) (mPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        int h = itemHeight();
        int center = getHeight() / 2;
        // Draws the current item and mVisibleItems / 2 items on each side; with 4 it still draws 5
        // rows.
        for (int i = -mVisibleItems / 2; i <= mVisibleItems / 2; i++) {
            Object item = mAdapter.getItem(mCurrentItem + i);
            if (item != null) {
                mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // Adding a third of the text size moves the baseline down so the text sits near
                // the row's middle.
                canvas.drawText(item.toString(), getWidth() / 2f, center + i * h + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Whole rows only, truncated toward zero: dragging 150 px up with 72 px rows gives 2.
            int steps = (int) ((mLastY - event.getY()) / itemHeight());
            if (steps != 0 && mAdapter != null) {
                // Only the rows used are taken off, so the leftover 6 px counts toward the next
                // step.
                mLastY -= steps * itemHeight();
                // Clamped to the first and last item, so dragging past an end stops there.
                setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + steps)));
            }
        }
        return true;
    }
}
