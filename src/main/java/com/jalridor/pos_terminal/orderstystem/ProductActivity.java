/*
 * Runs the self-service menu. It reads the newest category and goods tables into a left list of
 * categories and a right list that mixes category headers with their goods. Taps on the left
 * scroll the right list to the matching header. Taps on the right add to the shared
 * CommonFileds.choosedGoodsBeans cart; a set meal goes first to SelectMealActivity through
 * CommonFileds.goodsBeanTemp. refreshCart sums count and price from that shared cart on every
 * change and on each resume.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.orderstystem.adapter.ProductLeftAdapter;
import com.jalridor.pos_terminal.orderstystem.adapter.ProductRightAdapter;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自助点餐：左边分类，右边分类标题和商品
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SelectMealActivity, checked in onActivityResult.
     */
    public final static int MEAL_REQUEST_CODE = 1;

    private RecyclerView rv_product_left, rv_product_right;
    private LinearLayoutManager rightLayoutManager;
    private TextView tv_cart_num, tv_total_money;
    private RelativeLayout rl_cancel_order;
    private LinearLayout ll_next;
    private ProductLeftAdapter productLeftAdapter;
    /**
     * Left list: categories only.
     */
    private List<GoodsCategoryBean> goodsCategoryBeans = new ArrayList<>();
    /**
     * Right list: each category bean is followed by its goods. For example, [A, a1, a2, B, b1].
     */
    private List<Object> goodsDatas = new ArrayList<>();
    private DataBaseHelper dataBaseHelper;
    private MToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // 新订单：清空购物车、卡券和套餐临时数据
        CommonFileds.choosedGoodsBeans.clear();
        CommonFileds.card_lists.clear();
        CommonFileds.goodsBeanTemp = null;
        dataBaseHelper = DataBaseHelper.getInstance(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //购物车页面可能修改了购物车
        refreshCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen from the shared activity list, so a later cancel loop does not call
        // finish on it again.
        CommonFileds.activities.remove(this);
    }

    private void initView() {
        rv_product_left = (RecyclerView) findViewById(R.id.rv_product_left);
        rv_product_left.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_product_right = (RecyclerView) findViewById(R.id.rv_product_right);
        rightLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_product_right.setLayoutManager(rightLayoutManager);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        rl_cancel_order = (RelativeLayout) findViewById(R.id.rl_cancel_order);
        rl_cancel_order.setOnClickListener(this);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
    }

    //读取本地分类和商品，右边列表每个分类标题后面跟着它的商品
    private void initData() {
        // Both the newest category table and the newest goods table must exist; otherwise both
        // lists stay empty.
        Dao<GoodsCategoryBean, Integer> categoryDao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);
        Dao<GoodsBean, Integer> goodsDao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (categoryDao != null && goodsDao != null) {
            try {
                for (GoodsCategoryBean goodsCategoryBean : categoryDao.queryForAll()) {
                    // Goods are only listed under a category with a matching pos_cate_id.
                    // goods_num records how many matched.
                    List<GoodsBean> goodsBeans = goodsDao.queryForEq("pos_cate_id", goodsCategoryBean.pos_cate_id);
                    goodsCategoryBean.goods_num = goodsBeans.size();
                    goodsCategoryBeans.add(goodsCategoryBean);
                    goodsDatas.add(goodsCategoryBean);
                    goodsDatas.addAll(goodsBeans);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (goodsCategoryBeans.size() > 0) {
            // The first category is marked selected by default; an empty menu leaves the global
            // value as it was.
            CommonFileds.pos_cate_id = goodsCategoryBeans.get(0).pos_cate_id;
        }
        productLeftAdapter = new ProductLeftAdapter(this, this, goodsCategoryBeans);
        rv_product_left.setAdapter(productLeftAdapter);
        rv_product_right.setAdapter(new ProductRightAdapter(this, this, goodsDatas));
    }

    /**
     * Sets the shared selection, redraws the left list so the highlight moves, and puts the
     * matching header at the top of the right list. For example, a header at index 4 scrolls item
     * 4 to offset 0.
     */
    public void onClickLeftRvItem(int pos_cate_id) {
        CommonFileds.pos_cate_id = pos_cate_id;
        productLeftAdapter.notifyDataSetChanged();
        for (int i = 0; i < goodsDatas.size(); i++) {
            Object object = goodsDatas.get(i);
            if (object instanceof GoodsCategoryBean && ((GoodsCategoryBean) object).pos_cate_id == pos_cate_id) {
                rightLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    public void onClickRightRvItem(ImageView productImageView, GoodsBean goodsBean) {
        if (goodsBean.is_set_meal == 1) {
            //套餐：用新的商品对象和它的规则去选择套餐
            CommonFileds.goodsBeanTemp = getSetMeal(goodsBean.goods_id);
            // queryForFirst gives null when the goods row is missing, and a SQLException also
            // gives null here.
            if (CommonFileds.goodsBeanTemp == null) {
                showToast(getResources().getString(R.string.str_no_set_meal_rule));
                return;
            }
            // Current milliseconds plus a random 0 to 999, which tells apart set meals of the same
            // goods added close together.
            CommonFileds.goodsBeanTemp.set_meal_flag = System.currentTimeMillis() + (int) (Math.random() * 1000);
            startActivityForResult(new Intent(this, SelectMealActivity.class), MEAL_REQUEST_CODE);
            return;
        }
        //同一商品只加数量
        for (GoodsBean choosedBean : CommonFileds.choosedGoodsBeans) {
            // Only plain goods with the same goods_itemid are merged; set meals always become
            // separate cart lines.
            if (choosedBean.is_set_meal == 0 && choosedBean.goods_itemid == goodsBean.goods_itemid) {
                choosedBean.goods_qty++;
                choosedBean.goods_qtyTemp++;
                refreshCart();
                return;
            }
        }
        // The bean from the right list itself goes into the cart, with both quantities reset to 1.
        goodsBean.goods_qty = 1;
        goodsBean.goods_qtyTemp = 1;
        CommonFileds.choosedGoodsBeans.add(goodsBean);
        refreshCart();
    }

    //从本地表读取套餐商品，选项按set_meal_rule_id分组放进各自的规则
    private GoodsBean getSetMeal(int goods_id) {
        // Rules come from DietTypeBean by goods_id, and options come from FoodTypeBean by
        // set_meal_goods_id.
        Dao<GoodsBean, Integer> goodsDao = dataBaseHelper.getLastDao(GoodsBean.class);
        Dao<DietTypeBean, Integer> dietDao = dataBaseHelper.getLastDao(DietTypeBean.class);
        Dao<FoodTypeBean, Integer> foodDao = dataBaseHelper.getLastDao(FoodTypeBean.class);
        try {
            GoodsBean goodsBean = goodsDao.queryBuilder().where().eq("goods_id", goods_id).queryForFirst();
            if (dietDao != null && foodDao != null) {
                List<DietTypeBean> sm_rule = dietDao.queryForEq("goods_id", goods_id);
                List<FoodTypeBean> foodTypes = foodDao.queryForEq("set_meal_goods_id", goods_id);
                if (foodTypes.size() > 0) {
                    HashMap<Integer, ArrayList<FoodTypeBean>> foodHashMap = new HashMap<>();
                    for (FoodTypeBean foodTypeBean : foodTypes) {
                        // Groups options by rule id. For example, options with rule ids 7, 7 and 9
                        // give {7: [first, second], 9: [third]}.
                        if (foodHashMap.get(foodTypeBean.set_meal_rule_id) == null) {
                            foodHashMap.put(foodTypeBean.set_meal_rule_id, new ArrayList<FoodTypeBean>());
                        }
                        foodHashMap.get(foodTypeBean.set_meal_rule_id).add(foodTypeBean);
                    }
                    for (DietTypeBean dietTypeBean : sm_rule) {
                        // Each rule gets the options that share its set_meal_rule_id.
                        dietTypeBean.sm_rule_list = foodHashMap.get(dietTypeBean.set_meal_rule_id);
                    }
                    // sm_rule is only replaced when at least one option exists.
                    goodsBean.sm_rule = sm_rule;
                }
            }
            return goodsBean;
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //SelectMealActivity已设置份数
        if (requestCode == MEAL_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only adds to the cart; onResume runs after this and calls refreshCart, which shows
            // the new totals.
            CommonFileds.choosedGoodsBeans.add(CommonFileds.goodsBeanTemp);
        }
    }

    //购物车数量和总价（含套餐加价项）
    private void refreshCart() {
        // The count adds up quantities, and the total adds price × quantity. For a set meal, each
        // option adds price × isdefault × quantity. For example, a 20 meal with quantity 2 and one
        // option of 3 with isdefault 1 gives 40 + 6 = 46.
        int num = 0;
        double total = 0;
        for (GoodsBean goodsBean : CommonFileds.choosedGoodsBeans) {
            num += goodsBean.goods_qty;
            total += goodsBean.shop_price * goodsBean.goods_qty;
            if (goodsBean.is_set_meal == 1) {
                for (DietTypeBean dietTypeBean : goodsBean.sm_rule) {
                    for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                        total += foodTypeBean.shop_price * foodTypeBean.isdefault * goodsBean.goods_qty;
                    }
                }
            }
        }
        tv_cart_num.setText("" + num);
        tv_total_money.setText(getResources().getString(R.string.str_total) + "：" + CommonUtils.doubleToString(total));
    }

    private void showToast(String msg) {
        // A new toast object is built for every message.
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel_order:
                // Removes itself first so the loop finishes only the other tracked screens. It
                // then opens AdActivity and finishes itself last.
                CommonFileds.activities.remove(this);
                for (int i = 0; i < CommonFileds.activities.size(); i++) {
                    CommonFileds.activities.get(i).finish();
                }
                startActivity(new Intent(this, AdActivity.class));
                finish();
                break;
            case R.id.ll_next:
                // Does nothing while the cart is empty.
                if (CommonFileds.choosedGoodsBeans.size() > 0) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                }
                break;
        }
    }
}
