/*
 * Lists the meal rules of a set meal, one row per DietTypeBean. Each row shows the rule heading
 * above a nested list of that rule's option labels. Every view holder builds its own LabelAdapter
 * and wrapping flexbox layout once, and binding a row just points that adapter at the rule for the
 * position. The ChooseFragment is passed down to each LabelAdapter so that label taps can update
 * the fragment's meal state.
 */
package com.jalridor.pos_terminal.order.meal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import java.util.ArrayList;
import java.util.List;

public class MealAdapter extends RecyclerView.Adapter<MealAdapter.MyViewHolder> {
    private Context context;
    private ChooseFragment chooseFragment;
    private List<DietTypeBean> beans;

    public MealAdapter(Context context, ChooseFragment chooseFragment, List<DietTypeBean> beans) {
        this.context = context;
        this.chooseFragment = chooseFragment;
        this.beans = beans;
    }

    /**
     * A null argument empties the list. The caller's list is copied into the adapter's own list
     * rather than taking its place.
     */
    public void updateData(List<DietTypeBean> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        beans.clear();
        beans.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_meal_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DietTypeBean bean = beans.get(position);
        // The heading uses the same name plus limit format as the chosen-meal summary rows,
        // without the selected items.
        holder.tv.setText(bean.set_meal_rule_name + context.getString(R.string.str_meal_limit, bean.select_max));
        // A reused holder keeps its LabelAdapter, so rebinding only swaps in the new rule's
        // labels.
        holder.adapter.updateData(bean);
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv;
        public RecyclerView recycleView;
        /**
         * One LabelAdapter per holder, created once in the constructor and never replaced.
         */
        private LabelAdapter adapter;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv = view.findViewById(R.id.tv);
            recycleView = view.findViewById(R.id.recycleView_label);
            // Each nested adapter gets its own empty list, which its updateData later fills from
            // the bound rule.
            adapter = new LabelAdapter(context,chooseFragment, new ArrayList<FoodTypeBean>());
            // Labels run left to right and wrap onto new lines. Turning off vertical scrolling
            // keeps the nested list from scrolling by itself, so it is laid out at its full height
            // inside the outer row.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recycleView.setLayoutManager(layoutManager);
            recycleView.setAdapter(adapter);
        }
    }

}
