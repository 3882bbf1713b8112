package com.baidu.android.pay.view.wheelview;

/**
 * 以数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {

    private final T[] mItems;

    public ArrayWheelAdapter(T[] items) {
        mItems = items;
    }

    public T getItem(int index) {
        // Out of range gives null instead of throwing; the wheel relies on this to leave its edge
        // rows blank.
        return index >= 0 && index < mItems.length ? mItems[index] : null;
    }

    public int getItemsCount() {
        return mItems.length;
    }
}
