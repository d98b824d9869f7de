/*
 * Binds a list of MenuType2Bean items to rows showing menu name, meal name, explanation and price,
 * with no row number. A checked item gets a red strike line on all four fields. Text sizes come
 * from the shared CommonFileds.textSize offset: menu name and explanation get the offset plus 40
 * sp, and meal name and price get the offset plus 45 sp.
 */
package com.jalridor.pos_terminal.callingmachine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.callingmachine.bean.MenuType2Bean;
import com.jalridor.pos_terminal.callingmachine.view.DeleteLineTextView;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.ArrayList;

public class MealMenuType2Adapter extends RecyclerView.Adapter<MealMenuType2Adapter.MealMenuType2ViewHolder> {

    private Context context;
    private ArrayList<MenuType2Bean> menuType2Beans;
    /**
     * Stores the caller's list itself, so changes made by the caller show up after notifying.
     */
    public MealMenuType2Adapter(Context context,ArrayList<MenuType2Bean> menuType2Beans){
        this.context = context;
        this.menuType2Beans = menuType2Beans;
    }
    @NonNull
    @Override
    public MealMenuType2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meal_type_2_item,parent,false);
        MealMenuType2ViewHolder holder = new MealMenuType2ViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MealMenuType2ViewHolder holder, int position) {
        MenuType2Bean menuType2Bean = menuType2Beans.get(position);
        // Every field is set in both branches because rows are recycled. Without the else branch,
        // a reused row would keep the strike line from an earlier checked item.
        if (menuType2Bean.isCheck){
            holder.tv_menu_name.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_menu_name.setShowDeleteLine(true);
            holder.tv_menu_name.setDeleteLineWidth(context,6);

            holder.tv_meal_name.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_meal_name.setShowDeleteLine(true);
            holder.tv_meal_name.setDeleteLineWidth(context,6);

            holder.tv_explain.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_explain.setShowDeleteLine(true);
            holder.tv_explain.setDeleteLineWidth(context,6);

            holder.tv_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_price.setShowDeleteLine(true);
            holder.tv_price.setDeleteLineWidth(context,6);
        }else {
            holder.tv_menu_name.setShowDeleteLine(false);
            holder.tv_meal_name.setShowDeleteLine(false);
            holder.tv_explain.setShowDeleteLine(false);
            holder.tv_price.setShowDeleteLine(false);
        }
        holder.tv_menu_name.setText(menuType2Bean.goods_menu_name);
        holder.tv_meal_name.setText(menuType2Bean.goods_meal_name);
        holder.tv_explain.setText(menuType2Bean.goods_explain);
        holder.tv_price.setText(menuType2Bean.goods_price);

        // The two sizes differ by 5 sp. An offset of "0" gives 40 sp and 45 sp, and "5" gives 45
        // sp and 50 sp, each converted to pixels before being applied.
        float size1 = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+40);
        float size2 = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+45);
        holder.tv_menu_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_meal_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
        holder.tv_explain.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
    }

    @Override
    public int getItemCount() {
        return menuType2Beans.size();
    }

    /**
     * All four fields are strike-capable views, found once when the row is inflated.
     */
    public class MealMenuType2ViewHolder extends RecyclerView.ViewHolder{
        private DeleteLineTextView tv_menu_name,tv_meal_name,tv_explain,tv_price;
        public MealMenuType2ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_menu_name = itemView.findViewById(R.id.tv_menu_name);
            tv_meal_name = itemView.findViewById(R.id.tv_meal_name);
            tv_explain = itemView.findViewById(R.id.tv_explain);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
