/*
 * Renders each cart line as a row on the customer-facing second screen: name, line total, quantity
 * with sale unit, and unit price with unit, with alternating row backgrounds. The presentation
 * creates one instance with an empty list and refreshes it via updateData whenever the cashier's
 * cart changes. Prices are prefixed with the current store's trimmed currency1, so
 * CommonFileds.currentStore must be set before any row binds.
 */
package com.jalridor.pos_terminal;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;

import java.util.ArrayList;

public class SecondaryScreenAdapter extends RecyclerView.Adapter<SecondaryScreenAdapter.ChoosedViewHolder> {

    /**
     * The presentation supplies the resources, the inflater context, and the two stripe colours
     * read once in the constructor.
     */
    private SecondaryScreenDislay dislay;
    private ArrayList<LocalCartBean> goodsBeans;
    private int color_E8E8F1, color_FFFFFF;

    public SecondaryScreenAdapter(SecondaryScreenDislay dislay, ArrayList<LocalCartBean> goodsBeans) {
        this.dislay = dislay;
        this.goodsBeans = goodsBeans;
        Resources resources = dislay.getResources();
        this.color_E8E8F1 = resources.getColor(R.color.color_E8E8F1);
        this.color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    /**
     * Copies the given beans into the adapter's own list and redraws every row, so later changes
     * to the caller's list stay hidden until the next call.
     */
    public void updateData(ArrayList<LocalCartBean> choosedBeans) {
        goodsBeans.clear();
        goodsBeans.addAll(choosedBeans);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ChoosedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(dislay.getContext()).inflate(R.layout.layout_secondary_item, parent, false);
        return new ChoosedViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ChoosedViewHolder holder, final int position) {
        // The line total is computed here rather than stored, e.g. qty 3 at price 2.5 gives 7.5
        // before doubleToString formats it.
        final LocalCartBean bean = goodsBeans.get(position);
        holder.tv_name.setText(bean.goods_name);
        holder.tv_total.setText(CommonFileds.currentStore.currency1.trim() +
                CommonUtils.doubleToString(bean.goods_qty * bean.goods_price));
        //属性描述
        holder.tv_attribute.setVisibility(View.GONE);
        holder.tv_count.setText(bean.goods_qty + " " + bean.sale_unit_name);
        holder.tv_price.setText(CommonFileds.currentStore.currency1.trim() +
                CommonUtils.doubleToString(bean.goods_price) + " /" + bean.sale_unit_name);
        // Even positions (0, 2, 4…) use color_FFFFFF and odd ones use color_E8E8F1, giving striped
        // rows.
        if (position % 2 == 0) holder.view.setBackgroundColor(color_FFFFFF);
        else holder.view.setBackgroundColor(color_E8E8F1);
    }

    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    public class ChoosedViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name, tv_total, tv_attribute, tv_count, tv_price;

        public ChoosedViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_attribute = (TextView) view.findViewById(R.id.tv_attribute);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
