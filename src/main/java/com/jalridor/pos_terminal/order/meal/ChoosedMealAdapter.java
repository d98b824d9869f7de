/*
 * Shows the meal rules already chosen for an order, one row per DietTypeBean, as a summary of the
 * rule name, its selection limit, the selected items and the added price. The list passed to the
 * constructor is kept and filled in place by updateData, which then redraws every row. The
 * currency flag and the resources come from the owning OrderActivity.
 */
package com.jalridor.pos_terminal.order.meal;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;

import java.util.ArrayList;

public class ChoosedMealAdapter extends RecyclerView.Adapter<ChoosedMealAdapter.MyViewHolder> {
    private OrderActivity context;
    private ArrayList<DietTypeBean> beans;

    public ChoosedMealAdapter(OrderActivity context, ArrayList<DietTypeBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * A null argument is treated as an empty list, so passing null clears every row rather than
     * leaving old rows on screen.
     */
    public void updateData(ArrayList<DietTypeBean> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        beans.clear();
        beans.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choosed_meal_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DietTypeBean bean = beans.get(position);
        // The text goes through Html.fromHtml so the "<br>" puts the selected items on their own
        // line under the heading, which is the rule name followed by the limit string formatted
        // with select_max.
        holder.tv_name.setText(Html.fromHtml(bean.set_meal_rule_name + context.getString(R.string.str_meal_limit, bean.select_max) + "：<br>" + bean.strSelected));
        holder.tv_count.setText("1份");
        // The price text is "+ ", then the activity's currency flag, then priceSelected formatted
        // by CommonUtils.doubleToString.
        holder.tv_addPrice.setText("+ " + context.str_rmb_flag + CommonUtils.doubleToString(bean.priceSelected));
        // INVISIBLE, unlike GONE, keeps the count view's space in the layout, so the row lines up
        // even though the "1份" text set above is never shown.
        holder.tv_count.setVisibility(View.INVISIBLE);
        // Only the last row hides the spacer: with 3 rows, positions 0 and 1 show it and position
        // 2 hides it. Both branches are needed because a recycled holder may still carry the other
        // state.
        if (position == beans.size() - 1) {
            holder.viewBlank.setVisibility(View.GONE);
        } else {
            holder.viewBlank.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name;
        public TextView tv_count;
        public TextView tv_addPrice;
        public View viewBlank;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_name = view.findViewById(R.id.tv_name);
            tv_count = view.findViewById(R.id.tv_count);
            tv_addPrice = view.findViewById(R.id.tv_addPrice);
            viewBlank = view.findViewById(R.id.viewBlank);
        }
    }
}
