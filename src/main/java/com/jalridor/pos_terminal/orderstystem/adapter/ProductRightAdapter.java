/*
 * Product pane that mixes category headers and goods in one flat List<Object>. GoodsCategoryBean
 * entries render as headers showing name and goods count; every other entry is cast to GoodsBean
 * and rendered as a card with image, name, set-meal rule text and price. getItemViewType picks the
 * layout from the element's class, and onBindViewHolder repeats the same instanceof test, so
 * layout and binding agree. Card taps go to ProductActivity.onClickRightRvItem, and images load
 * through the Universal Image Loader singleton configured in the constructor.
 */
package com.jalridor.pos_terminal.orderstystem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.orderstystem.ProductActivity;

import java.util.List;

public class ProductRightAdapter extends RecyclerView.Adapter<ProductRightAdapter.RightHolder> {
    private Context context;
    private List<Object> goodsDatas;
    private ProductActivity mActicity;
    private ImageLoaderConfiguration configuration;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The two view types that getItemViewType returns for a non-empty list; they select the header
     * layout or the goods layout.
     */
    private int HEAD_VIEW_TYPE=0;
    private int NORMAL_VIEW_TYPE=1;
    public ProductRightAdapter(Context context, ProductActivity mActicity, List<Object> goodsDatas) {
        this.context=context;
        this.goodsDatas=goodsDatas;
        this.mActicity=mActicity;
        //初始化图片控件的参数
        configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(20 * 1024 * 1024) // 20 Mb
                .discCacheSize(100 * 1024 * 1024) // 100 Mb
                .build();
        // Images are not cached in memory but are cached on disk. They are decoded as RGB_565 (2
        // bytes per pixel) and downsampled by an integer factor, which keeps bitmap memory low.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)//设置加载的图片不缓存在内存中
                .cacheOnDisk(true) //设置下载的图片是缓存在SD卡中
                .considerExifParams(true)//考虑图片的EXIF参数
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片像素配置
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片可以缩放
                .build();
        // ImageLoader.getInstance is a process-wide singleton, so later displayImage calls in this
        // adapter use the configuration passed to init here.
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    @NonNull
    @Override
    public RightHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=null;
        // viewType comes from getItemViewType, so headers inflate right_title_item and everything
        // else inflates right_goods_item.
        if(viewType==HEAD_VIEW_TYPE){
            view = LayoutInflater.from(context).inflate(R.layout.right_title_item, parent, false);

        }else {
            view = LayoutInflater.from(context).inflate(R.layout.right_goods_item, parent, false);

        }
        return new RightHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RightHolder holder, int position) {
        // Elements must be GoodsCategoryBean or GoodsBean; any other type fails the cast in the
        // else branch with a ClassCastException.
        Object object=goodsDatas.get(position);
        if(object instanceof   GoodsCategoryBean){
            GoodsCategoryBean goodsCategoryBean=(GoodsCategoryBean) object;
            // A header reads like "Drinks (12)", built from cate_name and goods_num.
            holder.tv_title_main.setText(goodsCategoryBean.cate_name+" ("+goodsCategoryBean.goods_num+")");
        }else {
            final GoodsBean goodsBean=(GoodsBean) object;
            /**
             * 显示图片
             */
            String img= goodsBean.img == null ? null : goodsBean.img.trim();
            // The URL is trimmed of surrounding whitespace; a null img stays null and is passed on
            // as is.
            imageLoader.displayImage(img,holder.product_imageView, options,null,null);
            //判断商品名称存不存在
            if(goodsBean.goods_name==null||"".equals(goodsBean.goods_name)) {
                // When goods_name is null or empty, goods_remarks is shown instead, or "" if that
                // is also empty. The explicit "" clears text left over from a recycled card.
                if (goodsBean.goods_remarks!=null&&(!"".equals(goodsBean.goods_remarks))) {
                    holder.goods_name.setText(goodsBean.goods_remarks);
                } else {
                    holder.goods_name.setText("");
                }

            }else {
                holder.goods_name.setText(goodsBean.goods_name);
            }

            //套餐才显示套餐规则内容
            if(goodsBean.is_set_meal==1){
                //显示套餐规则;
                holder.tv_pkg_introduction.setVisibility(View.VISIBLE);
                //进行精简;
                if(goodsBean.get_set_meal_rule_str.endsWith(",")){
                    // Drops one trailing comma, so "Rice,Soup," becomes "Rice,Soup". For set
                    // meals, get_set_meal_rule_str must be non-null.
                    String SpecialGoodsInfo=goodsBean.get_set_meal_rule_str.substring(0,goodsBean.get_set_meal_rule_str.length()-1);
                    holder.tv_pkg_introduction.setText(SpecialGoodsInfo);
                }else {
                    holder.tv_pkg_introduction.setText(goodsBean.get_set_meal_rule_str);
                }
            }else {
                // Hiding this on non-set-meal cards undoes VISIBLE left over from a recycled
                // set-meal card.
                holder.tv_pkg_introduction.setVisibility(View.GONE);
            }
            //显示商品的价格
            if(CommonFileds.currentStore!=null&&CommonFileds.currentStore.currency1!=null&&!"".equals(CommonFileds.currentStore.currency1)){
                // The price shows as store currency1 + shop_price + "/" + sale_unit_name. If there
                // is no current store or currency1 is empty, "HK$" is used as the prefix.
                holder.tv_price.setText(CommonFileds.currentStore.currency1+goodsBean.shop_price+"/"+goodsBean.sale_unit_name);
            }else {
                holder.tv_price.setText("HK$"+goodsBean.shop_price+"/"+goodsBean.sale_unit_name);
            }
            // The extra block shows only on the very last position of the whole list. It is set on
            // every bind, so recycled cards hide it again.
            if (goodsDatas.size()-1==position){
                holder.ll_surplus.setVisibility(View.VISIBLE);
            }else {
                holder.ll_surplus.setVisibility(View.GONE);
            }
            holder.ll_good_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the card's image view and the bean are handed to the activity on tap.
                    mActicity.onClickRightRvItem(holder.product_imageView, goodsBean);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return goodsDatas.size();
    }
    @Override
    public int getItemViewType(int position) {
        // For an empty list the default from super is 0, which equals HEAD_VIEW_TYPE. No bind
        // happens then, because getItemCount is 0.
        int type = super.getItemViewType(position);
        if(goodsDatas.size()>0) {
            Object object = goodsDatas.get(position);
            if (object instanceof GoodsCategoryBean) {

                type = HEAD_VIEW_TYPE;
            }else{
                type = NORMAL_VIEW_TYPE;
            }
        }

        return type;
    }

   /**
    * One holder class serves both layouts. findViewById returns null for ids not in the inflated
    * layout, so header holders have null goods fields and goods holders have a null title. Binding
    * touches only the fields for its own type.
    */
   public class RightHolder extends RecyclerView.ViewHolder {
        private TextView tv_title_main;
        private ImageView product_imageView;
        private TextView goods_name, tv_pkg_introduction, tv_price;
        private  LinearLayout ll_surplus,ll_good_item;

       public RightHolder(@NonNull View itemView) {
           super(itemView);
           tv_title_main=itemView.findViewById(R.id.tv_title_main);
           product_imageView=itemView.findViewById(R.id.product_imageView);
           goods_name=itemView.findViewById(R.id.goods_name);
           tv_pkg_introduction=itemView.findViewById(R.id.tv_pkg_introduction);
           tv_price=itemView.findViewById(R.id.tv_price);
           ll_surplus=itemView.findViewById(R.id.ll_surplus);
           ll_good_item=itemView.findViewById(R.id.ll_good_item);
       }
   }
}
