/*
 * Lets the user adjust a set meal held in the shared CommonFileds.goodsBeanTemp by picking items
 * in each rule group and choosing a portion count, then confirming or discarding. onCreate sets up
 * image loading, fills the header from the goods bean, seeds each group's item counts from their
 * isdefault flags and prices the meal. The list adapter is handed this activity as its listener,
 * and changeMoneyAndBg recomputes the total and whether every group meets its rule. Edits live in
 * count and goods_qtyTemp: confirm copies them into isdefault and goods_qty, and close copies them
 * back the other way.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.adapter.EditMealSuperListAdapter;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.util.ArrayList;
import java.util.List;

public class EditMealActivity extends BaseActivity implements View.OnClickListener,
        RadioMealChildListListener {

    private RecyclerView rv_meal_list;
    private EditMealSuperListAdapter mealSuperListAdapter;
    private double money;//加价钱，不包括单品钱
    private double totalMoney;//套餐总钱数=(加钱+单品钱)*份数
    /**
     * True only when every rule group reports isAccToRule; it gates both confirm and the plus
     * button, and it stays false when the meal has no rule groups because changeMoneyAndBg then
     * never runs.
     */
    private boolean canAdd;

    private ImageView iv_goods_img;
    private ImageLoaderConfiguration configuration;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions options;

    private TextView tv_good_name;
    private TextView tv_good_price;
    private TextView tv_meal_cart_num;
    private TextView tv_add;

    private ImageView iv_close;
    private ImageView iv_meal_cart_add;
    private ImageView iv_meal_cart_sub;

    private MToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_meal);

        // Memory cache of 20 MB and disk cache of 100 MB; the display options below still turn off
        // in-memory caching for these images and decode them as RGB_565, two bytes per pixel.
        configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(20 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)
                .build();
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)//是否緩存到內存
                .cacheOnDisk(true)//是否緩存到磁盤
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // 初始化ImageLoader
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        // initView must run first, because setMealAdapter needs rv_meal_list and changeMoneyAndBg
        // reads tv_meal_cart_num and writes tv_add.
        initView();
        setMealAdapter();

    }

    /**
     * With no rule groups, no adapter is set and changeMoneyAndBg is not called, so canAdd stays
     * false, confirm does nothing and only the toast explains why.
     */
    private void setMealAdapter() {
        if (CommonFileds.goodsBeanTemp.sm_rule != null && CommonFileds.goodsBeanTemp.sm_rule.size() > 0) {
            if (mealSuperListAdapter == null) {
                // The adapter gets the same DietTypeBean list this activity reads and writes, plus
                // this activity as its RadioMealChildListListener.
                mealSuperListAdapter = new EditMealSuperListAdapter(this, CommonFileds.goodsBeanTemp.sm_rule, CommonFileds.currentStore != null ? CommonFileds.currentStore.currency1 : "HK$", this);
            }
            rv_meal_list.setAdapter(mealSuperListAdapter);
            // firstIn must come before changeMoneyAndBg, which prices the counts and reads the
            // isAccToRule flags that firstIn sets.
            firstIn();
            changeMoneyAndBg();
        } else {
            getLocalMealBeanFailue(getResources().getString(R.string.str_no_set_meal_rule));
        }
    }

    /**
     * Builds a fresh MToast on each call and shows s centered for the short duration; used for the
     * no-rules case and the negative-price check.
     */
    public void getLocalMealBeanFailue(final String s) {
        mToast = new MToast(this);
        mToast.setText(s);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void initView() {

        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        tv_meal_cart_num = (TextView) findViewById(R.id.tv_meal_cart_num);
        // The portion count shown here is the working copy goods_qtyTemp, and all later price math
        // parses it back out of this TextView.
        tv_meal_cart_num.setText("" + CommonFileds.goodsBeanTemp.goods_qtyTemp);


        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);

        iv_meal_cart_sub = (ImageView) findViewById(R.id.iv_meal_cart_sub);
        iv_meal_cart_sub.setOnClickListener(this);
        iv_meal_cart_add = (ImageView) findViewById(R.id.iv_meal_cart_add);
        iv_meal_cart_add.setOnClickListener(this);

        // The minus button's look shows whether a portion can still be removed; onClick never lets
        // the count go below 1.
        if (CommonFileds.goodsBeanTemp.goods_qtyTemp > 1) {
            iv_meal_cart_sub.setBackgroundResource(R.drawable.meal_sub);
        } else {
            iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
        }

        rv_meal_list = (RecyclerView) findViewById(R.id.rv_meal_list);
        rv_meal_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (CommonFileds.goodsBeanTemp != null) {
            // The title falls back from goods_name to goods_remarks, then to an empty string when
            // both are null or empty.
            if (CommonFileds.goodsBeanTemp.goods_name != null
                    && !"".equals(CommonFileds.goodsBeanTemp.goods_name)) {
                tv_good_name.setText(CommonFileds.goodsBeanTemp.goods_name);
            } else if (CommonFileds.goodsBeanTemp.goods_remarks != null
                    && !"".equals(CommonFileds.goodsBeanTemp.goods_remarks)) {
                tv_good_name.setText(CommonFileds.goodsBeanTemp.goods_remarks);
            } else {
                tv_good_name.setText("");
            }

            // Uses the store currency when it is set, else HK$; setMealAdapter and
            // changeMoneyAndBg repeat the same fallback.
            if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null && !"".equals(CommonFileds.currentStore.currency1)) {
                tv_good_price.setText(CommonFileds.currentStore.currency1 + " "
                        + CommonFileds.goodsBeanTemp.shop_price);
            } else {
                tv_good_price.setText("HK$ " + CommonFileds.goodsBeanTemp.shop_price);
            }

            // Trims the image address before loading; a null img is passed through to the loader
            // as null.
            imageLoader.displayImage(CommonFileds.goodsBeanTemp.img == null ? null : CommonFileds.goodsBeanTemp.img.trim(), iv_goods_img, options, null, null);
        }
    }

    /**
     * Seeds each group's item counts, selectCount and isAccToRule from the isdefault flags, so the
     * screen opens showing the committed selection. Groups allowing at most one pick, or requiring
     * picks from a single item, take the first branch; every other group is handled as
     * multi-select.
     */
    private void firstIn() {
        for (int i = 0; i < CommonFileds.goodsBeanTemp.sm_rule.size(); i++) {
            DietTypeBean dietTypeBean = CommonFileds.goodsBeanTemp.sm_rule.get(i);
            ArrayList<FoodTypeBean> foodTypeBeans = dietTypeBean.sm_rule_list;
            if ((dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1)
                    || (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1)
                    || (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1)) {
                // A required group with one item gets that item forced on: select_min 1 with
                // sm_rule_count 1 marks item 0 as default with count 1 and the group as valid.
                if (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1) {
                    dietTypeBean.sm_rule_list.get(0).isdefault = 1;
                    dietTypeBean.sm_rule_list.get(0).count = 1;
                    dietTypeBean.selectCount = 1;
                    dietTypeBean.isAccToRule = true;
                } else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1
                        && dietTypeBean.sm_rule_count == 1) {
                    dietTypeBean.sm_rule_list.get(0).isdefault = 1;
                    dietTypeBean.sm_rule_list.get(0).count = 1;
                    dietTypeBean.isAccToRule = true;
                    dietTypeBean.selectCount = 1;
                } else if (dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1) {
                    // Optional single choice is always valid; each default item gets count 1, and
                    // selectCount is 1 if any default was found.
                    dietTypeBean.isAccToRule = true;
                    boolean isYES = false;
                    for (int j = 0; j < foodTypeBeans.size(); j++) {
                        if (foodTypeBeans.get(j).isdefault == 1) {
                            foodTypeBeans.get(j).count = 1;
                            isYES = true;
                        } else {
                            foodTypeBeans.get(j).count = 0;
                        }
                    }
                    if (isYES) {
                        dietTypeBean.selectCount = 1;
                    } else {
                        dietTypeBean.selectCount = 0;
                    }
                } else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1
                        && dietTypeBean.sm_rule_count > 1) {
                    // Mandatory single choice among several items is valid only when a default
                    // item exists; without one, confirm stays disabled until isAccToRule turns
                    // true.
                    dietTypeBean.isAccToRule = false;
                    boolean isYES = false;
                    for (int j = 0; j < foodTypeBeans.size(); j++) {
                        if (foodTypeBeans.get(j).isdefault == 1) {
                            foodTypeBeans.get(j).count = 1;
                            dietTypeBean.isAccToRule = true;
                            isYES = true;
                        } else {
                            foodTypeBeans.get(j).count = 0;
                        }
                    }
                    if (isYES) {
                        dietTypeBean.selectCount = 1;
                    } else {
                        dietTypeBean.selectCount = 0;
                    }
                }
            } else { //多选多
                // Multi-select treats isdefault as a quantity, and selectCount is reset first
                // because the loop adds to it. Example: select_min 2 with defaults 1, 0, 1 gives
                // selectCount 2 and a valid group, while 1, 0, 0 gives 1 and an invalid one.
                dietTypeBean.selectCount = 0;
                for (FoodTypeBean foodBean : foodTypeBeans) {
                    foodBean.count = foodBean.isdefault;
                    dietTypeBean.selectCount += foodBean.isdefault;
                }

                if (dietTypeBean.selectCount >= Integer.valueOf(dietTypeBean.select_min)) {
                    dietTypeBean.isAccToRule = true;
                } else {
                    dietTypeBean.isAccToRule = false;
                }
            }
        }
    }

    /**
     * Confirm and close both return RESULT_OK, so the caller cannot tell them apart by result
     * code; they differ only in whether goodsBeanTemp's working counts were committed or rolled
     * back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // Confirm is ignored while any group breaks its rule; a negative total, possible
                // only with negative prices since portions are at least 1, shows a toast and keeps
                // the screen open.
                if (canAdd) {
                    if (totalMoney < 0) {
                        getLocalMealBeanFailue("套餐價錢不能小於0");
                        return;
                    }

                    dealEditMealSave();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.iv_close:
                dealEditMealRecovery();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.iv_meal_cart_sub:
                // The TextView text is the only store of the current portion count.
                int nowCount = Integer.valueOf(tv_meal_cart_num.getText().toString());
                if (nowCount > 1) {
                    checkSsmGoods(nowCount - 1);
                }
                break;
            case R.id.iv_meal_cart_add:
                // Plus is blocked while the selection breaks a rule, since changeMoneyAndBg would
                // reset the count to 1 anyway.
                if (canAdd) {
                    checkSsmGoods(Integer.valueOf(tv_meal_cart_num.getText().toString()) + 1);
                }
                break;
        }
    }


    /**
     * Discards edits by restoring goods_qtyTemp from goods_qty and every item count from
     * isdefault; selectCount and isAccToRule are left alone, and firstIn recomputes them on the
     * next open. Each group's sm_rule_list must be non-null.
     */
    private void dealEditMealRecovery() {
        GoodsBean goodsBean = CommonFileds.goodsBeanTemp;
        goodsBean.goods_qtyTemp = goodsBean.goods_qty;

        List<DietTypeBean> dietTypeBeans = goodsBean.sm_rule;
        if (dietTypeBeans != null && dietTypeBeans.size() > 0) {
            for (int i = 0; i < dietTypeBeans.size(); i++) {
                DietTypeBean dietTypeBean = dietTypeBeans.get(i);
                List<FoodTypeBean> foodTypeBeans = dietTypeBean.sm_rule_list;
                for (int j = 0; j < foodTypeBeans.size(); j++) {
                    FoodTypeBean foodTypeBean = foodTypeBeans.get(j);
                    foodTypeBean.count = foodTypeBean.isdefault;
                }
            }
        }
    }

    /**
     * Commits the edits: goods_qty takes goods_qtyTemp, and each item's count becomes its
     * isdefault, which firstIn reads the next time this screen opens.
     */
    private void dealEditMealSave() {
        GoodsBean goodsBean = CommonFileds.goodsBeanTemp;
        goodsBean.goods_qty = goodsBean.goods_qtyTemp;

        List<DietTypeBean> dietTypeBeans = goodsBean.sm_rule;
        if (dietTypeBeans != null && dietTypeBeans.size() > 0) {
            for (int i = 0; i < dietTypeBeans.size(); i++) {
                DietTypeBean dietTypeBean = dietTypeBeans.get(i);
                List<FoodTypeBean> foodTypeBeans = dietTypeBean.sm_rule_list;
                for (int j = 0; j < foodTypeBeans.size(); j++) {
                    FoodTypeBean foodTypeBean = foodTypeBeans.get(j);
                    foodTypeBean.isdefault = foodTypeBean.count;
                }
            }
        }
    }

    /**
     * Writes the new count into the TextView before changeMoneyAndBg, which parses it from there
     * to price the meal.
     */
    private void checkSsmGoods(int count) {
        tv_meal_cart_num.setText("" + count);
        if (count > 1) {
            iv_meal_cart_sub.setBackground(getResources().getDrawable(R.drawable.meal_sub));
        } else {
            iv_meal_cart_sub.setBackground(getResources().getDrawable(R.drawable.cant_sub));
        }
        changeMoneyAndBg();
    }


    @Override
    public void changeMoneyAndBg() {
        canAdd = true;
        money = 0;
        totalMoney = 0;
        if (CommonFileds.goodsBeanTemp.sm_rule != null && CommonFileds.goodsBeanTemp.sm_rule.size() > 0) {
            for (int i = 0; i < CommonFileds.goodsBeanTemp.sm_rule.size(); i++) {
                DietTypeBean dietTypeBean = CommonFileds.goodsBeanTemp.sm_rule.get(i);
                // One failing group disables confirm and plus, but pricing still runs over all
                // groups.
                if (!dietTypeBean.isAccToRule) {
                    canAdd = false;
                }
                ArrayList<FoodTypeBean> foodTypeBeans = dietTypeBean.sm_rule_list;
                for (int j = 0; j < foodTypeBeans.size(); j++) {
                    FoodTypeBean foodTypeBean = foodTypeBeans.get(j);
                    if (foodTypeBean.count > 0) {
                        money += foodTypeBean.count * foodTypeBean.shop_price;
                    }
                }
            }

            if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null && !"".equals(CommonFileds.currentStore.currency1)) {
                tv_add.setText(getResources().getString(R.string.comfirm_change) + " " + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
            } else {
                tv_add.setText(getResources().getString(R.string.comfirm_change) + " HK$" + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
            }

            totalMoney = (money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString()); //(加价+单品钱)*份数

            //软件缓存套餐份数
            CommonFileds.goodsBeanTemp.goods_qtyTemp = Integer.valueOf(tv_meal_cart_num.getText().toString());
            if (canAdd) {
                tv_add.setBackgroundResource(R.drawable.edittext_background4);
                iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add);
            } else {
                // An invalid selection drops the shown portions to 1 and reprices the label for
                // one portion; totalMoney and goods_qtyTemp were stored above from the earlier
                // count and keep it until the next call.
                tv_meal_cart_num.setText("1");
                iv_meal_cart_sub.setBackgroundResource(R.drawable.cant_sub);
                if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null && !"".equals(CommonFileds.currentStore.currency1)) {
                    tv_add.setText(getResources().getString(R.string.comfirm_change) + " " + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
                } else {
                    tv_add.setText(getResources().getString(R.string.comfirm_change) + " HK$" + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
                }
                tv_add.setBackgroundResource(R.drawable.meal_add_bg);
                iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add_not_pressed);
            }
        }
    }

}
