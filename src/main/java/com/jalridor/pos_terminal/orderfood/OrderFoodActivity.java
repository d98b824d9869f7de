/*
 * Loads goods categories and goods from the local database and shows them in one vertical list,
 * with each category row followed by its goods. onCreate runs initView, initData and setAdapter in
 * that order, because setAdapter needs both the RecyclerView from initView and the list filled by
 * initData. If the merged list is empty, the screen shows a short toast and closes. Overscroll is
 * added to the list as a visual effect.
 */
package com.jalridor.pos_terminal.orderfood;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.orderfood.adapter.OrderFoodRecyclerViewAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class OrderFoodActivity extends BaseActivity {
    private DataBaseHelper dataBaseHelper;
    private RecyclerView mRecyclerView;
    private OrderFoodRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Object> goodsData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_food_activity);

        // The helper is fetched before initData, which passes it to both query methods.
        dataBaseHelper = DataBaseHelper.getInstance(this);

        initView();
        initData();
        setAdapter();
    }

    private void setAdapter() {
        // An empty list closes the activity before any adapter is created.
        if (goodsData == null || goodsData.size() == 0) {
            Toast.makeText(this, "沒有數據", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mAdapter = new OrderFoodRecyclerViewAdapter(this, goodsData, 1);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        List<GoodsCategoryBean> goodsCategoryBeans = getLocalGoodsCategory(dataBaseHelper);
        List<GoodsBean> goodsBeans = getLocalGoods(dataBaseHelper);
        // Clearing first means a second call rebuilds the list instead of adding duplicates.
        if (goodsData.size() > 0) {
            goodsData.clear();
        }

        // If there are no goods, the categories are skipped too, so the list stays empty and the
        // activity finishes. For categories A (id 1) and B (id 2) and goods g1 (1), g2 (2) and g3
        // (1), the list becomes A, g1, g3, B, g2. A category with no goods still appears as a
        // header on its own, and goods whose pos_cate_id matches no category are left out.
        if (goodsBeans != null && goodsBeans.size() > 0) {
            for (int i = 0; i < goodsCategoryBeans.size(); i++) {
                GoodsCategoryBean goodsCategoryBean = goodsCategoryBeans.get(i);
                int pos_cate_id = goodsCategoryBean.pos_cate_id;
                goodsData.add(goodsCategoryBean);
                for (int j = 0; j < goodsBeans.size(); j++) {
                    GoodsBean goodsBean = goodsBeans.get(j);
                    if (pos_cate_id == goodsBean.pos_cate_id) {
                        goodsData.add(goodsBean);
                    }
                }
            }
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //开启过度滚动效果
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }


    /**
     * 从本地查询商品类别
     */
    private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {
        // A null DAO, or any exception thrown by the query, gives an empty list instead of an
        // error.
        Dao<GoodsCategoryBean, ?> categoryDao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);
        if (categoryDao != null) {
            try {
                return categoryDao.queryBuilder().query();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }


    /**
     * Returns every stored goods row. A null DAO, or an SQLException (whose stack trace is
     * printed), gives an empty list.
     */
    private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper) {
        Dao<GoodsBean, ?> goodsDao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (goodsDao != null) {
            try {
                return goodsDao.queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
