// Stand-in for the swipe-menu RecyclerView library (the one served is built on the old support
// RecyclerView, not androidx): a RecyclerView whose right menu, opened by smoothOpenRightMenu,
// shows the creator's items in a popup over the right end of the row; a click on an item reports
// the row's adapter position. No finger swipe or drag.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeMenuCreator menuCreator;

    private SwipeMenuItemClickListener itemClickListener;

    private PopupWindow menuWindow;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
    }

    /**
     * Shows the right menu of a row on screen; a row that is not laid out gets none.
     */
    public void smoothOpenRightMenu(final int position) {
        smoothCloseMenu();
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder == null || menuCreator == null) {
            return;
        }
        View row = holder.itemView;
        SwipeMenu rightMenu = new SwipeMenu();
        // The left menu is built and then dropped. The library shows it when a row is swiped
        // right.
        menuCreator.onCreateMenu(new SwipeMenu(), rightMenu, position);
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(rightMenu.orientation);
        for (SwipeMenuItem item : rightMenu.items) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            if (item.backgroundRes != 0) itemView.setBackgroundResource(item.backgroundRes);
            if (item.textRes != 0) itemView.setText(item.textRes);
            if (item.textSize > 0) itemView.setTextSize(item.textSize);
            itemView.setTextColor(item.textColor);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(new SwipeMenuBridge(SwipeMenuRecyclerView.this, position));
                    }
                }
            });
            menuLayout.addView(itemView, new LinearLayout.LayoutParams(item.width, item.height));
        }
        menuLayout.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        menuWindow = new PopupWindow(menuLayout, menuLayout.getMeasuredWidth(), row.getHeight());
        int[] location = new int[2];
        row.getLocationInWindow(location);
        menuWindow.showAtLocation(this, Gravity.TOP | Gravity.START,
                location[0] + row.getWidth() - menuLayout.getMeasuredWidth(), location[1]);
    }

    public void smoothCloseMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }
    }

    /**
     * A finger moving the list closes the menu, which would otherwise stay beside another row.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            smoothCloseMenu();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        smoothCloseMenu();
        super.onDetachedFromWindow();
    }
}
