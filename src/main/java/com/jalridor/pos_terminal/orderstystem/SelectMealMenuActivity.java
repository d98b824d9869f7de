/*
 * Offers three menu layouts as three text buttons, each starting its own MealMenu activity, plus a
 * back area that closes this screen.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.callingmachine.MealMenuActivity;
import com.jalridor.pos_terminal.callingmachine.MealMenuType2Activity;
import com.jalridor.pos_terminal.callingmachine.MealMenuType3Activity;

public class SelectMealMenuActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_type_1, tv_type_2, tv_type_3;
    private RelativeLayout rl_pre;
    //前一頁


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_meal_menu);
        tv_type_1 = (TextView) findViewById(R.id.tv_type_1);
        tv_type_2 = (TextView) findViewById(R.id.tv_type_2);
        tv_type_3 = (TextView) findViewById(R.id.tv_type_3);
        rl_pre = (RelativeLayout) findViewById(R.id.rl_pre);
        tv_type_1.setOnClickListener(this);
        tv_type_2.setOnClickListener(this);
        tv_type_3.setOnClickListener(this);
        rl_pre.setOnClickListener(this);
    }

    /**
     * This screen stays on the back stack when a menu is opened, so leaving that menu comes back
     * here; rl_pre finishes this screen instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pre:
                finish();
                break;
            case R.id.tv_type_1:
                startActivity(new Intent(this, MealMenuActivity.class));
                break;
            case R.id.tv_type_2:
                startActivity(new Intent(this, MealMenuType2Activity.class));
                break;
            case R.id.tv_type_3:
                startActivity(new Intent(this, MealMenuType3Activity.class));
                break;
        }
    }
}
