/*
 * Shows the goods categories of the order screen as a RecyclerView list and passes a tapped
 * category to the ChooseFragment. Every layout choice rests on the shared setting
 * CommonFileds.currentPos.iface_display_categ_images. When it is 1, each item is a square of
 * itemSize with an image and a name. Otherwise each item is only a name row of itemSize width. The
 * constructor builds the two LayoutParams objects once and pads the RecyclerView to match. The
 * view holder constructor and onBindViewHolder then pick one of the two by reading the same
 * setting again.
 */
package com.jalridor.pos_terminal.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.GoodsViewHolder> {

    private OrderActivity context;
    private ChooseFragment fragment;
    private List<GoodsCategoryBean> categoryBeans;

    private RecyclerView rv_category;

    /**
     * Built once in the constructor and shared by every item view. onBindViewHolder swaps them by
     * reference comparison, not by value.
     */
    private LinearLayout.LayoutParams itemParamsAll;
    private LinearLayout.LayoutParams itemParamsName;

    /**
     * Half the gap between items, used for both the list padding and each item's margins. With
     * halfSpacing 8, two neighbours are 8 + 8 = 16 apart, and the outer edge also gets 8 padding +
     * 8 margin = 16.
     */
    private int halfSpacing;


    public CategoryAdapter(OrderActivity context, ChooseFragment fragment, RecyclerView rv_category, List<GoodsCategoryBean> categoryBeans, int itemSize, int halfSpacing) {
        this.context = context;
        this.fragment = fragment;
        this.rv_category = rv_category;
        this.categoryBeans = categoryBeans;

        this.halfSpacing=halfSpacing;


        // In image mode the list is padded on all sides. In name mode it is padded only left and
        // right, matching the name items, which have no top or bottom margin.
        if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
            rv_category.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        } else {
            rv_category.setPadding(halfSpacing, 0, halfSpacing, 0);
        }

        itemParamsAll = new LinearLayout.LayoutParams(itemSize, itemSize);
        itemParamsAll.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

        itemParamsName = new LinearLayout.LayoutParams(itemSize,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParamsName.setMargins(halfSpacing, 0, halfSpacing, 0);
    }


    @NonNull
    @Override
    public CategoryAdapter.GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_category_item, viewGroup, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryAdapter.GoodsViewHolder holder, int position) {
        final GoodsCategoryBean categoryBean = categoryBeans.get(position);
        // Concatenating with an empty string turns a null cate_name into the text "null" rather
        // than passing null to setText.
        holder.tv_name1.setText("" + categoryBean.cate_name);
        holder.tv_name2.setText("" + categoryBean.cate_name);

        // Both name views are always filled, and this branch makes only one of the two item
        // layouts visible. The params are set again only when the holder's current params object
        // differs, because a recycled holder may have been built under the other mode.
        if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
            holder.re.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            if (holder.view.getLayoutParams() != itemParamsAll)
                holder.view.setLayoutParams(itemParamsAll);
        } else {
            holder.re.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            if (holder.view.getLayoutParams() != itemParamsName)
                holder.view.setLayoutParams(itemParamsName);
        }

        // A null, empty or blank img falls back to the launcher icon, which also replaces whatever
        // a recycled holder showed before. Otherwise the trimmed path goes to
        // OrderActivity.loadImage.
        if (categoryBean.img == null || categoryBean.img.trim().length() <= 0) {
            holder.iv.setImageResource(R.drawable.ic_launcher);
        } else {
            context.loadImage(categoryBean.img.trim(),holder.iv);
        }

        // The listener captures this position's bean, so rebinding a recycled holder replaces it
        // with the new bean.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onItemClick(categoryBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categoryBeans == null ? 0 : categoryBeans.size();
    }


    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public RelativeLayout re;
        public ImageView iv;
        public TextView tv_name1;

        public LinearLayout ll;
        public TextView tv_name2;


        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;


            // Uses the same test as onBindViewHolder, so a freshly created item already has its
            // final size before its first bind.
            if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
                itemView.setLayoutParams(itemParamsAll);
            } else {
                itemView.setLayoutParams(itemParamsName);
            }

            re = (RelativeLayout) itemView.findViewById(R.id.re);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_name1 = (TextView) itemView.findViewById(R.id.tv_name1);

            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
        }
    }
}
