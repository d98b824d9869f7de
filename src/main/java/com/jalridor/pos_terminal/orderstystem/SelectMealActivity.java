/*
 * Shows one set-meal item from the shared CommonFileds.goodsBeanTemp so the user can pick its
 * options and a quantity, and prices the result live. onCreate sets up the image loader, binds the
 * views, then builds the rule-group list and applies default choices through firstIn. Every
 * quantity change, and every callback through the RadioMealChildListListener interface, runs
 * changeMoneyAndBg. That method recomputes the price, enables or greys out the add controls and
 * writes the quantity back into goodsBeanTemp. Confirming finishes with RESULT_OK and leaves the
 * chosen state in that shared bean for the caller.
 */
package com.jalridor.pos_terminal.orderstystem;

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
import com.jalridor.pos_terminal.orderstystem.adapter.MealSuperListAdapter;
import com.jalridor.pos_terminal.orderstystem.interfaces.RadioMealChildListListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.util.ArrayList;

public class SelectMealActivity extends BaseActivity implements View.OnClickListener, RadioMealChildListListener {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration configuration;
    private TextView tv_good_name,tv_good_price,tv_meal_cart_num,tv_add;
    private ImageView iv_close;
    private ImageView iv_goods_img;
    private ImageView iv_meal_cart_sub, iv_meal_cart_add;
    private RecyclerView rv_meal_list;
    private MealSuperListAdapter mealSuperListAdapter;
    /**
     * True only when every rule group has isAccToRule set; it gates both the quantity "+" button
     * and the confirm button.
     */
    private boolean canAdd;
    private double money;      //添加套餐的总金额
    /**
     * Price of the whole line: (option money + base shop_price) times quantity; confirming is
     * refused when this is negative.
     */
    private double totalMoney;
    private MToast mToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_meal);
        // The loader must be configured and initialised before initView runs, because initView
        // already calls displayImage.
        configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(20 * 1024 * 1024)//內存配置 20MB
                .discCacheSize(100 * 1024 * 1024)//硬件存取配置 100MB
                .build();
        // Images are cached on disk but not in memory and are decoded as RGB_565 with sampled
        // scaling, which keeps bitmap memory low.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)//是否將讀取的圖片緩存到內存
                .cacheOnDisk(true)//是否將讀取的圖片緩存到硬件
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//以合適的比例解析圖片
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        initView();
        // Must run after initView, since it sets the adapter on rv_meal_list and changeMoneyAndBg
        // writes to the bound TextViews.
        setMealAdapter();
    }

    private void setMealAdapter() {
        // A meal with no rule groups gets no list and no pricing, only the "no set meal rule"
        // message, so canAdd stays false and the add controls do nothing.
        if (CommonFileds.goodsBeanTemp.sm_rule != null && CommonFileds.goodsBeanTemp.sm_rule.size() > 0) {
            if (mealSuperListAdapter == null) {
                // The store's currency1 is passed to the adapter when a store is set, otherwise
                // "HK$"; the activity itself is the child-selection listener.
                mealSuperListAdapter = new MealSuperListAdapter(this, CommonFileds.goodsBeanTemp.sm_rule, CommonFileds.currentStore != null ? CommonFileds.currentStore.currency1 : "HK$", this);
            }
            rv_meal_list.setAdapter(mealSuperListAdapter);
            // Defaults must be applied first, because changeMoneyAndBg reads each group's
            // isAccToRule to decide canAdd.
            firstIn();
            changeMoneyAndBg();
        } else {
            getLocalMealBeanFailue(getResources().getString(R.string.str_no_set_meal_rule));
        }

    }

    public void getLocalMealBeanFailue(String msg) {
        // A new MToast is built for every message and shown centred for the short duration.
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void initView() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        tv_meal_cart_num = (TextView) findViewById(R.id.tv_meal_cart_num);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        iv_meal_cart_sub = (ImageView) findViewById(R.id.iv_meal_cart_sub);
        iv_meal_cart_sub.setOnClickListener(this);
        iv_meal_cart_add = (ImageView) findViewById(R.id.iv_meal_cart_add);
        iv_meal_cart_add.setOnClickListener(this);
        rv_meal_list = (RecyclerView) findViewById(R.id.rv_meal_list);
        // A vertical list with one row per rule group in sm_rule.
        rv_meal_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (CommonFileds.goodsBeanTemp != null) {
            // The title falls back from goods_name to goods_remarks, then to an empty string when
            // both are null or empty.
            if (CommonFileds.goodsBeanTemp.goods_name != null && !"".equals(CommonFileds.goodsBeanTemp.goods_name)) {
                tv_good_name.setText(CommonFileds.goodsBeanTemp.goods_name);
            } else if (CommonFileds.goodsBeanTemp.goods_remarks != null && !"".equals(CommonFileds.goodsBeanTemp.goods_remarks)) {
                tv_good_name.setText(CommonFileds.goodsBeanTemp.goods_remarks);
            } else {
                tv_good_name.setText("");
            }

            // Prefixes the base price with the store currency, or "HK$" when there is no store or
            // its currency is empty.
            if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null && !"".equals(CommonFileds.currentStore.currency1)) {
                tv_good_price.setText(CommonFileds.currentStore.currency1 + " " + CommonFileds.goodsBeanTemp.shop_price);
            } else {
                tv_good_price.setText("HK$ " + CommonFileds.goodsBeanTemp.shop_price);
            }

            // img is trimmed before loading; a missing img loads nothing.
            imageLoader.displayImage(CommonFileds.goodsBeanTemp.img == null ? null : CommonFileds.goodsBeanTemp.img.trim(), iv_goods_img, options, null, null);
        }
    }

    // Applies the default selections of each rule group and marks whether the group already satisfies its rule
    private void firstIn() {
        for (int i = 0; i < CommonFileds.goodsBeanTemp.sm_rule.size(); i++) {
            DietTypeBean dietTypeBean = CommonFileds.goodsBeanTemp.sm_rule.get(i);
            ArrayList<FoodTypeBean> sm_rule_list = dietTypeBean.sm_rule_list;
            // Groups that allow at most one choice, or that must pick from a single item, are
            // handled one by one below; every other group falls through to the summing branch.
            if ((dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1) || (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1) || (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1)) {
                // With exactly one item and a minimum of at least one, that item is forced on and
                // the group already meets its rule.
                if (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1) {
                    dietTypeBean.sm_rule_list.get(0).isdefault = 1;
                    dietTypeBean.sm_rule_list.get(0).count = 1;
                    dietTypeBean.selectCount = 1;
                    dietTypeBean.isAccToRule = true;
                } else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1 && dietTypeBean.sm_rule_count == 1) {
                    dietTypeBean.sm_rule_list.get(0).isdefault = 1;
                    dietTypeBean.sm_rule_list.get(0).count = 1;
                    dietTypeBean.isAccToRule = true;
                    dietTypeBean.selectCount = 1;
                } else if (dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1) {
                    dietTypeBean.isAccToRule = true;
                    boolean hasDefult = false;
                    for (int j = 0; j < sm_rule_list.size(); j++) {
                        if (sm_rule_list.get(j).isdefault == 1) {
                            sm_rule_list.get(j).count = 1;
                            hasDefult = true;
                        } else {
                            sm_rule_list.get(j).count = 0;
                        }
                    }
                    if (hasDefult) {
                        dietTypeBean.selectCount = 1;
                    } else {
                        dietTypeBean.selectCount = 0;
                    }
                } else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1 && dietTypeBean.sm_rule_count > 1) {
                    boolean hasDefult = false;
                    for (int j = 0; j < sm_rule_list.size(); j++) {
                        if (sm_rule_list.get(j).isdefault == 1) {
                            sm_rule_list.get(j).count = 1;
                            dietTypeBean.isAccToRule = true;
                            hasDefult = true;
                        } else {
                            sm_rule_list.get(j).count = 0;
                        }
                    }
                    if (hasDefult) {
                        dietTypeBean.selectCount = 1;
                    } else {
                        dietTypeBean.selectCount = 0;
                    }
                }
            } else {
                // Each item's count starts at its default quantity, and the group total is their
                // sum. For example, select_min 2 with defaults 1, 0, 1 gives selectCount 2, so the
                // rule is met.
                for (FoodTypeBean foodTypeBean : sm_rule_list) {
                    foodTypeBean.count = foodTypeBean.isdefault;
                    dietTypeBean.selectCount = dietTypeBean.selectCount + foodTypeBean.isdefault;
                }
                if (dietTypeBean.selectCount >= Integer.valueOf(dietTypeBean.select_min)) {
                    dietTypeBean.isAccToRule = true;
                } else {
                    dietTypeBean.isAccToRule = false;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            finish();
                break;
            case R.id.iv_meal_cart_sub:
                // The quantity is read back from the TextView. "-" only acts above 1, so the
                // quantity never drops below 1.
                int subNum = Integer.valueOf(tv_meal_cart_num.getText().toString());
                if (subNum > 1) {
                    checkSsmGoods(subNum - 1);
                }
                break;
            case R.id.iv_meal_cart_add:
                if (canAdd) {
                    int addNum = Integer.valueOf(tv_meal_cart_num.getText().toString());
                    // "+" is ignored while any group breaks its rule.
                    checkSsmGoods(++addNum);
                }
                break;
            case R.id.tv_add:
                if (canAdd) {
                    // A negative total blocks confirmation: the message is shown and the screen
                    // stays open.
                    if (totalMoney < 0) {
                        getLocalMealBeanFailue("套餐價錢不能小於0");
                        return;
                    }
                    // The caller gets only RESULT_OK; the selected meal itself stays in
                    // CommonFileds.goodsBeanTemp.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void checkSsmGoods(int goodsNum) {
        tv_meal_cart_num.setText(goodsNum + "");
        // The "-" icon is greyed out at quantity 1 to match the guard in onClick.
        if (goodsNum > 1) {
            iv_meal_cart_sub.setBackground(getResources().getDrawable(R.drawable.meal_sub));
        } else {
            iv_meal_cart_sub.setBackground(getResources().getDrawable(R.drawable.cant_sub));
        }
        changeMoneyAndBg();
    }

    @Override
    public void changeMoneyAndBg() {
        // All three values are rebuilt from scratch on every call, so repeated calls do not pile
        // up.
        canAdd = true;
        money = 0;
        totalMoney = 0;
        if (CommonFileds.goodsBeanTemp.sm_rule != null && CommonFileds.goodsBeanTemp.sm_rule.size() > 0) {
            for (int i = 0; i < CommonFileds.goodsBeanTemp.sm_rule.size(); i++) {
                DietTypeBean dietTypeBean = CommonFileds.goodsBeanTemp.sm_rule.get(i);
                // One group that breaks its rule is enough to block adding.
                if (!dietTypeBean.isAccToRule) {
                    canAdd = false;
                }
                ArrayList<FoodTypeBean> sm_rule_list = dietTypeBean.sm_rule_list;
                for (int j = 0; j < sm_rule_list.size(); j++) {
                    FoodTypeBean foodTypeBean = sm_rule_list.get(j);
                    // Option money is shop_price times isdefault per item. For example, items
                    // priced 5 (isdefault 1) and 2 (isdefault 2) give 9; with base 30 and quantity
                    // 3 the label shows (9 + 30) × 3 = 117.
                    if (foodTypeBean.isdefault > 0) {
                        money = money + foodTypeBean.shop_price * foodTypeBean.isdefault;
                    }
                }
            }
            if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null
                    && !"".equals(CommonFileds.currentStore.currency1)) {
                tv_add.setText(getResources().getString(R.string.join) + " " + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
            } else {
                tv_add.setText(getResources().getString(R.string.join) + " HK$" + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
            }

            // Uses the same formula as the label, with the quantity still shown at this point.
            totalMoney = (money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString());
            // The quantity is stored in both goods_qty and goods_qtyTemp on the shared bean.
            CommonFileds.goodsBeanTemp.goods_qty = Integer.valueOf(tv_meal_cart_num.getText().toString());
            CommonFileds.goodsBeanTemp.goods_qtyTemp = Integer.valueOf(tv_meal_cart_num.getText().toString());

            if (canAdd) {
                tv_add.setBackgroundResource(R.drawable.edittext_background4);
                iv_meal_cart_add.setBackgroundResource(R.drawable.meal_add);
            } else {
                // While the selection is invalid, the quantity display is put back to 1 and the
                // label is recomputed for that single portion.
                tv_meal_cart_num.setText(1+"");
                iv_meal_cart_sub.setBackground(getResources().getDrawable(R.drawable.cant_sub));

                if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null
                        && !"".equals(CommonFileds.currentStore.currency1)) {
                    tv_add.setText(getResources().getString(R.string.join) + " " + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
                } else {
                    tv_add.setText(getResources().getString(R.string.join) + " HK$" + CommonUtils.doubleToString((money + CommonFileds.goodsBeanTemp.shop_price) * Integer.valueOf(tv_meal_cart_num.getText().toString())));
                }

                tv_add.setBackgroundResource(R.drawable.meal_add_bg);
                iv_meal_cart_add.setBackgroundResource(R.drawable.cant_add);
            }

        }
    }
}
