/*
 * Shows the cart held in the shared CommonFileds.choosedGoodsBeans list, totals it, applies cards
 * from CommonFileds.card_lists against that total, and submits the result as a terminal order.
 * totalMoneyChanged recomputes totalMoney and then calls insertView, which spends the cards in
 * list order, rebuilds one row per card used and sets finalMoney, the amount still owed.
 * createTeminalOrder sends finalMoney, the card_arrs built by insertView and the cart lines from
 * getList. Depending on the reply it opens the payment-method or payment-success screen, or shows
 * a message. The activity registers itself in CommonFileds.activities so the cancel button can
 * close the whole ordering flow.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.adapter.ShoppingCartAdapter;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;
import com.jalridor.pos_terminal.orderstystem.bean.TemimalCreateOrderRequest;
import com.jalridor.pos_terminal.orderstystem.bean.TeminalCreateOrderResponse;
import com.jalridor.pos_terminal.orderstystem.interfaces.TotalMoneyListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;
import com.jalridor.pos_terminal.orderstystem.view.MealRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//购物车
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, TotalMoneyListener {
    /**
     * Request code whose OK result makes onActivityResult refresh the list and recompute the
     * total.
     */
    public final static int MEAL_REQYEST_CODE = 1;
    /**
     * Request code for the card screen; its OK result makes onActivityResult redo the card
     * deductions.
     */
    public final static int CARD_REQUEST_CODE = 2;

    private ShoppingCartAdapter shoppingCartAdapter = null;
    private MealRecyclerView rv_shop_cart;
    private TextView tv_total_money;
    private LinearLayout ll_scan_roll, ll_next;
    private RelativeLayout rl_cancel_order, rl_continue_order;
    Intent intent;
    private MToast mToast;
    private SessionManager sessionManager;
    public String sessionId;
    public String userId;
    public APIService mAPIService;
    private WaitDialog waitDialog;
    /**
     * Each card applied by insertView adds one inflated row to this container, and the rows are
     * rebuilt from scratch each time.
     */
    private LinearLayout ll_card_container;//卡项逻辑布局父容器
    /**
     * Sum of the cart before any card, set by totalMoneyChanged.
     */
    double totalMoney;
    /**
     * Amount left to pay after cards, set by insertView; this, not totalMoney, is sent as
     * pos_order_price.
     */
    double finalMoney;
    /**
     * Cards used by the current allocation, cleared and refilled by every insertView call.
     */
    ArrayList<TemimalCreateOrderRequest.Card_Arr> card_arrs = new ArrayList<>();
    private android.view.animation.Animation animation;
    private ScrollView cart_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        CommonFileds.activities.add(this);
        waitDialog = new WaitDialog(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        initService();
        // initView must run before totalMoneyChanged, because that method calls insertView, which
        // writes to ll_card_container and tv_total_money.
        initView();
        //初始化总金额
        totalMoneyChanged();
        setAdapter();//设置购物车数据适配器
    }

    private void initService() {
        // Builds the Retrofit client with Gson conversion against CommonFileds.baseUrl;
        // createTeminalOrder uses it.
        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        // The session id and user id are read by key from the SessionManager details map and later
        // copied into the order request.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared list that the cancel button uses to close the
        // flow.
        CommonFileds.activities.remove(this);
    }

    /**
     * 设置购物车数据适配器
     */
    private void setAdapter() {
        // The adapter is created once over the shared cart list, with this activity as its
        // TotalMoneyListener, so edits in the list call back into totalMoneyChanged.
        if (shoppingCartAdapter == null) {
            shoppingCartAdapter = new ShoppingCartAdapter(this, CommonFileds.choosedGoodsBeans, this);
        }
        rv_shop_cart.setAdapter(shoppingCartAdapter);
    }

    private void initView() {
        cart_scroll = (ScrollView) findViewById(R.id.cart_scroll);
        OverScrollDecoratorHelper.setUpOverScroll(cart_scroll);
        rv_shop_cart = (MealRecyclerView) findViewById(R.id.rv_shop_cart);
        // Nested scrolling is turned off and the layout manager below refuses vertical scroll, so
        // the RecyclerView lays out every row and the outer ScrollView scrolls the cart and the
        // card rows together.
        rv_shop_cart.setNestedScrollingEnabled(false);
        rv_shop_cart.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView自身滑动，交由外层ScrollView滑动
                return false;
            }
        });

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);

        ll_scan_roll = (LinearLayout) findViewById(R.id.ll_scan_roll);
        ll_scan_roll.setOnClickListener(this);

        rl_cancel_order = (RelativeLayout) findViewById(R.id.rl_cancel_order);
        rl_cancel_order.setOnClickListener(this);

        rl_continue_order = (RelativeLayout) findViewById(R.id.rl_continue_order);
        rl_continue_order.setOnClickListener(this);
        ll_next = (LinearLayout) findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
        // The submit button keeps running the rotate animation until an order succeeds and one of
        // the branches in createTeminalOrder clears it.
        ll_next.startAnimation(animation);
        ll_card_container = (LinearLayout) findViewById(R.id.ll_card_container);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan_roll: {
                intent = new Intent(this, ScanRollActivity.class);
                // The card screen receives the pre-card total, not finalMoney.
                intent.putExtra("total_price", totalMoney);
                // The result is handled by the card branch in onActivityResult.
                startActivityForResult(intent, CARD_REQUEST_CODE);
            }
            break;
            case R.id.rl_cancel_order: //取消提交
                // This activity is taken out of the list first, so the loop closes only the other
                // activities in the flow, and finish() below closes this one after the ad screen
                // starts.
                CommonFileds.activities.remove(this);
                for (int i = 0; i < CommonFileds.activities.size(); i++) {
                    CommonFileds.activities.get(i).finish();
                }
                startActivity(new Intent(this, AdActivity.class));
                finish();
                break;
            case R.id.rl_continue_order: //继续点餐，返回上一页
                // Finishing without a result returns to the previous screen with the shared cart
                // left as it is.
                finish();
                break;
            case R.id.ll_next: //提交:
                createTeminalOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 显示提示信息
     */
    public void getLocalMealBeanFailue(String msg) {
        // A new MToast is built for each message, centred on screen and shown for the short
        // duration.
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void createTeminalOrder() {
        // The wait dialog stays up until either callback dismisses it.
        waitDialog.showDialog(null, true);
        TemimalCreateOrderRequest request = new TemimalCreateOrderRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // buyer_id is always sent as 0 here.
        request.buyer_id = 0;
        request.pos_id = CommonFileds.currentPos.pos_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        // The price sent is the amount left after card deductions. For example, a total of 50 with
        // one card holding 30 sends 20.00.
        request.pos_order_price = CommonUtils.doubleToString(finalMoney);
        request.sessionid = sessionId;
        // With no cards used, card_arr is sent as null rather than as an empty list.
        if (card_arrs.size() > 0) {
            request.card_arr = card_arrs;
        } else {
            request.card_arr = null;
        }
        request.list = getList();
        request.is_print = sessionManager.getPrintType();

        mAPIService.TemimalCreateOrder2(sessionId, request).enqueue(new Callback<TeminalCreateOrderResponse>() {//生成订单
            @Override
            public void onResponse(Call<TeminalCreateOrderResponse> call, Response<TeminalCreateOrderResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    TeminalCreateOrderResponse createOrderResponse = response.body();
                    if (createOrderResponse != null) {
                        // Status -5 shows the server message and then calls CommonUtils.reLogin;
                        // status -1 only shows the message.
                        if (createOrderResponse.status == -5) {
                            getLocalMealBeanFailue(createOrderResponse.msg);
                            CommonUtils.reLogin(ShoppingCartActivity.this);
                        } else if (createOrderResponse.status == -1) {
                            getLocalMealBeanFailue(createOrderResponse.msg);
                        } else if (createOrderResponse.status == 1) {
                            if (createOrderResponse.pay_status == 3) {//跳转支付方式页面
                                ll_next.clearAnimation();
                                Intent intent = new Intent(ShoppingCartActivity.this, PaymentMehtodActivity.class);
                                intent.putExtra("user_order_id", createOrderResponse.user_order_id);
                                intent.putExtra("user_order_sn", createOrderResponse.user_order_sn);
                                intent.putExtra("org_price", createOrderResponse.total_price);
                                startActivity(intent);
                            } else if (createOrderResponse.pay_status == 1) {
                                ll_next.clearAnimation();
                                startActivity(new Intent(ShoppingCartActivity.this, PaySuccessActivity.class).putExtra("pay_status", "paySuccess"));
                            }
                        }

                    } else {
                        // A response with no parsed body shows the HTTP status message.
                        getLocalMealBeanFailue(response.message());
                    }
                } else {
                    getLocalMealBeanFailue(response.message());
                }
            }

            @Override
            public void onFailure(Call<TeminalCreateOrderResponse> call, Throwable t) {
                waitDialog.dismiss();
                // A network or conversion failure shows the throwable's message.
                getLocalMealBeanFailue(t.getMessage());
            }
        });
    }

    /**
     * Flattens the cart into request lines: one line per plain item, and for a set meal one line
     * for the meal plus one line per chosen sub-item.
     */
    private ArrayList<TemimalCreateOrderRequest.CartGoods> getList() {
        ArrayList<TemimalCreateOrderRequest.CartGoods> list = new ArrayList<>();
        for (GoodsBean goodsBean : CommonFileds.choosedGoodsBeans) {
            // Items whose is_set_meal is neither 0 nor 1 produce no line.
            if (goodsBean.is_set_meal == 0) {
                TemimalCreateOrderRequest.CartGoods cartGoods = new TemimalCreateOrderRequest.CartGoods();
                cartGoods.is_set_meal = goodsBean.is_set_meal;
                cartGoods.set_meal_rule_name = "";
                cartGoods.goods_id = goodsBean.goods_id;
                cartGoods.goods_itemid = goodsBean.goods_itemid;
                cartGoods.base_price = goodsBean.shop_price;
                cartGoods.goods_qty = goodsBean.goods_qty;
                cartGoods.goods_sn = goodsBean.goods_sn;
                cartGoods.goods_name = goodsBean.goods_name;
                cartGoods.goods_type_id = CommonFileds.goods_type_id;
                cartGoods.goods_type_name = CommonFileds.goods_type_name;
                list.add(cartGoods);
            } else if (goodsBean.is_set_meal == 1) {
                TemimalCreateOrderRequest.CartGoods cartGoods = new TemimalCreateOrderRequest.CartGoods();
                cartGoods.is_set_meal = goodsBean.is_set_meal;
                cartGoods.goods_id = goodsBean.goods_id;
                cartGoods.goods_itemid = goodsBean.goods_itemid;
                cartGoods.goods_sn = goodsBean.goods_sn;
                cartGoods.goods_name = goodsBean.goods_name;
                cartGoods.base_price = goodsBean.shop_price;
                cartGoods.goods_qty = goodsBean.goods_qty;
                cartGoods.set_meal_rule_name = "";
                cartGoods.set_meal_flag = goodsBean.set_meal_flag;
                cartGoods.goods_type_id = CommonFileds.goods_type_id;
                cartGoods.goods_type_name = CommonFileds.goods_type_name;
                list.add(cartGoods);
                // Each sub-item is sent as its own non-meal line. It is linked to its meal through
                // set_meal_goods_itemid and set_meal_flag, and carries its rule's name and select
                // limits.
                List<DietTypeBean> ruleBeans = goodsBean.sm_rule;
                for (DietTypeBean ruleBean : ruleBeans) {
                    List<FoodTypeBean> foodTypeBeans = ruleBean.sm_rule_list;
                    for (FoodTypeBean foodTypeBean : foodTypeBeans) {
                        // isdefault works as the chosen count of a sub-item; 0 means not chosen.
                        if (foodTypeBean.isdefault > 0) {
                            TemimalCreateOrderRequest.CartGoods scartGoods = new TemimalCreateOrderRequest.CartGoods();
                            scartGoods.is_set_meal = 0;
                            // The sub-item quantity is the meal quantity times the chosen count,
                            // e.g. 2 meals with a sub-item chosen once gives a quantity of 2.
                            scartGoods.goods_qty = goodsBean.goods_qty * foodTypeBean.isdefault;
                            scartGoods.set_meal_goods_itemid = goodsBean.goods_itemid;
                            scartGoods.set_meal_flag = goodsBean.set_meal_flag;
                            scartGoods.set_meal_rule_select_min = ruleBean.select_min;
                            scartGoods.set_meal_rule_select_max = ruleBean.select_max;
                            scartGoods.set_meal_rule_name = ruleBean.set_meal_rule_name;
                            scartGoods.goods_id = foodTypeBean.goods_id;
                            scartGoods.goods_itemid = foodTypeBean.goods_itemid;
                            // base_price is the sub-item's own shop_price, the same per-unit
                            // add-on that totalMoneyChanged adds.
                            scartGoods.base_price = foodTypeBean.shop_price;
                            scartGoods.goods_sn = foodTypeBean.goods_sn;
                            scartGoods.goods_name = foodTypeBean.goods_name;
                            scartGoods.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                            scartGoods.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                            scartGoods.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                            scartGoods.goods_type_id = CommonFileds.goods_type_id;
                            scartGoods.goods_type_name = CommonFileds.goods_type_name;
                            list.add(scartGoods);
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MEAL_REQYEST_CODE:
                    if (shoppingCartAdapter != null) {
                        shoppingCartAdapter.notifyDataSetChanged();
                        totalMoneyChanged();
                    }

                    break;
                case CARD_REQUEST_CODE:
                    insertView();
                    if (CommonFileds.card_lists.size() > 0) {
                        // The scroll is posted so that it runs after the newly added card rows are
                        // laid out, leaving the last card in view.
                        cart_scroll.post(new Runnable() {
                            public void run() {
                                cart_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Spends the cards in list order against totalMoney. A card no larger than what is still owed
     * is used in full. The first card larger than what is owed pays only the rest, and finalMoney
     * then drops to 0, so later cards are skipped. For example, a total of 50 with cards of 30 and
     * 40: the first uses 30 (20 left), the second uses 20 and keeps a balance of 20, and the total
     * shows 0.00.
     */
    private void insertView() {
        card_arrs.clear();
        ll_card_container.removeAllViews();
        finalMoney = totalMoney;
        // With a total of 0 no card is applied and nothing is added to card_arrs.
        if (CommonFileds.card_lists.size() > 0 && totalMoney > 0) {
            for (int i = 0; i < CommonFileds.card_lists.size(); i++) {
                final Card_List card_list = CommonFileds.card_lists.get(i);

                // Equal amounts take this branch, so a card exactly matching the amount owed is
                // used in full and leaves 0.
                if (finalMoney > 0 && finalMoney >= card_list.left_price) {
                    finalMoney = CommonUtils.getFormatNumber(finalMoney - card_list.left_price);

                    TemimalCreateOrderRequest.Card_Arr card_arr = new TemimalCreateOrderRequest.Card_Arr();
                    card_arr.left_price = card_list.left_price;
                    card_arr.use_price = card_list.left_price;
                    card_arr.sn = card_list.sn;
                    card_arrs.add(card_arr);

                    View view = View.inflate(this, R.layout.card_tiem, null);
                    TextView card_name = (TextView) view.findViewById(R.id.card_name);
                    TextView tv_roll_money = (TextView) view.findViewById(R.id.tv_roll_money);
                    TextView tv_old_money = (TextView) view.findViewById(R.id.tv_old_money);
                    TextView tv_new_money = (TextView) view.findViewById(R.id.tv_new_money);
                    TextView tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
                    TextView tv_card_id = (TextView) view.findViewById(R.id.tv_card_id);
                    LinearLayout delete_ll = (LinearLayout) view.findViewById(R.id.ll_delete);
                    tv_roll_money.setText("-" + CommonUtils.doubleToString(card_list.left_price));
                    tv_old_money.setText(CommonUtils.doubleToString(card_list.left_price));
                    // A card used in full always shows a new balance of 0.00.
                    tv_new_money.setText("0.00");
                    tv_end_date.setText(card_list.valid_end_date);
                    tv_card_id.setText("ID:" + card_list.user_voucher_id);
                    // Deleting a card removes it from the shared list and reruns the allocation,
                    // so the cards after it may now be used in full or in part.
                    delete_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonFileds.card_lists.remove(card_list);
                            insertView();
                        }
                    });

                    ll_card_container.addView(view);

                } else if (finalMoney > 0 && finalMoney < card_list.left_price) {
                    TemimalCreateOrderRequest.Card_Arr card_arr = new TemimalCreateOrderRequest.Card_Arr();
                    card_arr.left_price = card_list.left_price;
                    // Only the amount still owed is taken, and the card's balance after use shows
                    // as left_price minus that amount.
                    card_arr.use_price = finalMoney;
                    card_arr.sn = card_list.sn;
                    card_arrs.add(card_arr);

                    View view = View.inflate(this, R.layout.card_tiem, null);
                    TextView card_name = (TextView) view.findViewById(R.id.card_name);
                    TextView tv_roll_money = (TextView) view.findViewById(R.id.tv_roll_money);
                    TextView tv_old_money = (TextView) view.findViewById(R.id.tv_old_money);
                    TextView tv_new_money = (TextView) view.findViewById(R.id.tv_new_money);
                    TextView tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
                    TextView tv_card_id = (TextView) view.findViewById(R.id.tv_card_id);
                    LinearLayout delete_ll = (LinearLayout) view.findViewById(R.id.ll_delete);
                    tv_roll_money.setText("-" + CommonUtils.doubleToString(finalMoney));
                    tv_old_money.setText(CommonUtils.doubleToString(card_list.left_price));
                    tv_new_money.setText(CommonUtils.doubleToString(card_list.left_price - finalMoney));
                    tv_end_date.setText(card_list.valid_end_date);
                    tv_card_id.setText("ID:" + card_list.user_voucher_id);
                    delete_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonFileds.card_lists.remove(card_list);
                            insertView();
                        }
                    });
                    // This is set after the row's texts are filled, because those texts need the
                    // amount before it is zeroed.
                    finalMoney = 0;
                    ll_card_container.addView(view);
                }
            }
        } else {
            // This branch, taken when there are no cards or the total is 0, shows the undiscounted
            // total.
            ll_card_container.removeAllViews();
            finalMoney = totalMoney;
        }

        // The visible total is always the amount after cards, so the text shows what
        // createTeminalOrder will send.
        tv_total_money.setText(getResources().getString(R.string.str_total) + "：" + CommonUtils.doubleToString(finalMoney));
    }

    @Override
    public void totalMoneyChanged() {
        // An emptied cart closes the screen without recomputing anything.
        if (CommonFileds.choosedGoodsBeans.size() == 0) {
            finish();
            return;
        }
        totalMoney = 0;//重置总金额避免重复累加
        for (int i = 0; i < CommonFileds.choosedGoodsBeans.size(); i++) {
            GoodsBean goodsBean = CommonFileds.choosedGoodsBeans.get(i);
            if (goodsBean.is_set_meal == 0) {//不是套餐，直接累加总价
                // A plain item adds unit price times quantity.
                totalMoney += goodsBean.shop_price * goodsBean.goods_qty;
            } else {//是套餐：需要累加套餐附加选择中加价项的价格
                totalMoney += goodsBean.shop_price * goodsBean.goods_qty;//套餐单价*数量
                List<DietTypeBean> ruleBeans = goodsBean.sm_rule;
                for (int j = 0; j < ruleBeans.size(); j++) {
                    DietTypeBean ruleBean = ruleBeans.get(j);
                    List<FoodTypeBean> foodTypeBeans = ruleBean.sm_rule_list;//套餐内分组包含子项列表
                    for (int k = 0; k < foodTypeBeans.size(); k++) {
                        FoodTypeBean foodTypeBean = foodTypeBeans.get(k);
                        if (foodTypeBean.isdefault > 0) {//该子项是选中状态，累加子项数量*子项单价的价格
                            // A chosen sub-item adds its price times its chosen count times the
                            // meal quantity. For example, a meal at 20 with quantity 2 and one
                            // add-on at 3 chosen once gives 40 + 3 × 1 × 2 = 46.
                            totalMoney += foodTypeBean.shop_price * foodTypeBean.isdefault * goodsBean.goods_qty;//一个子项的份数*点选的数量*单价
                        }
                    }
                }
            }
        }
        // Rounded to cents, so cards that cover the total leave no remainder for a later card.
        totalMoney = CommonUtils.getFormatNumber(totalMoney);
        // Card deductions depend on the total, so they are redone after every cart change.
        insertView();
    }
}
