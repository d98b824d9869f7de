/*
 * Backs an AdapterView list of the goods in a refund, one row per RefundsGoodsBean. Each row has a
 * select toggle plus minus and plus buttons that edit the bean's tuihuo_qty between 0 and
 * goods_qty. The beans themselves hold the selection and quantity, so that state survives row
 * recycling. Every change to a selected row is reported to RefundsFragment.updateMoney, either as
 * a toggle or with the quantity before the change.
 */
package com.jalridor.pos_terminal.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.manage.bean.RefundsResponse;
import com.jalridor.pos_terminal.manage.fragment.manageFra.RefundsFragment;

import java.util.ArrayList;

/**
 * 第一次进此界面，数量为0的商品都是不选的。
 * 多选。
 */

public class RefundsAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given; getCount and getItem treat null as empty.
     */
    private ArrayList<RefundsResponse.RefundsGoodsBean> beans;
    private Context context;
    private RefundsFragment fragment;

    private int color_1AFFA718;
    private int color_33FFA718;

    private String str_goods_name;

    public RefundsAdapter(Context context, RefundsFragment fragment, ArrayList<RefundsResponse.RefundsGoodsBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.beans = beans;
        Resources resources = this.context.getResources();
        this.color_1AFFA718 = resources.getColor(R.color.color_1AFFA718);
        this.color_33FFA718 = resources.getColor(R.color.color_33FFA718);

        this.str_goods_name = resources.getString(R.string.str_goods_name);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first inflation the holder is stored as the view's tag, and recycled views read it
        // back, so findViewById runs only once per row view.
        final RefundsViewHolder refundsViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_refunds_item, null);
            refundsViewHolder = new RefundsViewHolder();
            refundsViewHolder.ll_select = (LinearLayout) convertView.findViewById(R.id.ll_select);
            refundsViewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            refundsViewHolder.re_sub = (RelativeLayout) convertView.findViewById(R.id.re_sub);
            refundsViewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            refundsViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            refundsViewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            refundsViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            refundsViewHolder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);

            convertView.setTag(refundsViewHolder);
        } else {
            refundsViewHolder = (RefundsViewHolder) convertView.getTag();
        }

        final RefundsResponse.RefundsGoodsBean bean = beans.get(position);

        // Rows alternate two tints by position parity: even positions get color_1AFFA718 and odd
        // ones color_33FFA718.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_1AFFA718);
        } else {
            convertView.setBackgroundColor(color_33FFA718);
        }

        // The name line is str_goods_name plus goods_name, styled through CommonUtils.makeStr and
        // parsed as HTML; a non-blank attribute is appended on its own line.
        refundsViewHolder.tv_name.setText(Html.fromHtml(CommonUtils.makeStr(str_goods_name + bean.goods_name, "#3F3F3F", false)));
        if (bean.attribute != null && bean.attribute.trim().length() > 0) {
            refundsViewHolder.tv_name.append("\n" + bean.attribute.trim());
        }

        refundsViewHolder.tv_amount.setText(bean.goods_qty + " " + bean.unitname);
        refundsViewHolder.tv_price.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.base_price));

        if (bean.isSelected) {
            refundsViewHolder.iv_select.setImageResource(R.drawable.icon_selected);
        } else {
            refundsViewHolder.iv_select.setImageResource(R.drawable.icon_unselected);
        }

        // isFirst is cleared the first time a bean is drawn, so tuihuo_qty starts at goods_qty
        // only once and later edits are not overwritten when the row is redrawn.
        if (bean.isFirst) {
            bean.isFirst = false;
            bean.tuihuo_qty = bean.goods_qty;
        }
        refundsViewHolder.tv_do.setText(bean.tuihuo_qty + "");


        // Captured so the listeners below update this row's own views.
        final ImageView iv_select = refundsViewHolder.iv_select;
        final TextView tv_do = refundsViewHolder.tv_do;
        refundsViewHolder.ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bean with goods_qty 0 can never be selected. Selecting a row whose quantity is
                // 0 raises it to 1, and each accepted toggle calls updateMoney(true, bean, 0).
                if (bean.goods_qty == 0) {
                    bean.isSelected = false;
                    iv_select.setImageResource(R.drawable.icon_unselected);
                    return;
                }

                bean.isSelected = !bean.isSelected;
                if (bean.isSelected) {
                    iv_select.setImageResource(R.drawable.icon_selected);

                    if (bean.tuihuo_qty == 0) {
                        bean.tuihuo_qty = 1;
                        tv_do.setText(bean.tuihuo_qty + "");
                    }
                } else {
                    iv_select.setImageResource(R.drawable.icon_unselected);
                }
                fragment.updateMoney(true, bean, 0);
            }
        });

        refundsViewHolder.re_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 0. For a selected row it reports the previous quantity: with
                // tuihuo_qty 3, a tap sets 2 and calls updateMoney(false, bean, 3), and reaching 0
                // also deselects the row before the call. For unselected rows the count changes
                // without telling the fragment.
                if (bean.tuihuo_qty > 0) {
                    bean.tuihuo_qty--;

                    tv_do.setText(bean.tuihuo_qty + "");

                    if (bean.isSelected) {
                        if (bean.tuihuo_qty == 0) {
                            bean.isSelected = false;
                            iv_select.setImageResource(R.drawable.icon_unselected);
                        }
                        fragment.updateMoney(false, bean, bean.tuihuo_qty + 1);
                    }
                }
            }
        });
        refundsViewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at goods_qty, so with goods_qty 2 and tuihuo_qty 2 a tap does
                // nothing. For a selected row, going from 1 to 2 calls updateMoney(false, bean,
                // 1).
                if (bean.tuihuo_qty < bean.goods_qty) {
                    bean.tuihuo_qty++;
                    tv_do.setText(bean.tuihuo_qty + "");

                    if (bean.isSelected) {
                        fragment.updateMoney(false, bean, bean.tuihuo_qty - 1);
                    }
                }
            }
        });

        return convertView;
    }

    public class RefundsViewHolder {
        public LinearLayout ll_select;
        public ImageView iv_select;
        private RelativeLayout re_sub;
        public ImageView iv_add;
        public TextView tv_name;
        public TextView tv_amount;
        public TextView tv_price;
        public TextView tv_do;
    }
}
