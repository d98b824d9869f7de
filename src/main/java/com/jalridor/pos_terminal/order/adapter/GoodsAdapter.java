/*
 * Shows sellable goods as fixed-size square tiles in a RecyclerView. Each tile shows a name, a
 * price line and an image, and tapping a tile hands its bean to the owning ChooseFragment. The
 * OrderActivity supplies the currency prefix and the image loader.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import java.util.List;

/**
 * @Description: 商品展示
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder>{

    private OrderActivity context;
    private ChooseFragment fragment;
    private List<GoodsBean> goodsBeans;
    /**
     * One LayoutParams instance, width × width with the same margin on all four sides, is assigned
     * to every tile view created by this adapter.
     */
    private LinearLayout.LayoutParams itemParams;

    public GoodsAdapter(OrderActivity context, ChooseFragment fragment, List<GoodsBean> goodsBeans,int width,int margin) {
        this.context = context;
        this.fragment = fragment;
        this.goodsBeans = goodsBeans;
        itemParams = new LinearLayout.LayoutParams(width,width);
        itemParams.setMargins(margin,margin,margin,margin);
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GoodsViewHolder holder = new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_goods_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        final GoodsBean goodsBean = goodsBeans.get(position);
        // The name falls back from trimmed remarks to the trimmed goods name. If both are null or
        // blank it is set to "", so a recycled tile never keeps the previous item's text.
        if (goodsBean.goods_remarks != null && goodsBean.goods_remarks.trim().length() != 0){
            holder.tv_name.setText(goodsBean.goods_remarks.trim());
        }else if (goodsBean.goods_name != null && goodsBean.goods_name.trim().length() != 0){
            holder.tv_name.setText(goodsBean.goods_name.trim());
        }else {
            holder.tv_name.setText("");
        }
        // Reads as currency flag, formatted shop price, "/" and sale unit. For example, 12.5 with
        // unit "kg" becomes flag + "12.5/kg", depending on how doubleToString formats the price.
        holder.tv_price.setText(context.str_rmb_flag + CommonUtils.doubleToString(goodsBean.shop_price) + "/" + goodsBean.sale_unit_name);
        if (goodsBean.img != null && goodsBean.img.trim().length() > 0){
            context.loadImage(goodsBean.img.trim(),holder.iv);
        }else {
            // The default icon replaces any image left on a recycled tile when the bean has no
            // image path.
            holder.iv.setImageResource(R.drawable.ic_launcher);
        }

        // A new listener is set on every bind so the click reports the bean bound now, not the one
        // that first used this holder.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onItemClick(goodsBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder{
        public View view;
        private ImageView iv;
        public TextView tv_name,tv_price;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            view.setLayoutParams(itemParams);
            iv = itemView.findViewById(R.id.iv);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
