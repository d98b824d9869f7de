// Stand-in for the swipe-menu RecyclerView library (the one served is built on the old support
// RecyclerView): one menu item's text, colours and size.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

public class SwipeMenuItem {

    final Context context;
    int width;
    int height;
    int backgroundRes;
    int textRes;
    int textColor;
    int textSize;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public SwipeMenuItem setBackground(int resId) {
        this.backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setText(int resId) {
        this.textRes = resId;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        this.textSize = sp;
        return this;
    }
}
