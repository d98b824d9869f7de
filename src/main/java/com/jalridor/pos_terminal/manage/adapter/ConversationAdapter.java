/*
 * Feeds a RecyclerView of conversation history records, one row per ConversationBean in the list
 * passed in along with the owning ConversationFragment. The constructor looks up four colors once.
 * onBindViewHolder then fills each reused row with the name and id, the creator, the open and
 * close times and a colored status. It also wires the row's view button back to the fragment with
 * that row's bean. The list is kept by reference, so later changes the caller makes to it are seen
 * here.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos_terminal.manage.fragment.manageFra.ConversationFragment;

import java.util.ArrayList;

/**
 * 对话框列表
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.StoreViewHolder> {
    private Context context;
    private ConversationFragment fragment;
    /**
     * Shared with the caller, not copied; getItemCount treats a null list as empty.
     */
    private ArrayList<ConversationHistoryResponse.ConversationBean> beans;
    private int color_5AA800;
    private int color_BA1F1A;
    private int color_FFF6E7;
    private int color_FFFFFF;

    public ConversationAdapter(Context context, ConversationFragment fragment, ArrayList<ConversationHistoryResponse.ConversationBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.beans = beans;

        // The colors are resolved once here, so binding a row needs no resource lookups.
        Resources resources = context.getResources();
        color_5AA800 = resources.getColor(R.color.color_5AA800);
        color_BA1F1A = resources.getColor(R.color.color_BA1F1A);
        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_conversation_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder viewHolder, int position) {
        final ConversationHistoryResponse.ConversationBean bean = beans.get(position);
        // Even positions get color_FFF6E7 and odd ones color_FFFFFF, which stripes the rows. Both
        // branches set a color because holders are reused and would otherwise keep the stripe of
        // the row they showed before.
        if (position % 2 == 0) {
            viewHolder.view.setBackgroundColor(color_FFF6E7);
        } else {
            viewHolder.view.setBackgroundColor(color_FFFFFF);
        }

        // Html.fromHtml styles the record id after a slash using the font tag's color. For
        // example, a name "Till" with id 42 shows as "Till / 42", with 42 in that color.
        viewHolder.tv_name.setText(Html.fromHtml(bean.pos_name  + " / <font color='#5AA800'>" + bean.pos_history_id + "<font/>"));
        viewHolder.tv_creator.setText(bean.username);
        // A null, empty or whitespace-only open date is shown as "-" instead of blank. The close
        // date below follows the same rule.
        if (bean.open_date != null && bean.open_date.trim().length() > 0) {
            viewHolder.tv_startTime.setText(bean.open_date);
        } else {
            viewHolder.tv_startTime.setText("-");
        }
        if (bean.close_date != null && bean.close_date.trim().length() > 0) {
            viewHolder.tv_endTime.setText(bean.close_date);
        } else {
            viewHolder.tv_endTime.setText("-");
        }

        // isactive 0 maps to the in-progress string in color_5AA800 and 1 maps to closed in
        // color_BA1F1A. Any other value falls back to the unknown label, also in color_BA1F1A.
        if (bean.isactive == 0) {
            viewHolder.tv_status.setText(R.string.str_ing);
            viewHolder.tv_status.setTextColor(color_5AA800);
        } else if (bean.isactive == 1) {
            viewHolder.tv_status.setText(R.string.str_closed);
            viewHolder.tv_status.setTextColor(color_BA1F1A);
        } else {
            viewHolder.tv_status.setText(R.string.str_unknown);
            viewHolder.tv_status.setTextColor(color_BA1F1A);
        }

        // A new listener is set on every bind. This makes a reused holder's button open the bean
        // of the row it shows now, not the row it was first bound to.
        viewHolder.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showFragment(fragment, bean, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name;
        public TextView tv_creator;
        public TextView tv_startTime;
        public TextView tv_endTime;
        public TextView tv_status;
        public TextView tv_see;

        public StoreViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_creator = (TextView) itemView.findViewById(R.id.tv_creator);
            tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
            tv_endTime = (TextView) itemView.findViewById(R.id.tv_endTime);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_see = (TextView) itemView.findViewById(R.id.tv_see);
            tv_see.setClickable(true);
        }
    }
}
