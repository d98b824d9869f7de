package com.jalridor.pos_terminal.callingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.callingmachine.bean.MenuType3NomalBean;
import com.jalridor.pos_terminal.callingmachine.view.DeleteLineTextView;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;

import java.util.ArrayList;

public class MealType3NomalAdapter extends RecyclerView.Adapter<MealType3NomalAdapter.MealType3NomalViewHolder> {
    private Context context;
    private ArrayList<MenuType3NomalBean>menuType3NomalBeans;

    /**
     * The list is stored as given, so changes the caller makes to it must be followed by a notify
     * call on the adapter before the RecyclerView sees them.
     */
    public MealType3NomalAdapter(Context context, ArrayList<MenuType3NomalBean> menuType3NomalBeans) {
        this.context = context;
        this.menuType3NomalBeans = menuType3NomalBeans;
    }

    @Override
    public MealType3NomalViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.meal_type_3_nomal_item, viewGroup, false);
        return new MealType3NomalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MealType3NomalViewHolder myViewHolder, int position) {
        final MenuType3NomalBean menuType3NomalBean = menuType3NomalBeans.get(position);
        // The else branch is needed because rows are recycled: without it, a view last bound to a
        // checked item would keep its strike line when reused for an unchecked one.
        if(menuType3NomalBean.isCheck){
            myViewHolder.tv_type_3_nornal.setDeleteLineColor(Color.parseColor("#ff0000"));
            myViewHolder.tv_type_3_nornal.setShowDeleteLine(true);
            // The 6 is in dp; DeleteLineTextView converts it to pixels with the screen density.
            // For example, density 2 gives a 12 px stroke.
            myViewHolder.tv_type_3_nornal.setDeleteLineWidth(context,6);
        }else {
            myViewHolder.tv_type_3_nornal.setShowDeleteLine(false);
        }
        myViewHolder.tv_type_3_nornal.setText(menuType3NomalBean.goods_name_and_price);

        // CommonFileds.textSize must parse as a float or Float.valueOf throws. Its default "0"
        // gives 0+40 = 40, and "4" gives 44, before the sp2px conversion.
        float textSizePx = CommonUtils.sp2px(context,Float.valueOf(CommonFileds.textSize)+40);
        // The value computed above is applied as raw pixels, so setTextSize does no further
        // scaling.
        myViewHolder.tv_type_3_nornal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

    }

    @Override
    public int getItemCount() {
        return menuType3NomalBeans.size();
    }


    public class MealType3NomalViewHolder extends RecyclerView.ViewHolder{
        DeleteLineTextView tv_type_3_nornal;

        public MealType3NomalViewHolder(View view) {
            super(view);
            // The cast requires the view with id tv_type_3_nornal in the item layout to be a
            // DeleteLineTextView.
            tv_type_3_nornal = (DeleteLineTextView) view.findViewById(R.id.tv_type_3_nornal);
        }
    }
}
