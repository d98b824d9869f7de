/*
 * Lists cart lines for a printed order: name, quantity with unit, and an adjusted price with the
 * store currency prefix. The adapter only reads the list it is given. CommonFileds.currentStore
 * must be set before any row is drawn.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;

import java.util.ArrayList;

/**
 * @Description: 打印订单数据展示
 */
public class PrintAdapter extends BaseAdapter {

    private Context context;
    // 展示的商品数据
    private ArrayList<LocalCartBean> goodsBeans;
    public PrintAdapter(Context context, ArrayList<LocalCartBean> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
    }

    /**
     * Never returns null. When no list was supplied, a fresh empty list is returned, so anything
     * added to it is not shown by this adapter.
     */
    public ArrayList<LocalCartBean> getGoodsBeans(){
        return goodsBeans == null ? new ArrayList<LocalCartBean>() : goodsBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.layout_print_item, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_quantity = convertView.findViewById(R.id.tv_quantity);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LocalCartBean bean = goodsBeans.get(position);
        holder.tv_name.setText(bean.goods_name);

        // Quantity and unit are joined by a single space, for example 3 and "pcs" give "3 pcs".
        holder.tv_quantity.setText(bean.goods_qty + " " + bean.sale_unit_name);
        // The shown price is the base price plus priceChange. For example, 10.0 with a change of
        // −1.5 shows the currency followed by doubleToString(8.5).
        holder.tv_price.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.goods_price + bean.priceChange));
        return convertView;
    }

    public class ViewHolder{
        public TextView tv_name,tv_quantity,tv_price;
    }
    @Override
    public int getCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsBeans == null ? null : goodsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
