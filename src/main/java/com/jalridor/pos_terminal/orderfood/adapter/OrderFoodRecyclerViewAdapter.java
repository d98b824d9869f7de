/*
 * Shows a scrolling list that mixes category header rows and goods rows, choosing the row layout
 * from the runtime type of each element in goodsData. getItemViewType and onBindViewHolder both
 * look up the same position: a GoodsCategoryBean becomes a title row, and any other element is
 * treated as a GoodsBean. The constructor configures the process-wide ImageLoader, which binding
 * then uses to load each goods picture. Both holder subclasses share one ViewHolder type, and each
 * fills only the fields its own layout contains.
 */
package com.jalridor.pos_terminal.orderfood.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;

import java.util.List;

import view.RoundAngleImageView;

public class OrderFoodRecyclerViewAdapter extends RecyclerView.Adapter<OrderFoodRecyclerViewAdapter.ViewHolder> {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;

    private LayoutInflater mInflater;

    private List<Object> goodsData;//数据

    private int coumnNum;

    // 缓存图片
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public OrderFoodRecyclerViewAdapter(Context context, List<Object> goodsData, int coumnNum) {
        this.context = context;
        this.goodsData = goodsData;
        this.coumnNum = coumnNum;
        configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(20 * 1024 * 1024) // 20 Mb
                .discCacheSize(100 * 1024 * 1024) // 100 Mb
                .build();
        // Pictures are not kept in the memory cache but are cached on disk. They are decoded as
        // RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888. They are scaled
        // down by an integer sample factor, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader = ImageLoader.getInstance();
        // Applies the 20 MB memory and 100 MB disk limits to the loader returned by
        // ImageLoader.getInstance(), which is one shared instance rather than a per-adapter copy.
        imageLoader.init(configuration);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater = LayoutInflater.from(context);
        // Only the two constants returned by getItemViewType reach this switch.
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                return new HolderItem(mInflater.inflate(R.layout.order_food_item, parent, false));
            case VIEW_TYPE_TITLE:
                return new HolderTitle(mInflater.inflate(R.layout.order_food_title_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object data = goodsData.get(position);
        if (data instanceof GoodsCategoryBean) {
            GoodsCategoryBean categoryBean = (GoodsCategoryBean) data;
            // Pads the category name with two spaces on each side, so "Drinks" shows as "  Drinks
            // ".
            holder.order_food_title.setText("  " + categoryBean.cate_name + "  ");
        } else {
            // Every element that is not a GoodsCategoryBean must be a GoodsBean, or this cast
            // throws.
            GoodsBean goodsBean = (GoodsBean) data;
            holder.tv_food_name.setText(goodsBean.goods_name);
            // "$ " stands in when the store has no currency sign.
            if (CommonFileds.currentStore == null || CommonFileds.currentStore.currency1 == null || "".equals((CommonFileds.currentStore.currency1))) {
                holder.tv_price.setText("$ " + goodsBean.shop_price);
            } else {
                // The store's sign, a space, then shop_price; a sign of "¥" with price 12 shows "¥
                // 12".
                holder.tv_price.setText(CommonFileds.currentStore.currency1 + " " + goodsBean.shop_price);
            }
            // The unit follows the price after a slash, so "bowl" shows as "/bowl".
            holder.tv_unit.setText("/" + goodsBean.sale_unit_name);


            // A null, empty or whitespace-only URL falls back to the launcher icon. Both branches
            // set an image, so a recycled row never keeps the previous goods' picture.
            if (goodsBean.img == null || goodsBean.img.trim().length() <= 0) {
                holder.food_img.setImageResource(R.drawable.ic_launcher);
            } else {
                imageLoader.displayImage(goodsBean.img.trim(), holder.food_img, options, null, null);
            }
            // Visibility of tv_rule_name is set on every path below, so a recycled row cannot keep
            // the state of the goods it showed before.
            if (goodsBean.is_set_meal == 1) {//套菜   有无套菜规则
                if (goodsBean.get_set_meal_rule_str == null || "".equals(goodsBean.get_set_meal_rule_str)) {
                    holder.tv_rule_name.setVisibility(View.GONE);
                } else {
                    holder.tv_rule_name.setVisibility(View.VISIBLE);
                    // Only one trailing comma is dropped, so "rice,soup," shows as "rice,soup".
                    if (goodsBean.get_set_meal_rule_str.endsWith(",")) {
                        holder.tv_rule_name.setText(goodsBean.get_set_meal_rule_str.substring(0, goodsBean.get_set_meal_rule_str.length() - 1));
                    } else {
                        holder.tv_rule_name.setText(goodsBean.get_set_meal_rule_str);
                    }
                }

            } else {//不是套菜隐藏规则名称
                holder.tv_rule_name.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        Object data = goodsData.get(position);
        if (data instanceof GoodsCategoryBean) {
            return VIEW_TYPE_TITLE;
        } else {
            return VIEW_TYPE_ITEM;
        }

    }

    @Override
    public int getItemCount() {
        return goodsData.size();
    }

    /**
     * Title holders set only order_food_title, and item holders set only the other five fields.
     * Binding must therefore match the view type that getItemViewType gave for the same position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_food_title;
        public RoundAngleImageView food_img;
        public TextView tv_food_name;
        public TextView tv_price;
        public TextView tv_unit;
        public TextView tv_rule_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HolderTitle extends ViewHolder {
        public HolderTitle(View itemView) {
            super(itemView);
            order_food_title = (TextView) itemView.findViewById(R.id.order_food_title);
        }
    }

    public class HolderItem extends ViewHolder {
        public HolderItem(View itemView) {
            super(itemView);
            food_img = (RoundAngleImageView) itemView.findViewById(R.id.food_img);
            tv_food_name = (TextView) itemView.findViewById(R.id.tv_food_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_rule_name = (TextView) itemView.findViewById(R.id.tv_rule_name);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

}
