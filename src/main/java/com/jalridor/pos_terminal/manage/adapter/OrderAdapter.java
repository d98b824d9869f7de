/*
 * Binds the order history list of OrderListFragment to a RecyclerView. Each row shows two message
 * lines built from HTML and a status label picked from order_status. Full and partial refunds also
 * show a third message line. Tapping a row passes its OrderBean to the fragment's goToSeeDetails.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.fragment.manageFra.OrderListFragment;

import java.util.ArrayList;

/**
 * 订单列表
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.StoreViewHolder> {
    private Context context;
    private OrderListFragment fragment;
    private ArrayList<OrderHistoryResponse.OrderBean> beans;

    public OrderAdapter(Context context, OrderListFragment fragment, ArrayList<OrderHistoryResponse.OrderBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.beans = beans;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder viewHolder, int position) {
        final OrderHistoryResponse.OrderBean bean = beans.get(position);
        
        // Html.fromHtml parses the markup. Concatenating the result with "" turns it into a plain
        // String, so only the text, without styling, reaches the view.
        viewHolder.tv_order_msg1.setText("" + Html.fromHtml(bean.msg1));
        viewHolder.tv_order_msg2.setText("" + Html.fromHtml(bean.msg2));
        // Status 3 shows paid, 5 full refund and 6 partial refund, and only 5 and 6 reveal msg3.
        // Any other code shows the anomaly label. Every branch sets msg3's visibility because
        // holders are reused: a paid row bound to a holder that last showed a refund would
        // otherwise keep the old third line.
        if (bean.order_status == 3) {
            viewHolder.tv_status.setText(R.string.str_paid);
            viewHolder.tv_order_msg3.setVisibility(View.GONE);
        } else if (bean.order_status == 5) {
            viewHolder.tv_status.setText(R.string.str_refunds_all);
            viewHolder.tv_order_msg3.setVisibility(View.VISIBLE);
            viewHolder.tv_order_msg3.setText("" + Html.fromHtml(bean.msg3));
        } else if (bean.order_status == 6) {
            viewHolder.tv_status.setText(R.string.str_refunds_part);
            viewHolder.tv_order_msg3.setVisibility(View.VISIBLE);
            viewHolder.tv_order_msg3.setText("" + Html.fromHtml(bean.msg3));
        } else {
            viewHolder.tv_status.setText(R.string.str_status_anomaly);
            viewHolder.tv_order_msg3.setVisibility(View.GONE);
        }
        // The listener is set on each bind, so a click goes to the bean this holder shows now.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goToSeeDetails(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return beans == null ? 0 : beans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_order_msg1;
        public TextView tv_order_msg2;
        public TextView tv_status;
        public TextView tv_order_msg3;

        public StoreViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_order_msg1 = (TextView) itemView.findViewById(R.id.tv_order_msg1);
            tv_order_msg2 = (TextView) itemView.findViewById(R.id.tv_order_msg2);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_order_msg3 = (TextView) itemView.findViewById(R.id.tv_order_msg3);
        }
    }
}
