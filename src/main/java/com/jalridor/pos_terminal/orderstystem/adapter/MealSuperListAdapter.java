/*
 * Shows each set-meal rule (DietTypeBean) as a row with the rule name, a label for how many items
 * may be chosen, and a nested list of that rule's items. For each row, select_min, select_max and
 * sm_rule_count decide the child adapter: a radio-style adapter or an add/subtract adapter. Both
 * child adapters get the shared listener and the base currency, so item taps can report back to
 * the host. The list is kept by reference, and getItemCount treats a null list as empty.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;
import com.jalridor.pos_terminal.orderstystem.view.MealRecyclerView;

import java.util.List;

/**
 * 业务逻辑:套餐子列表Adapter
 */
public class MealSuperListAdapter extends RecyclerView.Adapter<MealSuperListAdapter.MealSuperListHolder> {

    private Context context;
    private List<DietTypeBean> list;
    private RadioMealChildListListener mListener;
    /**
     * Currency prefix passed unchanged to every child adapter, which puts it in front of item
     * surcharge text.
     */
    private  String baseCurr;
    public MealSuperListAdapter(Context context, List<DietTypeBean> list,String baseCurr,RadioMealChildListListener mListener) {
        this.context = context;
        this.list=list;
        this.baseCurr=baseCurr;
        this.mListener=mListener;

    }

    @Override
    public MealSuperListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.select_meal_list_super_item,parent,false);
        return new MealSuperListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MealSuperListHolder holder, int position) {
        final DietTypeBean dietTypeBean=list.get(position);
        holder.tv_meal_name.setText(dietTypeBean.set_meal_rule_name);
        // Equal bounds show a single number: min=max=2 gives " (可選2份)", while min 0 and max 3
        // gives " (可選0-3份)".
        if(dietTypeBean.select_min==dietTypeBean.select_max){
            holder.tv_can_choose_num.setText(" (可選"+dietTypeBean.select_min+"份)");
        }else {
            holder.tv_can_choose_num.setText(" (可選"+dietTypeBean.select_min+"-"+dietTypeBean.select_max+"份)");
        }
        // A new layout manager and child adapter are built on every bind, so a recycled row never
        // keeps the previous rule's child list. Selection state survives because the child adapter
        // is given the bean itself.
        holder.rv_meal_child_list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        //判断当前的套餐规则为单选还是多选
        if(dietTypeBean.select_min==0&&dietTypeBean.select_max==1||
                dietTypeBean.select_min==1&&dietTypeBean.select_max==1||
                dietTypeBean.select_min>=1&&dietTypeBean.sm_rule_count==1){
            //单选框
            RadioMealChildListAdapter adapter=new RadioMealChildListAdapter(context,dietTypeBean,baseCurr);
            // The radio adapter is used for 0–1 rules, 1–1 rules, or any rule with min at least 1
            // and only one item. For example, min 2 with sm_rule_count 1 still goes here.
            adapter.mListener=mListener;
            holder.rv_meal_child_list.setAdapter(adapter);
        }else {
            //复选框
            SubAndAddMealChildListAdapter adapter=new SubAndAddMealChildListAdapter(context,dietTypeBean,baseCurr);
            // Every other combination lands here, for example min 1 and max 3 over four items.
            adapter.mListener=mListener;
            holder.rv_meal_child_list.setAdapter(adapter);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of a NullPointerException.
        if(list==null){
            return 0;
        }
        return list.size();
    }

    /**
     * Caches the row views once per inflated item so bind does no lookups.
     */
    class MealSuperListHolder extends  RecyclerView.ViewHolder{
        TextView tv_meal_name,tv_can_choose_num;
        MealRecyclerView rv_meal_child_list;
        public MealSuperListHolder(@NonNull View itemView) {
            super(itemView);
            tv_meal_name=itemView.findViewById(R.id.tv_meal_name);
            tv_can_choose_num=itemView.findViewById(R.id.tv_can_choose_num);
            rv_meal_child_list=itemView.findViewById(R.id.rv_meal_child_list);

        }
    }
}
