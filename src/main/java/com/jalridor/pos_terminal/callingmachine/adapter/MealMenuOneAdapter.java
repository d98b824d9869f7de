/*
 * Binds a list of MenuBean1 items to numbered rows showing name, status and price. A checked item
 * gets a red strike line on its name and price. Every text field is sized from the shared
 * CommonFileds.textSize offset plus 35 sp, converted to pixels.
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
import com.jalridor.pos_terminal.callingmachine.bean.MenuBean1;
import com.jalridor.pos_terminal.callingmachine.view.DeleteLineTextView;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.ArrayList;

public class MealMenuOneAdapter extends RecyclerView.Adapter<MealMenuOneAdapter.MealMenuViewHolder> {
    private Context context;
    private ArrayList<MenuBean1> menuBean1s;
    /**
     * Keeps the caller's list by reference. The caller changes that list and then calls a notify
     * method so the rows redraw.
     */
    public MealMenuOneAdapter(Context context, ArrayList<MenuBean1> menuBean1s){
        this.context = context;
        this.menuBean1s = menuBean1s;
    }
    @NonNull
    @Override
    public MealMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meal_menu_one_item,parent,false);
        MealMenuViewHolder holder = new MealMenuViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MealMenuViewHolder holder, int position) {
        MenuBean1 menuBean1 = menuBean1s.get(position);
        // Numbers are 1-based, e.g. position 0 shows "1.".
        holder.tv_num.setText((position+1)+".");
        // Both branches set the strike line because row views are recycled; a row reused from a
        // checked item would otherwise stay struck. The status field is never struck.
        if (menuBean1.isCheck){
            holder.tv_goods_name.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_goods_name.setShowDeleteLine(true);
            holder.tv_goods_name.setDeleteLineWidth(context,6);

            holder.tv_goods_price.setDeleteLineColor(Color.parseColor("#ff0000"));
            holder.tv_goods_price.setShowDeleteLine(true);
            holder.tv_goods_price.setDeleteLineWidth(context,6);
        }else {
            holder.tv_goods_name.setShowDeleteLine(false);
            holder.tv_goods_price.setShowDeleteLine(false);
        }
        holder.tv_goods_name.setText(menuBean1.goods_name);
        holder.tv_goods_type.setText(menuBean1.goods_status);
        holder.tv_goods_price.setText(menuBean1.goods_price);

        // The offset must parse as a float. An offset of "0" gives 35 sp and "5" gives 40 sp, and
        // the same pixel size goes to all three text fields.
        float size1 = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+35);
        holder.tv_goods_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_goods_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
        holder.tv_goods_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
    }

    @Override
    public int getItemCount() {
        return menuBean1s.size();
    }

    /**
     * Looks up the row's views once per inflated row so binding does not search the layout again.
     */
    public class MealMenuViewHolder extends RecyclerView.ViewHolder{
        private DeleteLineTextView tv_goods_name;
        private TextView tv_goods_type;
        private DeleteLineTextView tv_goods_price;
        private TextView tv_num;
        public MealMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_goods_type = itemView.findViewById(R.id.tv_goods_type);
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
            tv_num= itemView.findViewById(R.id.tv_num);
        }
    }
}
