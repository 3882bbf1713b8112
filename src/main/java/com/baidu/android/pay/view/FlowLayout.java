package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按行排列子视图：横屏时一行放得下几个就放几个，竖屏时一行一个；
 * expandH 为 true 时一行中的子视图平分该行剩余的宽度。
 */
public class FlowLayout extends ViewGroup {

    private boolean mExpandH = true;

    private boolean mLandscape;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the starting orientation is read; later changes need setLandsacpe.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setExpandH(boolean expand) {
        mExpandH = expand;
        requestLayout();
    }

    public void setLandsacpe(boolean landscape) {
        mLandscape = landscape;
        requestLayout();
    }

    /** Splits the children into rows (and lays them out when place is set); returns the height. */
    private int rows(int width, boolean place) {
        int top = getPaddingTop();
        int inner = width - getPaddingLeft() - getPaddingRight();
        int first = 0;
        while (first < getChildCount()) {
            int used = 0;
            int height = 0;
            int end = first;
            for (; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int w = child.getMeasuredWidth();
                // In portrait every visible child after the first starts a new row; in landscape a
                // child that would pass the inner width does. A row's first child always stays,
                // even if it is wider.
                if (end > first && (!mLandscape || used + w > inner)) {
                    break;
                }
                used += w;
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (place) {
                int visible = 0;
                for (int i = first; i < end; i++) {
                    visible += getChildAt(i).getVisibility() == GONE ? 0 : 1;
                }
                // Leftover width is shared evenly: 300 px inner, two 100 px children gives each 50
                // px more. Remainders are dropped.
                int extra = mExpandH && visible > 0 ? Math.max(0, inner - used) / visible : 0;
                int left = getPaddingLeft();
                for (int i = first; i < end; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        int w = child.getMeasuredWidth() + extra;
                        child.layout(left, top, left + w, top + child.getMeasuredHeight());
                        left += w;
                    }
                }
            }
            top += height;
            first = end;
        }
        return top + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured no wider than the layout, so a single child never runs past one
        // row.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
        // rows with place false gives only the total height, without moving any child.
        setMeasuredDimension(width, resolveSize(rows(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same rows as onMeasure so the layout matches the measured height.
        rows(r - l, true);
    }
}
