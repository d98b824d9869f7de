/*
 * Shows payment types as selectable tiles and highlights the one whose pos_type equals the global
 * CommonFileds.pos_type. The selection lives in that global, not in the adapter, so any code that
 * changes CommonFileds.pos_type changes the highlight on the next bind. A tap writes the tapped
 * pos_type to the global, tells the listener which PayType was chosen, then redraws every tile.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.manage.bean.PayType;
import com.jalridor.pos_terminal.orderstystem.interfaces.PaymentMethodListener;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodHolder> {
    private Context context;
    private ArrayList<PayType> payTypes;
    PaymentMethodListener paymentMethodListener;

    public PaymentMethodAdapter(Context context,ArrayList<PayType> payTypes, PaymentMethodListener paymentMethodListener) {
        this.context = context;
        this.payTypes = payTypes;
        this.paymentMethodListener = paymentMethodListener;
    }

    @NonNull
    @Override
    public PaymentMethodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.payment_method_item,parent,false);
        return new PaymentMethodHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentMethodHolder holder, int position) {
        final PayType payType=payTypes.get(position);
        holder.tv_pay_name.setText(payType.pay_name);
        // Only pos_type 3 gets an icon background here; for other types this method leaves the
        // icon background as it is.
        if(payType.pos_type==3){
            holder.iv_pay_icon.setBackgroundResource(R.drawable.payme);
        }
        // The match is by pos_type, not by object, so two entries that share a pos_type are both
        // drawn as selected.
        if(CommonFileds.pos_type==payType.pos_type){
            holder.tv_pay_name.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
            holder.ll_payment_method.setBackgroundResource(R.drawable.radius_3f3f3f_bg);
        }else {
            holder.tv_pay_name.setTextColor(context.getResources().getColor(R.color.color_3F3F3F));
            holder.ll_payment_method.setBackgroundResource(R.drawable.cancel_order_bg);
        }
        holder.ll_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The global is written before the callback so the listener already sees the new
                // value in CommonFileds.
                CommonFileds.pos_type=payType.pos_type;
                paymentMethodListener.paymentChanged(payType);
                // A full refresh is needed because the previously highlighted tile, at another
                // position, must be repainted unselected.
                PaymentMethodAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {

        // payTypes must be non-null; there is no null guard here.
        return payTypes.size();
    }

    public class PaymentMethodHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_payment_method;
        ImageView iv_pay_icon;
        TextView tv_pay_name;
        public PaymentMethodHolder(@NonNull View itemView) {
            super(itemView);
            ll_payment_method=itemView.findViewById(R.id.ll_payment_method);
            iv_pay_icon=itemView.findViewById(R.id.iv_pay_icon);
            tv_pay_name=itemView.findViewById(R.id.tv_pay_name);
        }
    }
}
