/*
 * Builds the edit screen for a set meal as one card per selection rule, each showing the rule
 * name, how many options may be picked, and a nested vertical list of that rule's options. The
 * rule's min and max picks decide which child adapter the nested list gets: a radio list when at
 * most one option can or must be chosen, otherwise a plus/minus counter list. The same listener is
 * handed to every child adapter, so a change in any rule reaches one outside callback.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;
import com.jalridor.pos_terminal.orderstystem.view.MealRecyclerView;

import java.util.List;

public class EditMealSuperListAdapter extends RecyclerView.Adapter<EditMealSuperListAdapter.MealSuperListHolder> {

    // 规则列表
    private List<DietTypeBean> list;
    // 上下文
    private Context context;
    // 当前货币类型
    private String baseCurr;

    /**
     * Not called here; it is passed on to every child adapter created in onBindViewHolder.
     */
    private RadioMealChildListListener mListener;
    // 组合商品构造器
    public EditMealSuperListAdapter(Context context, List<DietTypeBean> list, String baseCurr, RadioMealChildListListener mListener) {
        this.context = context;
        this.list = list;
        this.baseCurr = baseCurr;
        this.mListener = mListener;
    }

    @Override
    public MealSuperListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.select_meal_list_super_item,viewGroup,false);
        return new MealSuperListHolder(v);
    }

    @Override
    public void onBindViewHolder(MealSuperListHolder mealSuperListHolder, int i) {
        // 规则
        final DietTypeBean dietTypeBean = list.get(i);
        // 名称
        mealSuperListHolder.tv_meal_name.setText(dietTypeBean.set_meal_rule_name);
        // 可限制选择数量
        if (dietTypeBean.select_min == dietTypeBean.select_max) {
            // Equal limits show one number, e.g. min 2 and max 2 gives " (可選2份)".
            mealSuperListHolder.tv_can_choose_num.setText(" (可選"+dietTypeBean.select_min+"份)");
        }
        else {
            // Otherwise the range is shown, e.g. min 0 and max 3 gives " (可選0-3份)".
            mealSuperListHolder.tv_can_choose_num.setText(" (可選"+dietTypeBean.select_min+"-"+dietTypeBean.select_max+"份)");
        }
        // 子列表使用垂直线性布局
        mealSuperListHolder.rv_meal_child_list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        // 判断使用哪个布局
        // 单选商品组合
        if ((dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1)
                ||(dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1)
                ||(dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1)) {
            // Chosen for min 0 max 1, for min 1 max 1, or when at least one pick is required and
            // sm_rule_count is 1; e.g. min 2, max 4 and sm_rule_count 3 falls to the counter list
            // instead.
            EditRadioMealChildListAdapter adapter = new EditRadioMealChildListAdapter(context,dietTypeBean,baseCurr);
            // Set right after construction because the child adapter calls it from its click
            // handlers and, for a picked required option, while binding.
            adapter.mListener = mListener;
            mealSuperListHolder.rv_meal_child_list.setAdapter(adapter);
        }else {
            // 加减组合商品
            EditSubAndAddMealChildListAdapter adapter = new EditSubAndAddMealChildListAdapter(context,dietTypeBean,baseCurr);
            adapter.mListener = mListener;
            mealSuperListHolder.rv_meal_child_list.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // A null rule list shows no cards.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    class MealSuperListHolder extends RecyclerView.ViewHolder{
        // 单选组合商品标题栏
        TextView tv_meal_name;
        TextView tv_can_choose_num;
        // 单选组合商品列表
        MealRecyclerView rv_meal_child_list;
        public MealSuperListHolder(View itemView) {
            super(itemView);
            tv_meal_name = itemView.findViewById(R.id.tv_meal_name);
            tv_can_choose_num = itemView.findViewById(R.id.tv_can_choose_num);
            rv_meal_child_list = itemView.findViewById(R.id.rv_meal_child_list);
        }
    }
}
