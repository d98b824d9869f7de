/*
 * Renders the shopping cart, one row per chosen item, with minus, plus, delete and, for set meals
 * only, an edit button and a nested list of the chosen components. Every button writes straight
 * into the shared list or the GoodsBean objects. It then calls
 * TotalMoneyListener.totalMoneyChanged() so the caller can recompute the total, and rebinds the
 * whole list so that numbering, stripes and line totals stay current. Editing a set meal opens
 * EditMealActivity for a result with ShoppingCartActivity.MEAL_REQYEST_CODE.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.EditMealActivity;
import com.jalridor.pos_terminal.orderstystem.ShoppingCartActivity;
import com.jalridor.pos_terminal.orderstystem.interfaces.TotalMoneyListener;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ShoppingCartHolder> {
    Context context;
    ArrayList<GoodsBean> choosedGoodsBeans;
    TotalMoneyListener totalMoneyListener;
    /**
     * The list is held by reference, so deletes and quantity changes made here are the same
     * objects the caller reads when it recomputes totals.
     */
    public ShoppingCartAdapter(Context context, ArrayList<GoodsBean> choosedGoodsBeans, TotalMoneyListener totalMoneyListener) {
        this.context = context;
        this.choosedGoodsBeans = choosedGoodsBeans;
        this.totalMoneyListener = totalMoneyListener;
    }

    @Override
    public ShoppingCartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_cart_item, parent, false);
        return new ShoppingCartHolder(view);
    }

    @Override
    public void onBindViewHolder(ShoppingCartHolder holder, int position) {
        // The item is final so the click listeners below can capture it; listeners are set again
        // on every bind, so a recycled row always acts on the item it currently shows.
        final GoodsBean goodsBean = choosedGoodsBeans.get(position);
        if (position % 2 == 0) {
            holder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.color_EEEEEE));
        } else {
            holder.ll_main.setBackgroundColor(context.getResources().getColor(R.color.color_D8D8D8));
        }
        holder.tv_goods_num.setText(""+(position+1));
        holder.tv_goods_name.setText(goodsBean.goods_name+" X"+goodsBean.goods_qty);
        holder.tv_single_price.setText(CommonUtils.doubleToString(goodsBean.shop_price));
        // The line total is unit price times quantity, e.g. 12.5 × 3 = 37.5, formatted by
        // CommonUtils.doubleToString.
        holder.tv_total_price.setText(CommonUtils.doubleToString(goodsBean.shop_price*goodsBean.goods_qty));
        holder.tv_meal_cart_num.setText(""+goodsBean.goods_qty);
        // The icon only shows the state; the minus click handler enforces the same floor of 1 on
        // its own.
        if (goodsBean.goods_qty > 1) {
            //可减
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.meal_sub);
        } else {
            //不可减
            holder.iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
        }
        // Only items with is_set_meal equal to 1 list their components and show the edit button;
        // every other value takes the plain path.
        if (goodsBean.is_set_meal == 1) {
            holder.ll_edit.setVisibility(View.VISIBLE);
            //套餐
            List<DietTypeBean> sm_rule = goodsBean.sm_rule;
            // Rows are recycled, so the component views from a previously bound item must be
            // cleared before adding this item's, or they would pile up.
            holder.ll_meal_container.removeAllViews();
            for (int i = 0; i < sm_rule.size(); i++) {
                DietTypeBean dietTypeBean = sm_rule.get(i);
                List<FoodTypeBean> sm_rule_list = dietTypeBean.sm_rule_list;
                for (int j = 0; j < sm_rule_list.size(); j++) {
                    FoodTypeBean foodTypeBean = sm_rule_list.get(j);
                    // isdefault serves as the chosen count of a component, and only components
                    // with a count above zero are listed.
                    if (foodTypeBean.isdefault > 0) {
                        //选中状态
                        View view = View.inflate(context, R.layout.meal_small_item, null);
                        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
                        TextView tv_single_price = (TextView) view.findViewById(R.id.tv_single_price);
                        TextView tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
                        // The component quantity scales with the meal quantity, e.g. isdefault 2
                        // and goods_qty 3 show "X6", and the next lines show unit price × 6 as the
                        // total.
                        tv_goods_name.setText("-" + foodTypeBean.goods_name + " X" + foodTypeBean.isdefault*goodsBean.goods_qty);
                        tv_single_price.setText(CommonUtils.doubleToString(foodTypeBean.shop_price));
                        tv_total_price.setText(CommonUtils.doubleToString(foodTypeBean.shop_price * foodTypeBean.isdefault*goodsBean.goods_qty));
                        holder.ll_meal_container.addView(view);
                    }
                }
            }
        } else {
            //非套餐 不展示修改按钮
            holder.ll_meal_container.removeAllViews();
            // Hiding the edit button on plain items matters because a recycled row may have shown
            // it for a set meal.
            holder.ll_edit.setVisibility(View.GONE);
        }
        //点击删除
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the redraw, so the total is recomputed from the list
                // that no longer holds this item.
                choosedGoodsBeans.remove(goodsBean);
                totalMoneyListener.totalMoneyChanged();
                notifyDataSetChanged();
            }
        });
        holder.iv_meal_cart_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current quantity is read from the displayed count, which bind sets from
                // goods_qty; at 1 the click returns, so the quantity never drops below 1.
                int cartMealNum = Integer.valueOf(holder.tv_meal_cart_num.getText().toString());
                if (cartMealNum == 1) {
                    return;
                }
                // goods_qty and goods_qtyTemp are changed together so that the two counters stay
                // in step.
                goodsBean.goods_qty--;
                goodsBean.goods_qtyTemp--;
                totalMoneyListener.totalMoneyChanged();
                notifyDataSetChanged();
            }
        });
        holder.iv_meal_cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper limit on adding; each click raises both counters by one.
                goodsBean.goods_qty++;
                goodsBean.goods_qtyTemp++;
                totalMoneyListener.totalMoneyChanged();
                notifyDataSetChanged();
            }
        });
        //修改按钮点击
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is passed to EditMealActivity through a static field instead of the
                // Intent, so the edit screen works on this same object; the request code lets the
                // caller spot the result.
                CommonFileds.goodsBeanTemp = goodsBean;
                // startActivityForResult needs an Activity, so the context given to the
                // constructor must be one for this cast to work.
                Intent intent = new Intent(context, EditMealActivity.class);
                ((Activity) context).startActivityForResult(intent, ShoppingCartActivity.MEAL_REQYEST_CODE);
            }
        });
    }
    @Override
    public int getItemCount() {
        return choosedGoodsBeans.size();
    }
    /**
     * Caches the row's child views once per inflated row.
     */
    public class ShoppingCartHolder extends RecyclerView.ViewHolder {
        TextView tv_goods_num,tv_goods_name,tv_single_price,tv_total_price,tv_meal_cart_num;
        LinearLayout ll_meal_container,ll_delete,ll_edit,ll_main;
        ImageView iv_meal_cart_sub,iv_meal_cart_add;
        public ShoppingCartHolder(View view) {
            super(view);
            tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_single_price = (TextView) view.findViewById(R.id.tv_single_price);
            tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
            ll_meal_container = (LinearLayout) view.findViewById(R.id.ll_meal_container);
            ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
            iv_meal_cart_sub = (ImageView) view.findViewById(R.id.iv_meal_cart_sub);
            tv_meal_cart_num = (TextView) view.findViewById(R.id.tv_meal_cart_num);
            iv_meal_cart_add = (ImageView) view.findViewById(R.id.iv_meal_cart_add);
            ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        }
    }
}
