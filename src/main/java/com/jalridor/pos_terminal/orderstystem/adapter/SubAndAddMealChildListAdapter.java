/*
 * Lists the options of one set-meal group and lets the user choose how many of each with minus and
 * plus. Each option's isdefault is its chosen count. The group's selectCount is kept equal to the
 * sum of those counts, and isAccToRule records whether selectCount has reached select_min. The
 * constructor recomputes both values from the current counts, and each click adjusts them, calls
 * mListener.changeMoneyAndBg() and rebinds the whole list. mListener starts as null, so it must be
 * set before the first click.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SubAndAddMealChildListAdapter extends RecyclerView.Adapter<SubAndAddMealChildListAdapter.SubAndAddMealChildListHolder> {

    /**
     * Currency code placed between the sign and the amount in every price label.
     */
    private String baseCurr;
    private Context context;
    private ArrayList<FoodTypeBean> sm_rule_list;
    public RadioMealChildListListener mListener = null;
    private DietTypeBean dietTypeBean;

    public SubAndAddMealChildListAdapter(Context context, DietTypeBean dietTypeBean, String base_currency_code) {
        this.baseCurr = base_currency_code;
        this.dietTypeBean = dietTypeBean;
        this.context = context;
        // The option list is shared with the group bean, so counts changed here are seen by anyone
        // holding that DietTypeBean.
        sm_rule_list = dietTypeBean.sm_rule_list;
        // Resetting to 0 before summing keeps a second adapter over the same group from counting
        // twice, e.g. counts 1, 0 and 2 give selectCount 3, which meets a select_min of 2.
        dietTypeBean.selectCount = 0;
        for (FoodTypeBean smRuleListBean : sm_rule_list) {
            //改变选中数量
            dietTypeBean.selectCount += smRuleListBean.isdefault;//进入页面时套餐已选择的数量
        }
        //判断是否满足套餐规则
        if (dietTypeBean.selectCount >= dietTypeBean.select_min) {
            dietTypeBean.isAccToRule = true;
        } else {
            dietTypeBean.isAccToRule = false;
        }
    }

    @Override
    public SubAndAddMealChildListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sub_add_meal_list_child_item, parent, false);
        return new SubAndAddMealChildListHolder(view);
    }

    @Override
    public void onBindViewHolder(SubAndAddMealChildListHolder holder, int position) {
        final FoodTypeBean foodTypeBean = sm_rule_list.get(position);
        holder.tv_child_good_name.setText(foodTypeBean.goods_name);
        //价格
        if(Double.valueOf(foodTypeBean.shop_price)>0){
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        }else if(Double.valueOf(foodTypeBean.shop_price)<0){
            holder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        }else{
            holder.tv_meal_child_good_price.setVisibility(View.GONE);
        }
        //价格
        if (foodTypeBean.isdefault == 0) {
            //未选择
            if (Double.valueOf(foodTypeBean.shop_price) < 0) {
                // A negative price is shown with an explicit minus and its absolute value, e.g.
                // -1.5 becomes "-" + baseCurr + "1.50"; an unselected option shows its unit price.
                holder.tv_meal_child_good_price.setText("-" + baseCurr + doubleToString(Math.abs(foodTypeBean.shop_price)));
            } else {
                holder.tv_meal_child_good_price.setText("+" + baseCurr + doubleToString(foodTypeBean.shop_price));
            }
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            //选择
            if (Double.valueOf(foodTypeBean.shop_price) < 0) {
                // A selected option shows unit price times its count, e.g. 2.0 × 3 shows "+" +
                // baseCurr + "6.00".
                holder.tv_meal_child_good_price.setText("-" + baseCurr + doubleToString(Math.abs(foodTypeBean.shop_price * foodTypeBean.isdefault)));
            } else {
                holder.tv_meal_child_good_price.setText("+" + baseCurr + doubleToString(foodTypeBean.shop_price * foodTypeBean.isdefault));
            }
            // A selected option's price is drawn in a different colour from an unselected one.
            holder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
        }
        holder.tv_meal_cart_num.setText("" + foodTypeBean.isdefault);
        // This compares the group total, so once the group is full, every row shows the plus as
        // disabled, not only the last one clicked.
        if (dietTypeBean.selectCount == dietTypeBean.select_max) {
            holder.iv_meal_cart_add.setBackgroundResource(R.drawable.cant_add);
        } else {
            holder.iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add);
        }
        // Minus looks enabled only while this option has a count above zero, matching the early
        // return in its click handler.
        if (foodTypeBean.isdefault > 0) {
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.meal_sub);
        } else {
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
        }
        //点击减号
        holder.iv_meal_cart_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (foodTypeBean.isdefault == 0) {
                    //已经为0不可再减
                    return;
                }
                // The option count and the group total drop together, keeping selectCount equal to
                // the sum of the isdefault values.
                foodTypeBean.isdefault -= 1;
                dietTypeBean.selectCount -= 1;
                if (dietTypeBean.selectCount >= dietTypeBean.select_min) {
                    dietTypeBean.isAccToRule = true;
                } else {
                    dietTypeBean.isAccToRule = false;
                }
                //改变适配器
                mListener.changeMoneyAndBg();
                // Every row's plus icon depends on the group total, so one option's change
                // requires all rows to rebind.
                notifyDataSetChanged();//整个list列表
            }
        });
        //点击加号
        holder.iv_meal_cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断总数量.最大值不能再加
                if (dietTypeBean.selectCount == dietTypeBean.select_max) {
                    return;
                }
                // The option count and the group total rise together, keeping the same sum as the
                // minus handler does.
                foodTypeBean.isdefault += 1;
                //改变选中数量
                dietTypeBean.selectCount += 1;
                if (dietTypeBean.selectCount >= dietTypeBean.select_min) {
                    dietTypeBean.isAccToRule = true;
                } else {
                    dietTypeBean.isAccToRule = false;
                }
                //改变适配器
                mListener.changeMoneyAndBg();
                notifyDataSetChanged();//整个list列表
            }
        });

        // The separator is hidden when sm_rule_count is 1 and on the last option; every other row
        // shows it.
        if(dietTypeBean.sm_rule_count==1){
            //只有一组时不显示分隔线
            holder.view_line.setVisibility(View.GONE);
        }else{
            if(position==sm_rule_list.size()-1){
                //到最后一条不显示
                holder.view_line.setVisibility(View.GONE);
            }else{
                holder.view_line.setVisibility(View.VISIBLE);
            }
        }
    }
    class SubAndAddMealChildListHolder extends RecyclerView.ViewHolder {

        TextView tv_child_good_name,tv_meal_child_good_price, tv_meal_cart_num;
        ImageView iv_meal_cart_sub,iv_meal_cart_add;
        View view_line;

        public SubAndAddMealChildListHolder(View view) {
            super(view);
            tv_child_good_name = (TextView) view.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price = (TextView) view.findViewById(R.id.tv_meal_child_good_price);
            iv_meal_cart_sub = (ImageView) view.findViewById(R.id.iv_meal_cart_sub);
            tv_meal_cart_num = (TextView) view.findViewById(R.id.tv_meal_cart_num);
            iv_meal_cart_add = (ImageView) view.findViewById(R.id.iv_meal_cart_add);
            view_line = (View) view.findViewById(R.id.view_line);
        }
    }

    @Override
    public int getItemCount() {
        // A null option list yields no rows.
        if (sm_rule_list == null) {
            return 0;
        } else {
            return sm_rule_list.size();
        }
    }

    /**
     * Rounds half-up to two decimal places, e.g. 2.345 becomes 2.35.
     */
    public static double getFormatNumber(double doublevalue) {
        final int DEF_DIV_SCALE = 2;
        // BigDecimal.valueOf reads the shortest decimal form, so 1.005 rounds up to 1.01.
        BigDecimal b = BigDecimal.valueOf(doublevalue);
        return b.setScale(DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String doubleToString(double doublevalue) {
        // "%.2f" always prints two decimals, e.g. 3 becomes "3.00", using the default locale's
        // decimal separator.
        String amount = String.format("%.2f", getFormatNumber(doublevalue));
        return amount;
    }

}
