/*
 * Shows a focusable PopupWindow that holds a ListView. The inner adapter reads the outer items
 * list and selectedKey directly, so updateData only swaps those fields and calls
 * notifyDataSetChanged. Each row gets its text and key from getName and getKey, which branch on
 * the item's class. A click hands the row's item to the registered OnMyListener, if one is set,
 * and then dismisses the window.
 */
package com.jalridor.pos_terminal.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.bean.PosBeanF;
import com.jalridor.pos_terminal.manage.bean.StatusBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;

import java.util.List;

/**
 * Drop-down list under a filter: POS (PosBeanF), status (StatusBean) or cashier (CheckerBean).
 * The row whose key equals the selected key is marked; a click reports the item and closes.
 */
public class SelectPopupWindow {

    private Activity context;
    private PopupWindow popupWindow;
    private List<?> items;
    /**
     * Stays 0 until updateData runs, so before that any row whose key is 0 is drawn as selected.
     */
    private int selectedKey;
    private SelectAdapter adapter;

    private OnMyListener onMyListener;

    public SelectPopupWindow(Activity context, List<?> items) {
        this.context = context;
        this.items = items;
        initPopupWindow();
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up on the next redraw.
     */
    public void updateData(List<?> items, int selectedKey) {
        this.items = items;
        this.selectedKey = selectedKey;
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens under the anchor, as wide as it.
     */
    public void showPopupWindow(View parent) {
        // The width is set on every show because the anchor may have been laid out at a different
        // width since the last call.
        popupWindow.setWidth(parent.getWidth());
        popupWindow.showAsDropDown(parent);
    }

    private void initPopupWindow() {
        View view = View.inflate(context, R.layout.popup_select, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onMyListener != null) {
                    // Reads from items as it is now, so a click after updateData reports the item
                    // from the new list.
                    onMyListener.onViewClick(items.get(position));
                }
                popupWindow.dismiss();
            }
        });

        // The focusable flag (true) lets the window take touches and key events, and together with
        // the background below, a tap outside closes it.
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // 点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Any item that is not a PosBeanF or a StatusBean is cast to CheckerBean, so an item of
     * another type throws ClassCastException here.
     */
    private static String getName(Object item) {
        if (item instanceof PosBeanF) {
            return ((PosBeanF) item).pos_name;
        } else if (item instanceof StatusBean) {
            return ((StatusBean) item).name;
        }
        return ((CheckerBean) item).cashier_username;
    }

    /**
     * The key compared with selectedKey is pos_id, status or cashier_userid, following the same
     * class order as getName.
     */
    private static int getKey(Object item) {
        if (item instanceof PosBeanF) {
            return ((PosBeanF) item).pos_id;
        } else if (item instanceof StatusBean) {
            return ((StatusBean) item).status;
        }
        return ((CheckerBean) item).cashier_userid;
    }

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    public interface OnMyListener {
        void onViewClick(Object item);
    }

    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv_name;

            // A recycled row keeps its TextView in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_select, null);
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(tv_name);
            } else {
                tv_name = (TextView) convertView.getTag();
            }

            Object item = items.get(position);
            tv_name.setText(getName(item));
            // Example: with selectedKey 5, the row whose key is 5 gets color_F0EEEE and every
            // other row gets color_FFFFFF.
            tv_name.setBackgroundColor(context.getResources().getColor(getKey(item) == selectedKey
                    ? R.color.color_F0EEEE : R.color.color_FFFFFF));

            return convertView;
        }
    }
}
