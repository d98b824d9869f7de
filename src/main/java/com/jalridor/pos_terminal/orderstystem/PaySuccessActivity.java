/*
 * Shows the final outcome of a payment attempt, chosen by the pay_status extra that PayMeActivity
 * sets to paySuccess or payFail. onCreate binds the views, then setViewData fills in the title,
 * message and icon. It then shows either the finish control or the control for going back to
 * choose another method.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_pay_success, tv_pay_msg, tv_complete, tv_auto_close, tv_goback_choose_pay_type;
    private ImageView iv_pay_result_icon;
    private String pay_status;
    private LinearLayout ll_complete, ll_goback_choose_pay_type;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        sessionManager = SessionManager.getInstance(this);
        // Any value other than the two handled strings, including null, leaves the layout's
        // defaults in place.
        pay_status = getIntent().getStringExtra("pay_status");
        initView();
        setViewData();
    }

    private void setViewData() {
        if ("paySuccess".equals(pay_status)) {
            tv_pay_success.setText(getResources().getString(R.string.pay_succeed));
            // Print type "1" replaces the usual success message with a fixed red notice. The same
            // print type is sent as is_print with each status request in PayMeActivity.
            if ("1".equals(sessionManager.getPrintType())) {
                tv_pay_msg.setText("該訂單為廚房不打印訂單");
                tv_pay_msg.setTextColor(Color.RED);
            } else {
                tv_pay_msg.setText(getResources().getString(R.string.pay_succeed_msg));
            }
            iv_pay_result_icon.setBackgroundResource(R.drawable.paysucceed);
            ll_complete.setVisibility(View.VISIBLE);
            ll_goback_choose_pay_type.setVisibility(View.GONE);
        } else if ("payFail".equals(pay_status)) {
            tv_pay_success.setText(getResources().getString(R.string.pay_fail));
            tv_pay_msg.setText(getResources().getString(R.string.pay_fail_msg));
            iv_pay_result_icon.setBackgroundResource(R.drawable.payfail);
            ll_complete.setVisibility(View.GONE);
            ll_goback_choose_pay_type.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        tv_pay_success = findViewById(R.id.tv_pay_success);
        tv_pay_msg = findViewById(R.id.tv_pay_msg);
        tv_complete = findViewById(R.id.tv_complete);
        tv_auto_close = findViewById(R.id.tv_auto_close);
        tv_goback_choose_pay_type = findViewById(R.id.tv_goback_choose_pay_type);
        iv_pay_result_icon = findViewById(R.id.iv_pay_result_icon);
        ll_complete = findViewById(R.id.ll_complete);
        ll_goback_choose_pay_type = findViewById(R.id.ll_goback_choose_pay_type);

        tv_complete.setOnClickListener(this);
        tv_goback_choose_pay_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成
            case R.id.tv_complete:
                // Finishes every screen registered in CommonFileds.activities, such as the payment
                // method screen, before starting AdActivity, so the whole order flow is closed.
                for (int i = 0; i < CommonFileds.activities.size(); i++) {
                    CommonFileds.activities.get(i).finish();
                }
                startActivity(new Intent(PaySuccessActivity.this, AdActivity.class));
                finish();
               
                break;
            // 重新選擇付款方式
            case R.id.tv_goback_choose_pay_type:
                // Returns to the screen below in the back stack. PayMeActivity finished itself
                // when it opened this one, which leaves the screen that launched PayMeActivity on
                // top.
                finish();
                break;
        }
    }
}
