/*
 * Renders one selection rule's options as radio rows and keeps the selection state on the shared
 * beans. Each FoodTypeBean's count marks whether it is picked, and the DietTypeBean's selectCount
 * and isAccToRule record the picks and whether the rule is met. Binding a row both paints its
 * radio and price colour and writes that state. A click changes counts and calls
 * notifyDataSetChanged, so the rebind of every row brings rule fields and colours into line. Rules
 * that need a pick and have sm_rule_count 1 are selected on bind, optional rules toggle, and a
 * required pick among several keeps one option picked once chosen.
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

public class EditRadioMealChildListAdapter extends RecyclerView.Adapter<EditRadioMealChildListAdapter.RadioMealChildListHolder> {


    // 组合商品实体类
    private DietTypeBean dietTypeBean;

    // 上下文
    private Context context;

    // 组合商品内部分类列表
    private ArrayList<FoodTypeBean> sm_rule_list;
    /**
     * Public and null by default; the creator assigns it after construction, and it is called from
     * the optional-rule click and from binding a picked required option.
     */
    public RadioMealChildListListener mListener = null;
    // 当前货币类型
    private String baseCurr;
    public EditRadioMealChildListAdapter(Context context, DietTypeBean dietTypeBean, String baseCurr) {
        this.baseCurr = baseCurr;
        this.dietTypeBean = dietTypeBean;
        this.context = context;
        // The option list is the rule bean's own list, so count changes made here stay on the
        // DietTypeBean that was passed in.
        this.sm_rule_list = dietTypeBean.sm_rule_list;
    }

    @Override
    public EditRadioMealChildListAdapter.RadioMealChildListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.radio_meal_list_child_item, viewGroup, false);
        return new EditRadioMealChildListAdapter.RadioMealChildListHolder(v);
    }

    @Override
    public void onBindViewHolder(EditRadioMealChildListAdapter.RadioMealChildListHolder radioMealChildListHolder, int i) {
        final FoodTypeBean foodTypeBean = sm_rule_list.get(i);
        radioMealChildListHolder.tv_child_good_name.setText(foodTypeBean.goods_name);
        // Positive prices show as a surcharge, e.g. 2.5 with baseCurr "$" gives "+$2.50"; a zero
        // price hides the text.
        if (foodTypeBean.shop_price > 0.0) {
            radioMealChildListHolder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            radioMealChildListHolder.tv_meal_child_good_price.setText("+"+baseCurr+doubleToString(foodTypeBean.shop_price));
        }else if (foodTypeBean.shop_price < 0.0) {
            radioMealChildListHolder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
            // Negative prices put the minus before the currency, e.g. -3 gives "-$3.00".
            radioMealChildListHolder.tv_meal_child_good_price.setText("-"+baseCurr+doubleToString(Math.abs(foodTypeBean.shop_price)));
        }
        else {
            radioMealChildListHolder.tv_meal_child_good_price.setVisibility(View.GONE);

        }
        // 单选小组合商品
        if ((dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1)) {
            // A required rule with sm_rule_count 1 is forced on at every bind: the option's
            // isdefault and count become 1 and the rule records one pick and is marked met.
            radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            foodTypeBean.isdefault = 1;
            foodTypeBean.count = 1;
            dietTypeBean.selectCount = 1;
            dietTypeBean.isAccToRule = true;
        }
        else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1 && dietTypeBean.sm_rule_count == 1) {
            radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
            radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
            foodTypeBean.isdefault = 1;
            foodTypeBean.count = 1;
            dietTypeBean.selectCount = 1;
            dietTypeBean.isAccToRule = true;
        }
        // 可以不选单选组合商品
        else if (dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1) {
            // Optional single pick: the rule is met whether or not anything is chosen, so only the
            // radio image and price colour follow count.
            if (foodTypeBean.count == 1) {
                radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                // Only the picked row writes selectCount on bind; clearing a pick is recorded by
                // the click handler below.
                dietTypeBean.selectCount = 1;
            }
            else {
                radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
            }
            dietTypeBean.isAccToRule = true;
            radioMealChildListHolder.iv_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据选择状态更换价格颜色
                    // 当前已选中
                    if (foodTypeBean.count == 1) {
                        // Clicking the picked option clears it, leaving the rule with no pick.
                        foodTypeBean.count = 0;
                    }
                    // 当前未被选中
                    else {
                        // Picking another option first clears every option, so at most one count
                        // is 1.
                        for(FoodTypeBean item:sm_rule_list){
                            item.count = 0;
                        }
                        foodTypeBean.count = 1;
                    }
                    // selectCount becomes 1 after a pick and 0 after a clear.
                    dietTypeBean.selectCount = foodTypeBean.count;
                    // Rebinding refreshes every row's radio and price colour.
                    notifyDataSetChanged();
                    // 更新规则，颜色
                    mListener.changeMoneyAndBg();

                }
            });
        }
        // 必选单选组合商品
        else {
            // Required single pick among several options; isAccToRule and selectCount are written
            // only by the row whose count is 1.
            if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1 && dietTypeBean.sm_rule_count > 1) {
                if (foodTypeBean.count == 1) {
                    radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_seleted);
                    radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));
                    dietTypeBean.isAccToRule = true;
                    dietTypeBean.selectCount = 1;
                    // Runs on each bind of the picked row, which is how a click here reaches the
                    // price callback, since the click handler below only changes counts and
                    // rebinds.
                    mListener.changeMoneyAndBg();
                }
                else {
                    radioMealChildListHolder.iv_radio.setBackgroundResource(R.drawable.radio_selete);
                    radioMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
                }
                radioMealChildListHolder.iv_radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 根据选择状态更换价格颜色
                        for(FoodTypeBean item:sm_rule_list){
                            item.count = 0;
                        }
                        // All options are cleared before the clicked one is marked, so it becomes
                        // the only pick; clicking the picked row again keeps it picked.
                        foodTypeBean.count = 1;
                        notifyDataSetChanged();
                    }
                });
            }
        }
        // 如果只有一个分类，隐藏分割线
        if (dietTypeBean.sm_rule_count == 1) {
            radioMealChildListHolder.view_line.setVisibility(View.GONE);
        }
        else{
            // 最后一个隐藏分割线
            if(i == sm_rule_list.size() - 1){
                radioMealChildListHolder.view_line.setVisibility(View.GONE);
            }
            else{
                radioMealChildListHolder.view_line.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public int getItemCount() {
        // No option list means no rows.
        if (sm_rule_list == null) {
            return 0;
        }
        return sm_rule_list.size();
    }

    /**
     * Rounds half-up to two decimals, e.g. 2.345 gives 2.35.
     */
    public static double getFormatNumber(double doubleValue) {
        BigDecimal b = BigDecimal.valueOf(doubleValue);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    // double转换为字符串
    public static String doubleToString(double num){

        // Rounding comes first, then formatting pads to two decimals, e.g. 3 gives "3.00".
        num = getFormatNumber(num);

        return String.format("%.2f",num);
    }

    /**
     * Caches the row's views, looked up once when the row is inflated.
     */
    class RadioMealChildListHolder extends RecyclerView.ViewHolder{
        // 每一解优惠品商子项名称，价格
        TextView tv_child_good_name,tv_meal_child_good_price;
        // 每一解优惠品商子单选按钮
        ImageView iv_radio;
        View view_line;
        public RadioMealChildListHolder(View itemView) {
            super(itemView);
            tv_child_good_name = itemView.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price = itemView.findViewById(R.id.tv_meal_child_good_price);
            iv_radio = itemView.findViewById(R.id.iv_radio);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }
}
