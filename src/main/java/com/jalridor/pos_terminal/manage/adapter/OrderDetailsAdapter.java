/*
 * Lists the goods of one order as striped rows, one per OrderGoodsBean. The constructor captures
 * the fixed inputs: the order status, two colors and two label strings. getView reuses rows
 * through InnerViewHolder and fills in the name, attribute, id, goods_sn, unit, unit price,
 * quantity and subtotal. When the order status is 6, it also adds a refund block. Money text is
 * built from CommonFileds.currentStore.currency1 and CommonUtils.doubleToString, so
 * CommonFileds.currentStore must be set before the list is drawn.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse.OrderGoodsBean;

import java.util.ArrayList;

/**
 * 订单商品明细列表
 */
public class OrderDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Status of the whole order, fixed for this adapter. It decides for every row whether the
     * refund block shows; only 6 shows it.
     */
    private int order_status;
    private ArrayList<OrderGoodsBean> beans;

    private int color_1AFFA718;
    private int color_33FFA718;

    /**
     * Label prefixes read once. str_goods_name is shown on its own when a good has no name.
     */
    private String str_goods_name;
    private String str_refunds_amount;

    public OrderDetailsAdapter(Context context, int order_status, ArrayList<OrderGoodsBean> beans) {
        this.context = context;
        this.order_status = order_status;
        this.beans = beans;

        Resources resources = context.getResources();
        color_1AFFA718 = resources.getColor(R.color.color_1AFFA718);
        color_33FFA718 = resources.getColor(R.color.color_33FFA718);

        str_goods_name = resources.getString(R.string.str_goods_name);
        str_refunds_amount = resources.getString(R.string.str_refunds_amount);
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InnerViewHolder holder;
        // A new row inflates the layout and caches all its views in an InnerViewHolder kept as the
        // tag. A recycled row reuses that holder, so every field below is rewritten on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_inner_item, null);
            holder = new InnerViewHolder();

            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            holder.tv_goodsAttribute = (TextView) convertView.findViewById(R.id.tv_goodsAttribute);

            holder.tv_goodsId = (TextView) convertView.findViewById(R.id.tv_goodsId);
            holder.tv_goodsSn = (TextView) convertView.findViewById(R.id.tv_goodsSn);
            holder.tv_goodsUnit = (TextView) convertView.findViewById(R.id.tv_goodsUnit);

            holder.tv_goodsPrice = (TextView) convertView.findViewById(R.id.tv_goodsPrice);
            holder.tv_goodsQty = (TextView) convertView.findViewById(R.id.tv_goodsQty);
            holder.tv_subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);

            holder.ll_refunds = (LinearLayout) convertView.findViewById(R.id.ll_refunds);
            holder.ll_surplus = (LinearLayout) convertView.findViewById(R.id.ll_surplus);
            holder.tv_refunds_amount = (TextView) convertView.findViewById(R.id.tv_refunds_amount);
            holder.tv_refundsQty = (TextView) convertView.findViewById(R.id.tv_refundsQty);
            holder.tv_surplus = (TextView) convertView.findViewById(R.id.tv_surplus);
            convertView.setTag(holder);
        } else {
            holder = (InnerViewHolder) convertView.getTag();
        }
        // Even rows use color_1AFFA718 and odd rows color_33FFA718, set on both paths so recycled
        // rows get restriped.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_1AFFA718);
        } else {
            convertView.setBackgroundColor(color_33FFA718);
        }

        OrderGoodsBean bean = beans.get(position);
        // A missing or blank name still shows the label. This differs from the fields passed to
        // setText below, which are hidden instead.
        if (bean.goods_name != null && bean.goods_name.trim().length() > 0) {
            holder.tv_goodsName.setText(str_goods_name + bean.goods_name.trim());
        } else {
            holder.tv_goodsName.setText(str_goods_name);
        }

        setText(holder.tv_goodsAttribute, bean.attribute);

        holder.tv_goodsId.setText("" + bean.goods_id);
        setText(holder.tv_goodsSn, bean.goods_sn);
        setText(holder.tv_goodsUnit, bean.unitname);

        // The unit price and subtotal both carry the currency prefix. The subtotal is goods_qty
        // times base_price; for example, 3 at 2.5 gives 7.5 before doubleToString formats it.
        setText(holder.tv_goodsPrice, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.base_price));
        holder.tv_goodsQty.setText("x " + bean.goods_qty);
        holder.tv_subtotal.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.goods_qty * bean.base_price));
        if (order_status == 6) { //部分退款
            holder.ll_refunds.setVisibility(View.VISIBLE);
            // With refunded units, the refund amount is defect_num times base_price, and the
            // remainder is the unrefunded units at the same price. For example, 3 bought at 2.5
            // with 1 refunded shows 2.5 refunded and 5.0 remaining.
            if (bean.defect_num > 0) { //退款数量
                holder.tv_refunds_amount.setGravity(Gravity.CENTER_VERTICAL);
                holder.tv_refunds_amount.setText(str_refunds_amount + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.defect_num * bean.base_price));
                holder.tv_refundsQty.setVisibility(View.VISIBLE);
                holder.tv_refundsQty.setText("x " + bean.defect_num);

                holder.ll_surplus.setVisibility(View.VISIBLE);
                holder.tv_surplus.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString((bean.goods_qty - bean.defect_num) * bean.base_price));
            } else {
                // No units on this line were refunded, so a centered "-" replaces the amount and
                // the quantity and remainder views are hidden. The gravity is reset on both paths
                // because the row may be recycled.
                holder.tv_refunds_amount.setGravity(Gravity.CENTER);
                holder.tv_refunds_amount.setText("-");
                holder.tv_refundsQty.setVisibility(View.GONE);
                holder.ll_surplus.setVisibility(View.GONE);
            }
        } else {
            // Other statuses hide the whole refund block, which also clears it from a recycled row
            // that showed one.
            holder.ll_refunds.setVisibility(View.GONE); //不用退款
        }
        return convertView;
    }

    /**
     * Shows the trimmed text and makes the view visible, or hides the view for null, empty or
     * whitespace-only text. Setting visibility on both paths stops recycled rows from inheriting
     * the previous state.
     */
    private void setText(TextView textView, String text) {
        if (text != null && text.trim().length() > 0) {
            textView.setText(text.trim());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public class InnerViewHolder {
        public TextView tv_goodsName;
        public TextView tv_goodsAttribute;

        public TextView tv_goodsId;
        public TextView tv_goodsSn;
        public TextView tv_goodsUnit;

        public TextView tv_goodsPrice;
        public TextView tv_goodsQty;
        public TextView tv_subtotal;

        public LinearLayout ll_refunds;
        public LinearLayout ll_surplus;
        public TextView tv_refunds_amount;
        public TextView tv_refundsQty;
        public TextView tv_surplus;
    }
}
