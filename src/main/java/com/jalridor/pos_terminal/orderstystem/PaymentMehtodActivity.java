/*
 * Lets the user choose a payment method for an order and then opens PayMeActivity. onCreate
 * registers the screen in the shared CommonFileds.activities list, reads the order id, number and
 * amount from the Intent, and lists the current POS's pay types whose pos_type is 3. The adapter
 * gets this activity as its PaymentMethodListener, and its paymentChanged call runs switchPayment,
 * which asks the server to switch the order's method. Only a status 1 reply sets canPay and stores
 * the order number, amount, currency and pay id that the pay button passes on. The cancel and back
 * controls both send a cancel request before leaving.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.manage.bean.PayType;
import com.jalridor.pos_terminal.orderstystem.adapter.PaymentMethodAdapter;
import com.jalridor.pos_terminal.orderstystem.bean.CancelOrder;
import com.jalridor.pos_terminal.orderstystem.bean.SwitchPayment;
import com.jalridor.pos_terminal.orderstystem.interfaces.PaymentMethodListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentMehtodActivity extends BaseActivity implements View.OnClickListener, PaymentMethodListener {

    RecyclerView rv_payment_method;
    PaymentMethodAdapter paymentMethodAdapter;
    ArrayList<PayType> payTypesData;
    RelativeLayout rl_cancel_order, rl_pre_temp;
    TextView tv_need_pay_money;
    LinearLayout ll_pay;
    /**
     * Rebuilt on every pay tap from the values of the latest successful switch.
     */
    Intent payMeIntent;

    private String currency_code, order_sn, user_order_id, user_order_sn;
    /**
     * org_price is the amount from the launching Intent and is the one shown on screen.
     * final_price is the amount returned by the last successful switch and is the one
     * PayMeActivity receives.
     */
    private double final_price, org_price;//支付价格
    private int tplpay_id;
    public String sessionId, userId;
    public APIService mAPIService;
    private SessionManager sessionManager;

    private WaitDialog waitDialog;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_mehtod);
        // Registration lets PaySuccessActivity and the cancel button finish this screen along with
        // the rest of the flow; onDestroy removes it again.
        CommonFileds.activities.add(this);
        CommonFileds.pos_type = -1;
        waitDialog = new WaitDialog(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        user_order_id = getIntent().getStringExtra("user_order_id");
        user_order_sn = getIntent().getStringExtra("user_order_sn");
        org_price = getIntent().getDoubleExtra("org_price", 0.0);

        // initView must precede initData, which sets the adapter on rv_payment_method.
        initService();
        initView();
        initData();
    }

    private void initService() {

        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);


        sessionManager = SessionManager.getInstance(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        sessionId = user.get("session_id");
        // This screen reads the user id from the stored user details and forwards it to
        // PayMeActivity as the userid extra.
        userId = user.get("id_user");

    }

    private MToast mToast;

    /**
     * Shows the given text as a short toast centred on screen, making a new MToast for each
     * message.
     */
    public void getLocalMealBeanFailue(String str) {
        mToast = new MToast(this);
        mToast.setText(str);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void initData() {
        payTypesData = new ArrayList<>();
        // With no current POS, no pos list, or no entry of pos_type 3, the list stays empty and a
        // message is shown instead of an adapter.
        if (CommonFileds.currentPos != null) {
            ArrayList<PayType> payTypes = CommonFileds.currentPos.pos_list;
            if (payTypes != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    PayType payType = payTypes.get(i);
                    if (payType.pos_type == 3) {
                        payTypesData.add(payType);
                    }
                }
            }
        }
        if (payTypesData.size() > 0) {
            paymentMethodAdapter = new PaymentMethodAdapter(this, payTypesData, this);
            rv_payment_method.setAdapter(paymentMethodAdapter);
        } else {
            getLocalMealBeanFailue("未找到支付方式");
        }
    }

    private void initView() {
        tv_need_pay_money = findViewById(R.id.tv_need_pay_money);
        tv_need_pay_money.setText(getResources().getString(R.string.accounts_payable) + " " + CommonUtils.doubleToString(org_price));
        rv_payment_method = findViewById(R.id.rv_payment_method);
        rv_payment_method.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rl_cancel_order = findViewById(R.id.rl_cancel_order);
        rl_cancel_order.setOnClickListener(this);
        rl_pre_temp = findViewById(R.id.rl_pre_temp);
        rl_pre_temp.setOnClickListener(this);
        ll_pay = findViewById(R.id.ll_pay);
        ll_pay.setOnClickListener(this);
    }

    /**
     * False until a switch succeeds, and reset at the start of every switch. A tap during a
     * pending or failed switch therefore shows a message instead of launching with stale values.
     */
    private boolean canPay = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel_order:
                // The cancel request is sent without waiting for its reply, so the screens close
                // at once whatever the server answers.
                askCancelOrder();
                // Removing itself first keeps this screen out of the loop below; it finishes
                // itself after starting AdActivity.
                CommonFileds.activities.remove(this);
                for (int i = 0; i < CommonFileds.activities.size(); i++) {
                    CommonFileds.activities.get(i).finish();
                }
                startActivity(new Intent(PaymentMehtodActivity.this, AdActivity.class));
                finish();
                break;
            case R.id.ll_pay:
                if (canPay) {
                    // Stops the animation that a successful switch started on the pay button.
                    ll_pay.clearAnimation();
                    payMeIntent =
                            new Intent(PaymentMehtodActivity.this, PayMeActivity.class);
                    payMeIntent.putExtra("currency_code", currency_code);
                    payMeIntent.putExtra("order_sn", order_sn);
                    payMeIntent.putExtra("final_price", final_price);
                    payMeIntent.putExtra("userid", userId);
                    payMeIntent.putExtra("tplpay_id", tplpay_id);
                    startActivity(payMeIntent);
                } else {
                    getLocalMealBeanFailue("支付方式請求失敗,請重新點擊支付方式");
                }
                break;
            case R.id.rl_pre_temp:
                // Back also cancels the order but finishes only this screen, leaving earlier
                // screens in place.
                askCancelOrder();
                finish();
                break;
        }
    }

    private void askCancelOrder() {
        CancelOrder.CancelOrderRequest param = new CancelOrder.CancelOrderRequest();
        // Cancel and switch both use the order number from the launching Intent, while
        // PayMeActivity gets the number returned by the switch.
        param.order_sn = user_order_sn;
        param.stores_id = CommonFileds.currentStore.stores_id;
        param.userid = userId;
        mAPIService.askCancelOrder(sessionId, param).enqueue(new Callback<CancelOrder.CancelOrderResponse>() {
            @Override
            public void onResponse(@NonNull Call<CancelOrder.CancelOrderResponse> call, @NonNull Response<CancelOrder.CancelOrderResponse> response) {
                if (response != null) {
                    CancelOrder.CancelOrderResponse responseBody = response.body();
                    if (responseBody != null) {
                        // Only status -5 is handled: it shows the message and sends the user to
                        // log in again. Other replies and failures are ignored.
                        if (responseBody.status == -5) {
                            getLocalMealBeanFailue(responseBody.msg);
                            CommonUtils.reLogin(PaymentMehtodActivity.this);

                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CancelOrder.CancelOrderResponse> call, @NonNull Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers every way this screen closes, including being finished by another screen's loop
        // over CommonFileds.activities.
        CommonFileds.activities.remove(this);
    }

    @Override
    public void paymentChanged(PayType payType) {
        switchPayment(payType);
    }

    private void switchPayment(PayType payType) {
        // The wait dialog stays up until the reply or a failure dismisses it.
        waitDialog.showDialog(null, true);
        canPay = false;
        SwitchPayment.SwitchPaymentRequest param = new SwitchPayment.SwitchPaymentRequest();
        param.pay_id = payType.tplpay_id;
        param.order_sn = user_order_sn;
        param.stores_id = CommonFileds.currentStore.stores_id;
        param.userid = userId;
        mAPIService.switchPayment(sessionId, param).enqueue(new Callback<SwitchPayment.SwitchPaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<SwitchPayment.SwitchPaymentResponse> call, @NonNull Response<SwitchPayment.SwitchPaymentResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    SwitchPayment.SwitchPaymentResponse responseBody = response.body();
                    if (responseBody != null) {
                        if (responseBody.status == -5) {
                            CommonUtils.reLogin(PaymentMehtodActivity.this);

                        } else if (responseBody.status == 1) {
                            canPay = true;
                            currency_code = responseBody.currency_code;
                            order_sn = responseBody.order_sn;
                            // The response's org_price becomes final_price, the amount sent on to
                            // PayMeActivity; the amount shown on screen is not changed here.
                            final_price = responseBody.org_price;
                            tplpay_id = responseBody.pay_id;
                            ll_pay.setBackgroundResource(R.drawable.radius_3f3f3f_bg);
                            // A changed background and the rotate animation mark the pay button as
                            // ready.
                            ll_pay.startAnimation(animation);

                        } else {
                            // Any other status shows the server's msg, and a missing body or
                            // response shows a fixed message.
                            getLocalMealBeanFailue(responseBody.msg);
                        }
                    } else {
                        getLocalMealBeanFailue("支付方式切換失敗");
                    }
                } else {
                    getLocalMealBeanFailue("支付方式切換失敗");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SwitchPayment.SwitchPaymentResponse> call, @NonNull Throwable t) {
                // A network failure only closes the dialog. canPay stays false, so the pay button
                // keeps refusing until another switch succeeds.
                waitDialog.dismiss();
            }
        });
    }
}
