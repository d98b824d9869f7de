/*
 * Binds a list of MenuBean2 items to numbered rows showing name, status and two prices. The values
 * goods_price1 and goods_price2 fill the price and meal-price fields. A checked item gets a red
 * strike line on its name and both prices, but not on its status. Every text field is sized from
 * the shared CommonFileds.textSize offset plus 35 sp, in pixels.
 */
package com.jalridor.pos_terminal.callingmachine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.callingmachine.bean.MenuBean2;
import com.jalridor.pos_terminal.callingmachine.view.DeleteLineTextView;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.ArrayList;

public class MealMenuTwoAdapter extends RecyclerView.Adapter<MealMenuTwoAdapter.MealMenuViewHolder> {
    private Context context;
    private ArrayList<MenuBean2> menuBean2s;
    /**
     * The list is held by reference, so the caller's changes show after it notifies the adapter.
     */
    public MealMenuTwoAdapter(Context context,ArrayList<MenuBean2> menuBean2s){
        this.context = context;
        this.menuBean2s = menuBean2s;
    }
    @NonNull
    @Override
    public MealMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meal_menu_two_item,parent,false);
        MealMenuViewHolder holder = new MealMenuViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MealMenuViewHolder holder, int position) {
        MenuBean2 menuBean2 = menuBean2s.get(position);
        // Position 0 is shown as "1.", position 1 as "2.", and so on.
        holder.tv_num.setText((position+1)+".");
        // The strike state is set on every bind, in both branches, so a recycled row does not keep
        // the state of the item it showed before.
        if (menuBean2.isCheck){
            holder.tv_goods_name.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_goods_name.setShowDeleteLine(true);
            holder.tv_goods_name.setDeleteLineWidth(context,6);

            holder.tv_goods_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_goods_price.setShowDeleteLine(true);
            holder.tv_goods_price.setDeleteLineWidth(context,6);

            holder.tv_goods_meal_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_goods_meal_price.setShowDeleteLine(true);
            holder.tv_goods_meal_price.setDeleteLineWidth(context,6);
        }else {
            holder.tv_goods_name.setShowDeleteLine(false);
            holder.tv_goods_price.setShowDeleteLine(false);
            holder.tv_goods_meal_price.setShowDeleteLine(false);
        }
        holder.tv_goods_name.setText(menuBean2.goods_name);
        holder.tv_goods_type.setText(menuBean2.goods_status);
        holder.tv_goods_price.setText(menuBean2.goods_price1);
        holder.tv_goods_meal_price.setText(menuBean2.goods_price2);

        // With an offset of "0" every field gets 35 sp. With "-5" it gets 30 sp, because the
        // offset string is added as a signed float.
        float size1 = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+35);
        holder.tv_goods_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_goods_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_goods_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_goods_meal_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
    }

    @Override
    public int getItemCount() {
        return menuBean2s.size();
    }

    /**
     * Caches the five views of a row; the three price-or-name fields are strike-capable views and
     * the other two are plain text views.
     */
    public class MealMenuViewHolder extends RecyclerView.ViewHolder{
        private DeleteLineTextView tv_goods_name,tv_goods_price,tv_goods_meal_price;
        private TextView tv_goods_type,tv_num;
        public MealMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_goods_type = itemView.findViewById(R.id.tv_goods_type);
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
            tv_num= itemView.findViewById(R.id.tv_num);
            tv_goods_meal_price = itemView.findViewById(R.id.tv_goods_meal_price);
        }
    }
}
