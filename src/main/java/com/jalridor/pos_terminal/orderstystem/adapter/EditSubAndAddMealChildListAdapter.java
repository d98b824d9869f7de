/*
 * Renders one selection rule's options as counter rows with plus and minus buttons, for rules that
 * allow several picks. The constructor seeds the rule's selectCount from the options' isdefault
 * values. After that, each click changes one option's count and the rule's selectCount together,
 * rechecks isAccToRule against select_min, calls the price callback and rebinds every row. Binding
 * writes nothing to the beans: it shows each option's count and its price times that count, and
 * enables or greys the buttons from count and from selectCount against select_max.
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

public class EditSubAndAddMealChildListAdapter extends RecyclerView.Adapter<EditSubAndAddMealChildListAdapter.SubAndAddMealChildListHolder> {

    // 组合商品实体类
    private DietTypeBean dietTypeBean;

    // 上下文
    private Context context;

    // 组合商品内部分类列表
    private ArrayList<FoodTypeBean> sm_rule_list;

    /**
     * Assigned by the creating adapter after construction; both button handlers call it before
     * rebinding.
     */
    public RadioMealChildListListener mListener = null;
    // 当前货币类型
    private String baseCurr;
    public EditSubAndAddMealChildListAdapter(Context context, DietTypeBean dietTypeBean, String baseCurr) {
        this.baseCurr = baseCurr;
        this.dietTypeBean = dietTypeBean;
        this.context = context;
        // The rule bean's own option list is used, so counts changed here stay on the DietTypeBean
        // passed in.
        this.sm_rule_list = dietTypeBean.sm_rule_list;
        // 设置已选数量
        dietTypeBean.selectCount = 0;
        // 计算出默认选中数量
        for(FoodTypeBean item:sm_rule_list){
            // Each option's isdefault is added in, e.g. defaults of 1, 0 and 1 give selectCount 2.
            dietTypeBean.selectCount = dietTypeBean.selectCount + item.isdefault;
        }
        // 如果默认选中数量大于等于最少选择数量
        if(dietTypeBean.selectCount >= dietTypeBean.select_min){
            // With select_min 2 that example is met; with select_min 3 it stays unmet until
            // another pick is added.
            dietTypeBean.isAccToRule = true;
        }
        else {
            // 如果默认选择数量小于最少选择数量
            dietTypeBean.isAccToRule = false;
        }
    }

    @Override
    public SubAndAddMealChildListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.sub_add_meal_list_child_item, viewGroup, false);
        return new SubAndAddMealChildListHolder(v);
    }

    @Override
    public void onBindViewHolder(SubAndAddMealChildListHolder subAndAddMealChildListHolder, int i) {
        // 子项
        final FoodTypeBean foodTypeBean = sm_rule_list.get(i);
        // 主标题
        subAndAddMealChildListHolder.tv_child_good_name.setText(foodTypeBean.goods_name);

        // A zero price hides the price view, though its text is still set below.
        if (foodTypeBean.shop_price > 0.0) {
            subAndAddMealChildListHolder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        }else if(foodTypeBean.shop_price < 0.0) {
            subAndAddMealChildListHolder.tv_meal_child_good_price.setVisibility(View.VISIBLE);
        }else {
            subAndAddMealChildListHolder.tv_meal_child_good_price.setVisibility(View.GONE);

        }
        // Unpicked options show the unit price in grey; picked ones show price times count in dark
        // text, e.g. 4.5 with count 2 gives "+$9.00".
        if (foodTypeBean.count == 0) {
            if(foodTypeBean.shop_price < 0.0){

                // Negative prices put the minus before the currency, e.g. -2 gives "-$2.00".
                subAndAddMealChildListHolder.tv_meal_child_good_price.setText("-"+baseCurr+doubleToString(Math.abs(Double.valueOf(foodTypeBean.shop_price))));
            }else{

                subAndAddMealChildListHolder.tv_meal_child_good_price.setText("+"+baseCurr+doubleToString(Double.valueOf(foodTypeBean.shop_price)));
            }
            subAndAddMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#9b9b9b"));
        }else {
            if(foodTypeBean.shop_price < 0.0){
                subAndAddMealChildListHolder.tv_meal_child_good_price.setText("-"+baseCurr+doubleToString(Math.abs(foodTypeBean.shop_price*foodTypeBean.count)));
            }else{
                subAndAddMealChildListHolder.tv_meal_child_good_price.setText("+"+baseCurr+doubleToString(foodTypeBean.shop_price*foodTypeBean.count));
            }
            subAndAddMealChildListHolder.tv_meal_child_good_price.setTextColor(Color.parseColor("#3f3f3f"));

        }
        // 显示数量
        subAndAddMealChildListHolder.tv_meal_cart_num.setText(foodTypeBean.count+"");
        // 判断加号和减号按钮按钮的状态
        if (dietTypeBean.selectCount == dietTypeBean.select_max) {
            // Add is greyed on every row once the rule-wide selectCount reaches select_max, not
            // just on rows with picks.
            subAndAddMealChildListHolder.iv_meal_cart_add.setBackgroundResource(R.drawable.cant_add);
        }else {
            subAndAddMealChildListHolder.iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add);
        }
        if (foodTypeBean.count > 0) {
            // Minus is active only while this option has at least one pick.
            subAndAddMealChildListHolder.iv_meal_cart_sub.setBackgroundResource(R.drawable.meal_sub);
        }else {
            subAndAddMealChildListHolder.iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
        }


        // 减少子物件
        subAndAddMealChildListHolder.iv_meal_cart_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring minus at zero keeps this option's count from going negative.
                if (foodTypeBean.count == 0) {
                    return;
                }
                foodTypeBean.count -= 1;

                // The rule total drops with the option, e.g. select_min 1 and selectCount going
                // from 1 to 0 makes isAccToRule false.
                dietTypeBean.selectCount -= 1;
                // 如果已选数量大于等于最少选择数量
                if(dietTypeBean.selectCount >= dietTypeBean.select_min){
                        dietTypeBean.isAccToRule = true;
                }
                else {
                    // 如果已选数量小于最少选择数量
                        dietTypeBean.isAccToRule = false;
                }
                // 通知外部更新金额
                mListener.changeMoneyAndBg();
                // 更新组合商品的内容颜色
                notifyDataSetChanged();
            }
        });
        subAndAddMealChildListHolder.iv_meal_cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds stop at the rule's maximum, e.g. select_max 3 with picks of 2 and 1 on two
                // options blocks both add buttons.
                if (dietTypeBean.selectCount == dietTypeBean.select_max) {
                    return;
                }
                // count and selectCount rise together; the rule check, callback and rebind then
                // follow in the same order as in the minus handler.
                foodTypeBean.count += 1;
                dietTypeBean.selectCount += 1;
                // 如果已选数量大于等于最少选择数量
                if(dietTypeBean.selectCount >= dietTypeBean.select_min){
                    dietTypeBean.isAccToRule = true;
                }
                else {
                    // 如果已选数量小于最少选择数量
                    dietTypeBean.isAccToRule = false;
                }
                // 通知外部更新金额
                mListener.changeMoneyAndBg();
                // 更新组合商品的内容颜色
                notifyDataSetChanged();
            }
        });
        // 如果只有一个分类，隐藏分割线
        if (dietTypeBean.sm_rule_count == 1) {
            subAndAddMealChildListHolder.view_line.setVisibility(View.GONE);
        }
        else{
            // 最后一个隐藏分割线
            if(i == sm_rule_list.size() - 1){
                subAndAddMealChildListHolder.view_line.setVisibility(View.GONE);
            }
            else{
                subAndAddMealChildListHolder.view_line.setVisibility(View.VISIBLE);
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
     * Rounds half-up to two places through BigDecimal.valueOf, which uses the double's shortest
     * decimal text, so 1.005 gives 1.01.
     */
    public static double getFormatNumber(double doubleValue) {
        BigDecimal b = BigDecimal.valueOf(doubleValue);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    // double转换为字符串
    public static String doubleToString(double num){

        // Formatting after rounding pads to two decimals, e.g. 7 gives "7.00".
        num = getFormatNumber(num);

        return String.format("%.2f",num);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class SubAndAddMealChildListHolder extends RecyclerView.ViewHolder{
        // 每一解优惠品商子项名称，价格
        TextView tv_child_good_name,tv_meal_child_good_price,tv_meal_cart_num;
        // 每一解优惠品商子加减按钮
        ImageView iv_meal_cart_sub,iv_meal_cart_add;
        View view_line;

        public SubAndAddMealChildListHolder(View itemView) {
            super(itemView);
            tv_child_good_name = itemView.findViewById(R.id.tv_child_good_name);
            tv_meal_child_good_price = itemView.findViewById(R.id.tv_meal_child_good_price);
            iv_meal_cart_sub = itemView.findViewById(R.id.iv_meal_cart_sub);
            tv_meal_cart_num = itemView.findViewById(R.id.tv_meal_cart_num);
            iv_meal_cart_add = itemView.findViewById(R.id.iv_meal_cart_add);
            view_line = itemView.findViewById(R.id.view_line);

        }
    }
}
