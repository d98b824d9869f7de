/*
 * Lists payment methods for PaymentFragment as striped rows showing the name, all_order_id and
 * formatted all_org_price, each with a view button. The button is live only for rows whose
 * all_order_id is above zero. Only then does a click reach the fragment's jump, and its background
 * drawable changes to match. Rows are reused through ViewHolder, and each getView call resets
 * every field, listener and background.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.manage.bean.PaymentResponse;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PaymentFragment;

import java.util.ArrayList;

/**
 * 支付方式列表
 */
public class PaymentAdapter extends BaseAdapter {
    private Context context;
    private PaymentFragment fragment;
    private ArrayList<PaymentResponse.PaymentBean> items;
    private int color_FFF6E7;
    private int color_FFFFFF;

    public PaymentAdapter(Context context, PaymentFragment fragment, ArrayList<PaymentResponse.PaymentBean> items) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;

        Resources resources = context.getResources();
        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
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
        ViewHolder holder;
        // A newly inflated row keeps a ViewHolder as its tag, so reused rows skip the view
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_payment_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_all = (TextView) convertView.findViewById(R.id.tv_all);
            holder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
            holder.tv_see.setClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Even positions get color_FFF6E7 and odd ones color_FFFFFF. Both are set because
        // convertView may carry another row's stripe.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_FFF6E7);
        } else {
            convertView.setBackgroundColor(color_FFFFFF);
        }
        final PaymentResponse.PaymentBean bean = items.get(position);
        holder.tv_name.setText(bean.pay_name);
        // all_order_id is shown as text through string concatenation, and it also decides whether
        // the view button below is active.
        holder.tv_count.setText("" + bean.all_order_id);
        holder.tv_all.setText(CommonUtils.doubleToString(bean.all_org_price));
        // The listener is replaced on each call so it captures the bean for this position. When
        // all_order_id is zero or less, a click does nothing.
        holder.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.all_order_id > 0) {
                    fragment.jump(bean);
                }
            }
        });
        // The drawable shows whether the button is active, using the same above-zero test as the
        // click handler. Both branches are set so a reused row does not keep the previous state.
        if (bean.all_order_id > 0) {
            holder.tv_see.setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            holder.tv_see.setBackgroundResource(R.drawable.bg_closed);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_count;
        public TextView tv_all;
        public TextView tv_see;
    }
}
