/*
 * A RecyclerView for use inside another scrolling container. It measures itself to the full height
 * of its content and ignores touches, so the outer view does the scrolling.
 */
package com.jalridor.pos_terminal.orderstystem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @desc    : 不可滑动的套餐RecyclerView
 */

public class MealRecyclerView extends RecyclerView {
    public MealRecyclerView(Context context) {
        super(context);
    }

    public MealRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MealRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Replaces the height spec with AT_MOST of MAX_VALUE >> 2, a bound large enough to lay out
        // every item. The shift keeps the size out of the two mode bits that MeasureSpec packs
        // into the top of the int.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * 重写触摸事件，不拦截ScrollView的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so the parent handles scrolling and this
        // list never scrolls itself.
        return false;
    }
}
