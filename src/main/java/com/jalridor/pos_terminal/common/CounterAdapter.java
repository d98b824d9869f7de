/*
 * Shows a list of CounterBean keys as square cells in a RecyclerView and passes taps to one
 * registered listener. Each holder gets the same itemSize-square layout params with equal margins;
 * binding picks the background and shows either the label or, for the delete key, the rollback
 * icon. The listener receives the context, the RecyclerView given at construction and the tapped
 * bean, so the caller decides what each key does.
 */
package com.jalridor.pos_terminal.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;

import java.util.ArrayList;

public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {

    private Context context;
    private RecyclerView recyclerView;

    private ArrayList<CounterBean> beans;
    private int color_3F3F3F;

    private RelativeLayout.LayoutParams itemParams;


    /**
     * The text color and layout params are built once here and shared by every holder, since the
     * inner CounterViewHolder reads both fields.
     */
    public CounterAdapter(Context context, RecyclerView recyclerView, ArrayList<CounterBean> beans, int itemSize, int margin){
        this.context = context;
        this.recyclerView = recyclerView;
        this.beans = beans;
        color_3F3F3F = context.getResources().getColor(R.color.color_3F3F3F);
        itemParams = new RelativeLayout.LayoutParams(itemSize,itemSize);
        itemParams.setMargins(margin,margin,margin,margin);
    }

    @Override
    public CounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_counter,parent,false);
        CounterViewHolder holder = new CounterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CounterViewHolder holder, int position) {
        CounterBean bean = beans.get(position);
        holder.tv.setText(bean.msg);
        if(bean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT){
            holder.view.setBackgroundResource(R.drawable.bg_counter_plus);
        }else{
            holder.view.setBackgroundResource(R.drawable.bg_ffffff_3);
        }

        // Both branches set visibility because holders are recycled: a cell that showed the delete
        // icon must switch back to text when rebound to another key.
        if(bean.type == CounterBean.CounterItemType.TYPE_DELETE){
            holder.iv.setImageResource(R.drawable.icon_rollback);
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.GONE);
        }else{
            holder.iv.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
        }

        // The listener is read at click time, so one set after binding still gets taps; with none
        // set, taps do nothing.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCounterItemClickListener != null){
                    onCounterItemClickListener.onCounterItemClick(context,recyclerView,bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return beans == null ? 0 : beans.size();
    }

    public class CounterViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView tv;
        public ImageView iv;

        public CounterViewHolder(View view) {
            super(view);
            this.view = view;
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
            tv.setTextColor(color_3F3F3F);
            // Label and icon are not clickable so taps reach the cell, which carries the click
            // listener.
            tv.setClickable(false);
            iv.setClickable(false);
            view.setClickable(true);
            view.setLayoutParams(itemParams);
        }
    }

    private OnCounterItemClickListener onCounterItemClickListener;
    public void setOnCounterItemClickListener(OnCounterItemClickListener onCounterItemClickListener){
        this.onCounterItemClickListener = onCounterItemClickListener;
    }
    public interface OnCounterItemClickListener{
        void onCounterItemClick(Context context, RecyclerView recyclerView, CounterBean bean);
    }

}
