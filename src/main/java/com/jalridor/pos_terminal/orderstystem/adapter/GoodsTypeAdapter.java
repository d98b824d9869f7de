/*
 * Shows goods categories as buttons and tracks which one was clicked last. A click stores the
 * category id in currType, which drives the selected look, and the id and name in the static
 * CommonFileds fields. It then tells the listener and rebinds every button, so only the button
 * whose id matches is shown selected.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.manage.bean.GoodsTypeListBean;
import com.jalridor.pos_terminal.orderstystem.interfaces.GoodsTypeListener;

import java.util.ArrayList;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.GoodsTypeHolder>{

    // 设置菜品类别订单监听
    private GoodsTypeListener goodsTypeListener;
    // 上下文
    private Context context;
    // 数据源
    private ArrayList<GoodsTypeListBean> goodsTypeListBean;
    /**
     * Id of the last clicked category, compared with each row's goods_type_id on bind.
     */
    private String currType = "";
    public GoodsTypeAdapter(Context context, ArrayList<GoodsTypeListBean> goodsTypeListBean, GoodsTypeListener goodsTypeListener) {
        this.context = context;
        this.goodsTypeListBean = goodsTypeListBean;
        this.goodsTypeListener = goodsTypeListener;
    }

    @Override
    public GoodsTypeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       View v = LayoutInflater.from(context).inflate(R.layout.goods_type_item,viewGroup,false);
        return new GoodsTypeHolder(v);
    }

    @Override
    public void onBindViewHolder(GoodsTypeHolder goodsTypeHolder, int i) {
        GoodsTypeListBean goodsTypeBean = goodsTypeListBean.get(i);
        goodsTypeHolder.btn_goods_type.setText(goodsTypeBean.goods_type_name);

        // Rows are recycled, so the selected state is set both ways on every bind.
        if (currType.equals(goodsTypeBean.goods_type_id)) {
            goodsTypeHolder.btn_goods_type.setSelected(true);
        }else {
            goodsTypeHolder.btn_goods_type.setSelected(false);
        }
        // Each bind sets a new listener tied to the category now shown in this row.
        goodsTypeHolder.btn_goods_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击按钮切换对应颜色
                 * ①将当前点击按钮的id保存到全局变量，之后根据id设置颜色
                 * ②其他按钮均为未选中状态
                 */
                currType = goodsTypeBean.goods_type_id;
                // The static fields are written before the listener runs, so it can read the new
                // id and name from them.
                CommonFileds.goods_type_id = goodsTypeBean.goods_type_id;
                CommonFileds.goods_type_name = goodsTypeBean.goods_type_name;
                // 通知外部切换了类别
                goodsTypeListener.setGoodTypeSucced();

                // 切换类别后更新样式
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsTypeListBean.size();
    }

    public class GoodsTypeHolder extends RecyclerView.ViewHolder{
        Button btn_goods_type;
        public GoodsTypeHolder(View itemView) {
            super(itemView);
            btn_goods_type = itemView.findViewById(R.id.btn_goods_type);
        }
    }
}
