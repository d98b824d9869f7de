/*
 * Shows the options of one meal rule as labels that can be selected and unselected, each label
 * bound to a FoodTypeBean from the rule's sm_rule_list. The selection lives in each bean's
 * isSelected flag, so a recycled row shows the right state when it is bound again. A tap checks
 * the rule's select_max, flips the flag and restyles the row. It then adjusts the ChooseFragment's
 * current meal count and asks the fragment to refresh its add button and selected-items message.
 * updateData must set the rule before any label is tapped, because the click handler reads
 * dietTypeBean.
 */
package com.jalridor.pos_terminal.order.meal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder> {
    private Context context;
    private ChooseFragment chooseFragment;
    private ArrayList<FoodTypeBean> labels;
    private DietTypeBean dietTypeBean;
    private int color_3F3F3F;
    private int color_FFFFFF;

    public LabelAdapter(Context context, ChooseFragment chooseFragment, ArrayList<FoodTypeBean> labels) {
        this.context = context;
        this.chooseFragment = chooseFragment;
        this.labels = labels;
        Resources resources = context.getResources();
        // Both colours are read once here and reused by setViewStatus on every bind and tap.
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    /**
     * The label list is cleared and refilled with the rule's own FoodTypeBean objects, so toggling
     * a label changes the rule's data directly. A null sm_rule_list leaves the list empty.
     */
    public void updateData(DietTypeBean bean) {
        dietTypeBean = bean;
        labels.clear();
        if (bean.sm_rule_list != null) {
            labels.addAll(bean.sm_rule_list);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_label_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FoodTypeBean labelBean = labels.get(position);
        holder.tv.setText(labelBean.goods_name);
        // The style comes from the bean, not the holder, since holders are reused across
        // positions.
        setViewStatus(holder, labelBean.isSelected);
        // The listener is set again on each bind so that it captures this position's bean and
        // holder, not those of an earlier bind.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit only blocks adding a new selection, and unselecting is always allowed.
                // With select_max 2 and selectCount 2, tapping an unselected label shows the limit
                // toast and changes nothing, while tapping a selected one unselects it.
                if (!labelBean.isSelected && dietTypeBean.selectCount >= dietTypeBean.select_max) {
                    Toast.makeText(context, context.getString(R.string.str_meal_max,
                            dietTypeBean.select_max, dietTypeBean.set_meal_rule_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                labelBean.isSelected = !labelBean.isSelected;
                setViewStatus(holder, labelBean.isSelected);
                // Without a current meal bean, only the label's own flag and look change. The
                // fragment's count, button and message are left alone.
                if (chooseFragment.currentMealBean != null) {
                    if (labelBean.isSelected) {
                        chooseFragment.currentMealBean.selectMealItemCount++;
                    } else {
                        chooseFragment.currentMealBean.selectMealItemCount--;
                    }

                    // The count is changed before these calls, so the button state and the message
                    // are built from the updated count.
                    chooseFragment.setMealAddButtonStatus();
                    chooseFragment.appendMealSelectedMsg(dietTypeBean);
                }

            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv;
        /**
         * The flag image is shown only while the label is selected.
         */
        public ImageView iv_flag;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv = view.findViewById(R.id.tv);
            iv_flag = view.findViewById(R.id.iv_flag);
        }
    }

    /**
     * Each branch sets the flag visibility, the background and the text colour, so a reused row
     * keeps no style from its earlier item.
     */
    private void setViewStatus(MyViewHolder holder, boolean isSelect) {
        if (isSelect) {
            holder.iv_flag.setVisibility(View.VISIBLE);
            holder.tv.setBackgroundResource(R.drawable.bg_label_selected);
            holder.tv.setTextColor(color_FFFFFF);
        } else {
            holder.iv_flag.setVisibility(View.GONE);
            holder.tv.setBackgroundResource(R.drawable.bg_label_unselected);
            holder.tv.setTextColor(color_3F3F3F);
        }
    }


    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }
}
