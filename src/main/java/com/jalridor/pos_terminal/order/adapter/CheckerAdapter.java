/*
 * Feeds a list of CheckerBean entries to an AdapterView, showing each entry's cashier_username in
 * one TextView per row. A null list acts as empty for getCount and getItem, and each row's id is
 * its position.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.CheckerBean;

import java.util.List;

public class CheckerAdapter extends BaseAdapter {

    private Context context;
    private List<CheckerBean> checkerBeans;

    public CheckerAdapter(Context context, List<CheckerBean> checkerBeans) {
        this.context = context;
        this.checkerBeans = checkerBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;

        // A new row stores its TextView as the view tag, so a recycled convertView reuses it
        // without another findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_checker_item, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }

        tv_name.setText(checkerBeans.get(position).cashier_username);

        return convertView;
    }

    @Override
    public int getCount() {
        return checkerBeans == null ? 0 : checkerBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return checkerBeans == null ? null : checkerBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
