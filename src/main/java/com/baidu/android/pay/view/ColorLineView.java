/*
 * Draws a thin horizontal strip of six equal colored bands, left to right in the order of the
 * color list. Measuring fixes the strip's size, which drawing then splits into bands.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;

/**
 * 彩色线圈view
 * 
 */
public class ColorLineView extends View {
    // 6等分，下标从0开始
    private int[] mColor = null;

    /**
     * Set in onMeasure and zero before it, in which case every band has zero width.
     */
    private int mDrawWidth;

    private int mDrawHeight;

    private Paint mPaint;
    
    private static final int NUMBER_5 = 5;
    private static final float NUMBER_5F = 5.0f;

    public ColorLineView(Context context) {
        super(context);
        init();
    }

    public ColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // mColor holds color resource ids, not color values; onDraw resolves each one through the
        // resources when painting.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 颜色值
        mColor = new int[] { Res.color(getContext(), "ebpay_t_blue"), // 浅蓝
        Res.color(getContext(), "ebpay_t_purple"), // 紫色
        Res.color(getContext(), "ebpay_t_orange"), // 橙色
        Res.color(getContext(), "ebpay_t_yellow"), // 黄色
        Res.color(getContext(), "ebpay_t_green"), // 绿色
        Res.color(getContext(), "ebpay_t_cyan") // 青色  
        };
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer split: for a measured width of 600, mDrawWidth is 605 and step is 100, so the
        // six bands cover 0 to 600 and the leftover 5 pixels stay undrawn.
        int step = mDrawWidth / mColor.length;
        for (int i = 0; i < mColor.length; i++) {
            int left = i * step;
            int right = left + step;
            Rect rect = new Rect(left, 0, right, mDrawHeight);
            int color = getContext().getResources().getColor(mColor[i]);

            mPaint.setColor(color);
            canvas.drawRect(rect, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxDraHeight = DisplayUtil.dip2px(getContext(), NUMBER_5F);
        // 宽度多加5像素
        mDrawWidth = MeasureSpec.getSize(widthMeasureSpec) + NUMBER_5;
        mDrawHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Caps the height at 5dp converted to pixels, so a taller request still yields a thin
        // strip.
        mDrawHeight = mDrawHeight > maxDraHeight ? maxDraHeight : mDrawHeight;
        setMeasuredDimension(mDrawWidth, mDrawHeight);
    }
}
