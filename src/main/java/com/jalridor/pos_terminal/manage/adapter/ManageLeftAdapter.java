/*
 * Drives the left menu list of ManageFragment and tracks which ManageLeftBean is selected. The
 * constructor settles the starting selection and reports it to the fragment through changeButton.
 * Each row click then moves the isSelected flag, redraws the list and reports the new choice. The
 * selection is held both in the beans' isSelected flags and in currentBean, and clicks update the
 * two together.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.manage.fragment.ManageFragment;

import java.util.ArrayList;

/**
 * 左侧菜单列表
 */
public class ManageLeftAdapter extends BaseAdapter {
    private Context context;
    private ManageFragment fragment;
    private ArrayList<ManageLeftBean> items;
    /**
     * The selected entry. Once the constructor has seen a non-empty list, this is never null,
     * which the click handler relies on.
     */
    private ManageLeftBean currentBean;
    private int color_F0EEEE;
    private int color_FFFFFF;

    public ManageLeftAdapter(Context context, ManageFragment fragment, ArrayList<ManageLeftBean> items) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;

        Resources resources = context.getResources();
        color_F0EEEE = resources.getColor(R.color.color_F0EEEE);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);

        // If several beans arrive with isSelected set, the loop keeps the last one, and the others
        // keep their flag.
        for (ManageLeftBean bean : items) {
            if (bean.isSelected) {
                currentBean = bean;
            }
        }
        // With no preselected bean, the first item becomes selected, so a list with any rows
        // starts with a choice. An empty list leaves currentBean null, and the fragment is not
        // told.
        if (items.size() > 0 && currentBean == null) {
            currentBean = items.get(0);
            currentBean.isSelected = true;
        }
        if (currentBean != null) {
            fragment.changeButton(currentBean);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TextView tv_name;

        // The TextView is stored as the row's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_manage_left_item, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        final ManageLeftBean bean = items.get(position);
        tv_name.setText(bean.name);
        // Both branches set the background and the fake-bold flag, because a recycled row would
        // otherwise keep the previous row's style.
        if (bean.isSelected) {
            tv_name.setBackgroundColor(color_FFFFFF);
            TextPaint paint = tv_name.getPaint();
            paint.setFakeBoldText(true);
        } else {
            tv_name.setBackgroundColor(color_F0EEEE);
            TextPaint paint = tv_name.getPaint();
            paint.setFakeBoldText(false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a different row clears the old flag, sets the new one and redraws so
                // both rows restyle, then tells the fragment. Clicking the row that is already
                // selected only triggers a refresh, and only when it is the store-management
                // entry.
                if (currentBean != bean) {
                    currentBean.isSelected = false;
                    currentBean = bean;
                    currentBean.isSelected = true;
                    notifyDataSetChanged();
                    fragment.changeButton(currentBean);
                } else {
                    if (bean.type == ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE) {
                        fragment.refreshStoreManageFragment();
                    }
                }
            }
        });
        return convertView;
    }
}
