/*
 * Binds a list of MenuType3HotBean items to rows showing name, hot price and cool price.
 * MealMenuType3Activity feeds it only entries with a non-empty goods_name. A checked item gets a
 * red strike line on all three fields. Each field is sized from the shared CommonFileds.textSize
 * offset plus 40 sp, converted to pixels.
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
import com.jalridor.pos_terminal.callingmachine.bean.MenuType3HotBean;
import com.jalridor.pos_terminal.callingmachine.view.DeleteLineTextView;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.ArrayList;

public class MealType3HotAdapter extends RecyclerView.Adapter<MealType3HotAdapter.MealType3HotViewHolder> {
    private Context context;
    private ArrayList<MenuType3HotBean> menuType3HotBeans;
    /**
     * Holds the activity's list by reference. The activity clears and refills that list on the UI
     * thread, then calls notifyDataSetChanged.
     */
    public MealType3HotAdapter(Context context, ArrayList<MenuType3HotBean> menuType3HotBeans){
        this.context = context;
        this.menuType3HotBeans = menuType3HotBeans;
    }
    @NonNull
    @Override
    public MealType3HotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meal_type_3_hot_item,parent,false);
        MealType3HotViewHolder holder = new MealType3HotViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MealType3HotViewHolder holder, int position) {
        MenuType3HotBean menuType3HotBean = menuType3HotBeans.get(position);
        // Both branches set the strike state, so a row recycled from a checked item is drawn plain
        // again.
        if (menuType3HotBean.isCheck){
            holder.tv_type_3_hot.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_type_3_hot.setShowDeleteLine(true);
            holder.tv_type_3_hot.setDeleteLineWidth(context,6);

            holder.tv_type_3_hot_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_type_3_hot_price.setShowDeleteLine(true);
            holder.tv_type_3_hot_price.setDeleteLineWidth(context,6);

            holder.tv_type_3_cool_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_type_3_cool_price.setShowDeleteLine(true);
            holder.tv_type_3_cool_price.setDeleteLineWidth(context,6);
        }else {
            holder.tv_type_3_hot.setShowDeleteLine(false);
            holder.tv_type_3_hot_price.setShowDeleteLine(false);
            holder.tv_type_3_cool_price.setShowDeleteLine(false);
        }
        holder.tv_type_3_hot.setText(menuType3HotBean.goods_name);
        holder.tv_type_3_hot_price.setText(menuType3HotBean.goods_hot_price);
        holder.tv_type_3_cool_price.setText(menuType3HotBean.goods_cool_price);

        // Read on each bind, so a new offset set by MealMenuType3Activity takes effect on the next
        // notify. An offset of "0" gives 40 sp and "5" gives 45 sp.
        float size1 = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+40);
        holder.tv_type_3_hot.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_type_3_hot_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_type_3_cool_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
    }

    @Override
    public int getItemCount() {
        return menuType3HotBeans.size();
    }

    /**
     * The three views are found once per inflated row and are package-visible only inside the
     * adapter's own use.
     */
    public class MealType3HotViewHolder extends RecyclerView.ViewHolder{
        DeleteLineTextView tv_type_3_hot,tv_type_3_hot_price,tv_type_3_cool_price;
        public MealType3HotViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_type_3_hot = itemView.findViewById(R.id.tv_type_3_hot);
            tv_type_3_hot_price = itemView.findViewById(R.id.tv_type_3_hot_price);
            tv_type_3_cool_price = itemView.findViewById(R.id.tv_type_3_cool_price);
        }
    }
}
