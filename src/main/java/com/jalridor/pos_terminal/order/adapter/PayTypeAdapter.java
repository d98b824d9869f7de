/*
 * Shows the available payment methods as tappable labels. Each label takes a background from a
 * fixed cycle of five drawables, using the first set for the PayFragment's current pay type and
 * the second set for all others. A tap on a method that is not already current refreshes the list
 * and calls changePayType.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.manage.bean.PayType;
import com.jalridor.pos_terminal.order.fragment.PayFragment;

import java.util.ArrayList;

/**
 * @Description: 支付方式展示
 */
public class PayTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PayType> payTypes;
    private PayFragment payFragment;
    /**
     * Two parallel lists of five backgrounds: drawableIds1 is for the selected method and
     * drawableIds2 for the unselected ones, matched by index.
     */
    private ArrayList<Integer> drawableIds1,drawableIds2;
    public PayTypeAdapter(Context context, PayFragment payFragment, ArrayList<PayType> payTypes) {
        this.context = context;
        this.payFragment = payFragment;
        this.payTypes = payTypes;
        drawableIds1 = new ArrayList<>();
        drawableIds2 = new ArrayList<>();
        drawableIds1.add(R.drawable.bg_pay1_1);
        drawableIds1.add(R.drawable.bg_pay2_1);
        drawableIds1.add(R.drawable.bg_pay3_1);
        drawableIds1.add(R.drawable.bg_pay4_1);
        drawableIds1.add(R.drawable.bg_pay5_1);

        drawableIds2.add(R.drawable.bg_pay1_2);
        drawableIds2.add(R.drawable.bg_pay2_2);
        drawableIds2.add(R.drawable.bg_pay3_2);
        drawableIds2.add(R.drawable.bg_pay4_2);
        drawableIds2.add(R.drawable.bg_pay5_2);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.layout_pay_item,null);
            tv = convertView.findViewById(R.id.tv_payName);
            // The tag holds the TextView itself, since it is the only view this row needs.
            convertView.setTag(tv);
        }else {
            tv = (TextView) convertView.getTag();
        }
        final PayType payType = payTypes.get(position);
        tv.setText(payType.pay_name);
        // The selection check uses reference equality, so currentPayType must be the same object
        // held in payTypes. The modulo reuses the five backgrounds; for example, position 7 picks
        // index 2, the third background.
        if (payFragment.currentPayType == payType) {
            tv.setBackgroundResource(drawableIds1.get(position % drawableIds1.size()));
        } else {
            tv.setBackgroundResource(drawableIds2.get(position % drawableIds2.size()));
        }
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the method that is already current does nothing, so changePayType is not
                // called again for it.
                if (payFragment.currentPayType != payType){
                    notifyDataSetChanged();
                    payFragment.changePayType(payType);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return payTypes == null ? 0 : payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes == null ? 0 : payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
