/*
 * Category sidebar: each GoodsCategoryBean row shows its cate_name and is highlighted when its
 * pos_cate_id equals the global CommonFileds.pos_cate_id. A tap only forwards the category id to
 * ProductActivity.onClickLeftRvItem. Changing the global and refreshing this list are left to the
 * activity.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.orderstystem.ProductActivity;

import java.util.List;

public class ProductLeftAdapter extends RecyclerView.Adapter<ProductLeftAdapter.HolderLeft> {
    private Context context;
    private List<GoodsCategoryBean> goodsCategoryBeans;
    private ProductActivity mActivity;
    public  ProductLeftAdapter(Context context, ProductActivity mActivity,List<GoodsCategoryBean>goodsCategoryBeans){
        this.context=context;
        this.goodsCategoryBeans=goodsCategoryBeans;
        this.mActivity=mActivity;
    }
    @NonNull
    @Override
    public HolderLeft onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.left_item, parent, false);
        return new HolderLeft(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLeft holder, int position) {
        final GoodsCategoryBean goodsCategoryBean=goodsCategoryBeans.get(position);
        holder.tv_left_title.setText(goodsCategoryBean.cate_name);
        // The selected category gets dark text on a light background, and all others get grey text
        // on a darker grey. Both branches set colours, so recycled rows never keep a stale
        // highlight.
        if(goodsCategoryBean.pos_cate_id== CommonFileds.pos_cate_id){
            holder.tv_left_title.setTextColor(context.getResources().getColor(R.color.color_3F3F3F));
            holder.tv_left_title.setBackgroundResource(R.color.color_F5F5F5);
        }else {
            holder.tv_left_title.setTextColor(context.getResources().getColor(R.color.color_9B9B9B));
            holder.tv_left_title.setBackgroundResource(R.color.color_CFCFCF);
        }
        holder.tv_left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id is passed, so the activity decides which category becomes current.
                mActivity.onClickLeftRvItem(goodsCategoryBean.pos_cate_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // goodsCategoryBeans must be non-null; there is no null guard here.
        return goodsCategoryBeans.size();
    }

    public class HolderLeft extends RecyclerView.ViewHolder{
        public TextView tv_left_title;
        public HolderLeft(@NonNull View itemView) {
            super(itemView);

            tv_left_title=itemView.findViewById(R.id.tv_left_title);
        }
    }
}
