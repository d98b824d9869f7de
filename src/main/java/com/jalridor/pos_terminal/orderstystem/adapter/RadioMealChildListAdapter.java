/*
 * Renders the items of one set-meal rule as radio-style rows, each with name and surcharge, and
 * writes selection state directly into the shared beans: isdefault and count on each FoodTypeBean,
 * and selectCount and isAccToRule on the DietTypeBean. The branch taken depends on the rule's
 * select_min, select_max and sm_rule_count. Single-item rules are auto-selected during bind, 0–1
 * rules toggle on tap, and 1–1 rules with several items let one be picked. Taps rewrite the beans
 * and then refresh the whole list, and mListener.changeMoneyAndBg lets the host react to selection
 * changes.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 业务逻辑:套餐单选框规则列表下的子列表的Adapter
 */
public class RadioMealChildListAdapter extends RecyclerView.Adapter<RadioMealChildListAdapter.RadioMealChildListHolder> {
    private  String baseCurr;
    private Context context;
    private ArrayList<FoodTypeBean> sm_rule_list;
    private DietTypeBean dietTypeBean;
    /**
     * Public field that MealSuperListAdapter sets after construction; it must be set before
     * binding reaches a branch that calls it.
     */
    public RadioMealChildListListener mListener=null;

    public RadioMealChildListAdapter(Context context, DietTypeBean  dietTypeBean,String baseCurr) {
        this.baseCurr=baseCurr;
        this.dietTypeBean=dietTypeBean;
        this.context=context;
        // The rule's own list is kept by reference, so selection edits made here change the rule's
        // items directly.
        this.sm_rule_list=dietTypeBean.sm_rule_list;
    }

    @Override
    public RadioMealChildListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.radio_meal_list_child_item, parent, false);
        return new RadioMealChildListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RadioMealChildListHolder holder, int position) {
        final FoodTypeBean  foodTypeBean=sm_rule_list.get(position);

        holder.tv_child_good_name.setText(foodTypeBean.goods_name);
        // With baseCurr "HK$", a price of 5.5 shows "+HK$5.50" and -3 shows "-HK$3.00" (absolute
        // value, sign added in front). A price of zero hides the label.
        if(foodTypeBean.shop_price>0){
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            holder.tv_meal_child_good_price.setText("+"+baseCurr+doubleToString(foodTypeBean.shop_price));
        }else if(foodTypeBean.shop_price<0){
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            holder.tv_meal_child_good_price.setText("-"+baseCurr+doubleToString(Math.abs(foodTypeBean.shop_price)));
        }else {
            holder.tv_meal_child_good_price.setVisibility(View.GONE);
        }


        //1.满足第一种情况.最小选择至少是1,且套餐规则只有一个单品
        if(dietTypeBean.select_min>=1&&dietTypeBean.sm_rule_count==1){
            // Binding here changes the beans: the rule's item is forced selected with count 1. No
            // click listener is attached, so the user cannot deselect it.
            holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            //直接选中这个单品
            foodTypeBean.isdefault=1;
            foodTypeBean.count=1;
            dietTypeBean.selectCount=1;
            dietTypeBean.isAccToRule=true;
        }//2.第二种情如果套餐规则单选且只有一个单品.直接选中这个单品
        else if(dietTypeBean.select_min==1&&dietTypeBean.select_max==1&&dietTypeBean.sm_rule_count==1){
            holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            foodTypeBean.isdefault=1;
            foodTypeBean.count=1;
            dietTypeBean.selectCount=1;
            dietTypeBean.isAccToRule=true;
        }
        //3.如果是第三种情况.最小选择是0,最大是1,且根据单品选中情况设置背景
        else if (dietTypeBean.select_min==0&&dietTypeBean.select_max==1){
            // The look is read from isdefault, so each notifyDataSetChanged repaints rows from the
            // beans.
            if(foodTypeBean.isdefault==1){
                holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                dietTypeBean.selectCount=1;
            }else {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
            }
            // A 0–1 rule is satisfied with zero or one pick, so it is marked valid whatever is
            // selected.
            dietTypeBean.isAccToRule=true;
            holder.iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected item clears it, since zero picks are allowed. Tapping
                    // another item first clears every item, so at most one stays selected.
                    if(foodTypeBean.isdefault==1){
                        //1.自己取消选中
                        foodTypeBean.isdefault=0;
                        foodTypeBean.count=0;
                    }else {
                        //2.如果自己没有选中,先清空其它item的选中情况
                        for (FoodTypeBean ruleItem:sm_rule_list){
                            ruleItem.isdefault=0;
                            ruleItem.count=0;
                        }
                        //3.选中自己的item
                        foodTypeBean.isdefault=1;
                        foodTypeBean.count=1;
                    }
                    // selectCount follows the tapped item: 1 after selecting it, 0 after
                    // deselecting it.
                    dietTypeBean.selectCount=foodTypeBean.count;
                    //4.刷新Adapter
                    RadioMealChildListAdapter.this.notifyDataSetChanged();
                    //5.回调ChildList的点击事件
                    mListener.changeMoneyAndBg();
                }
            });
        }
        //4.最小选择是1,最大是1,且根据单品选中情况来设置背景
        else if(dietTypeBean.select_min==1&&dietTypeBean.select_max==1&&dietTypeBean.sm_rule_count>1){
            // When the selected row is bound, this branch marks the rule valid and calls
            // mListener.changeMoneyAndBg during binding itself.
            if(foodTypeBean.isdefault==1){
                holder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                dietTypeBean.isAccToRule=true;
                dietTypeBean.selectCount=1;
                mListener.changeMoneyAndBg();
            }else {
                holder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
            }
            holder.iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //1.清空其它item的选中情况
                    for (FoodTypeBean ruleItem:sm_rule_list){
                        // This handler changes only isdefault. The rebind triggered by
                        // notifyDataSetChanged then sets selectCount and isAccToRule and calls the
                        // listener for the newly selected row.
                        ruleItem.isdefault=0;
                    }
                    //2.设置自己的选中
                    foodTypeBean.isdefault=1;
                    //3.刷新Adapter
                    RadioMealChildListAdapter.this.notifyDataSetChanged();
                }
            });
        }

        //5.如果套餐规则只有一个单品.设置分割线不可见
        if(dietTypeBean.sm_rule_count==1){
            // No divider is shown for a single-item rule or under the last row; every other row
            // shows one.
            holder.view_line.setVisibility(View.GONE);
        }else {
            if(position==sm_rule_list.size()-1){
                holder.view_line.setVisibility(View.GONE);
            }else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
         // A null sm_rule_list gives an empty list.
         if(sm_rule_list==null){
             return 0;
         }
        return sm_rule_list.size();
    }

    class RadioMealChildListHolder extends RecyclerView.ViewHolder{
        TextView tv_child_good_name,tv_meal_child_good_price;
        ImageView iv_radio;
        View view_line;
        public RadioMealChildListHolder(@NonNull View itemView) {
            super(itemView);
            tv_child_good_name=itemView.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price=itemView.findViewById(R.id.tv_meal_child_good_price);
            iv_radio=itemView.findViewById(R.id.iv_radio);
            view_line=itemView.findViewById(R.id.view_line);


        }
    }
    /**
     * Rounds half up to two decimals, e.g. 2.345 becomes 2.35; BigDecimal.valueOf reads the
     * double's shortest decimal form, not its exact binary value.
     */
    public static double getFormatNumber(double dval){
        BigDecimal b = BigDecimal.valueOf(dval);
        double db = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return  db;
    }
    /**
     * The value is rounded half up first, then formatted with %.2f in the default locale; for
     * example, 2.345 becomes "2.35".
     */
    public static String doubleToString(double num) {
        return String.format("%.2f", getFormatNumber(num));

    }
}
