/*
 * Lets the customer choose an entry from the current store's goods_type_list before ordering, then
 * moves on to ProductActivity. GoodsTypeAdapter receives this activity as its GoodsTypeListener.
 * When a type is chosen it calls setGoodTypeSucced, which marks ll_next as selected and starts a
 * rotate animation. The next button only navigates once that selected flag is set. While alive,
 * the activity sits in the shared CommonFileds.activities list.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.orderstystem.adapter.GoodsTypeAdapter;
import com.jalridor.pos_terminal.orderstystem.interfaces.GoodsTypeListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

/**
 * 堂食   外带
 */
public class ChooseCantenOrTakeOutActivity extends BaseActivity implements View.OnClickListener, GoodsTypeListener {

    private RecyclerView rv_goods_type;
    private MToast mToast;
    private GoodsTypeAdapter goodsTypeAdapter;
    private RelativeLayout rl_cancel_order;
    private LinearLayout ll_next;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_canten_or_take_out);
        // Paired with the removal in onDestroy, so the shared list only holds activities that have
        // not been destroyed.
        CommonFileds.activities.add(this);
        // Loaded once and reused each time a type is chosen.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        initView();
        setGoodsTypeAdapter();
    }


    private void setGoodsTypeAdapter() {
        // CommonFileds.currentStore must be non-null here. A null type list shows a message and
        // closes the screen, and the return stops the adapter from being built.
        if (CommonFileds.currentStore.goods_type_list == null) {
            mToast = new MToast(this);
            mToast.setText(getResources().getString(R.string.str_msg3));
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
            finish();
            return;
        }
        // The adapter is created only on the first call.
        if (goodsTypeAdapter == null) {
            goodsTypeAdapter = new GoodsTypeAdapter(ChooseCantenOrTakeOutActivity.this, CommonFileds.currentStore.goods_type_list, this);
            rv_goods_type.setAdapter(goodsTypeAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonFileds.activities.remove(this);
    }

    private void initView() {
        rv_goods_type = (RecyclerView) findViewById(R.id.rv_goods_type);
        rv_goods_type.setLayoutManager(new LinearLayoutManager(ChooseCantenOrTakeOutActivity.this, LinearLayoutManager.VERTICAL, false));
        rl_cancel_order = (RelativeLayout) findViewById(R.id.rl_cancel_order);
        rl_cancel_order.setOnClickListener(this);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel_order:
                // Cancelling goes back to the picture screen and finishes this one.
                startActivity(new Intent(ChooseCantenOrTakeOutActivity.this, AdActivity.class));
                finish();
                break;
            case R.id.ll_next:
                // The selected state of ll_next is the only record that a type was chosen. This
                // activity is not finished here, so pressing back from ProductActivity returns to
                // it.
                if (ll_next.isSelected()) {
                    ll_next.clearAnimation();
                    startActivity(new Intent(ChooseCantenOrTakeOutActivity.this, ProductActivity.class));
                } else {
                    mToast = new MToast(this);
                    mToast.setText(getResources().getString(R.string.str_please_choose_one));
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }

                break;
        }
    }

    @Override
    public void setGoodTypeSucced() {
        // Called by the adapter when a type is picked. It enables the next step and starts its
        // rotating hint.
        ll_next.setSelected(true);
        ll_next.startAnimation(animation);
    }
}
