/*
 * Feeds EmptyResponse.ModelEntity entries to a list view, one row per entry showing its mode name
 * from the item_recyleview layout, reusing recycled rows through a ViewHolder kept in each row's
 * tag.
 */
package com.jalridor.pos_terminal.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.log.bean.EmptyResponse;

import java.util.List;

public class ModeDialogListViewAdapter extends BaseAdapter {
    private List<EmptyResponse.ModelEntity> list;
    private Context context;
    private LayoutInflater inflater;

    public ModeDialogListViewAdapter(Context context, List<EmptyResponse.ModelEntity> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested from getItem.
        return list == null ? 0 : list.size();
    }

    @Override
    public EmptyResponse.ModelEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and given a holder only when there is no recycled view; a recycled
        // view already carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recyleview, null);
            holder = new ViewHolder();
            holder.tv_version = (TextView) convertView.findViewById(R.id.tv_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmptyResponse.ModelEntity bean = getItem(position);
        holder.tv_version.setText(bean.getModename());
        return convertView;
    }

    public class ViewHolder {
        TextView tv_version;
    }
}
