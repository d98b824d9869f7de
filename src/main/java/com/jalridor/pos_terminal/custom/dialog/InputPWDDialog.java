/*
 * Collects a six-digit PIN on an on-screen keypad. If the PIN's MD5 matches the chosen checker's
 * stored password, it hands that checker to the order screen and closes both itself and the dialog
 * that opened it. The constructor sizes the dialog and keypad from the screen width, and onCreate
 * builds the dot row and the keys. Every key press goes through clickNum or the rollback key,
 * which keep the typed string and the filled dots in step. setChecker must be called before each
 * show, since onCreate and the confirm key read the checker and dismiss clears it.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.CounterAdapter;
import com.jalridor.pos_terminal.common.CounterBean;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.CheckerBean;

import java.util.ArrayList;

/**
 * 作 用: 输入密码弹窗
 */
public class InputPWDDialog extends Dialog {

    private OrderActivity context;
    /**
     * The dialog that opened this one; it is dismissed as well after a correct password.
     */
    private Dialog dialog;
    /**
     * The person to switch to, read for the name shown and for the password hash; dismiss sets it
     * back to null.
     */
    private CheckerBean checker;
    private final int PWD_LENGTH = 6;//密码长度
    private LinearLayout ll_pwd,ll_rollback;
    private TextView tv_title, tv_msg, tv_cancel, tv_sure,tv_zero;
    private int dialogWidth;
    //数字计数器使用
    private RecyclerView rv;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    private int itemSize;
    private int spacing,halfSpacing,columns;
    /**
     * Digits typed so far, null until the first key press; its length equals the number of filled
     * dots.
     */
    private String strPwd,str_pwd_wrong;

    public InputPWDDialog(OrderActivity context, Dialog dialog){
        super(context);
        // Seven twenty-fourths of the screen width, e.g. 560 px on a 1920 px screen.
        dialogWidth = CommonFileds.screenWidth * 7/24;
        this.context = context;
        this.dialog = dialog;
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE);
        str_pwd_wrong = context.getString(R.string.str_pwd_wrong);

        float[] floats = CommonFileds.ORDER_WEIGHT_LIST;
        int width = CommonUtils.dp2px(context,11);
        // Width of the order screen's first weighted column minus an 11dp inset on each side; it
        // is then narrowed to the keypad's share by the counter weights.
        int totalW = (int) (CommonFileds.screenWidth * floats[0] / (floats[0]+floats[1])) - width*2;
        floats = CommonFileds.ORDER_COUNTER_WEIGHT;
        totalW = (int) (totalW * floats[0] / (floats[0]+floats[1]));
        spacing = CommonUtils.dp2px(context,5);
        halfSpacing = spacing / 2;
        // The keypad column count is the square root of the key count, so nine keys give a 3 x 3
        // grid.
        columns = (int) Math.sqrt(counterBeans.size());
        // Splits the keypad width into columns+1 equal cells after taking off columns+2 gaps; e.g.
        // totalW 400, spacing 10 and 3 columns give (400 - 50) / 4 = 87 px per key.
        itemSize = (totalW - spacing * (columns + 2)) / (columns + 1);

        strPwd = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_input_pwd);
        ll_pwd = (LinearLayout)findViewById(R.id.ll_pwd);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        rv = (RecyclerView)findViewById(R.id.rv_counter);
        tv_zero = (TextView)findViewById(R.id.tv_zero);
        ll_rollback = (LinearLayout)findViewById(R.id.ll_rollback);

        // Each dot is a fifteenth of the dialog width, e.g. 37 px for a 560 px dialog. Half that
        // is used as its side margin, and a full dot size above and below.
        int imgW = dialogWidth / 15;
        int imgM = imgW / 2;

        // One params object is shared by all six dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW,imgW);
        params.setMargins(imgM,imgW,imgM,imgW);
        for (int i = 0; i < PWD_LENGTH; i++) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.bg_black_circle2);
            ll_pwd.addView(iv);
        }

        // checker must already be set here, or this line throws.
        tv_msg.setText(""+checker.cashier_username);

        counterAdapter = new CounterAdapter(context,rv,counterBeans,itemSize,halfSpacing);
        rv.setLayoutManager(new GridLayoutManager(context,columns));
        rv.setAdapter(counterAdapter);

        // The zero key spans two cells plus the gap between them, so it lines up under two keypad
        // columns; the rollback key takes a single cell.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemSize * 2 + spacing,itemSize);
        params1.setMargins(halfSpacing,halfSpacing,halfSpacing,halfSpacing);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemSize,itemSize);
        params2.setMargins(halfSpacing,halfSpacing,halfSpacing,halfSpacing);
        tv_zero.setLayoutParams(params1);
        ll_rollback.setLayoutParams(params2);

        try {
            // Looks up the platform title divider by name; if the lookup or the view fails, the
            // exception is printed and the dialog still opens.
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_cancel.setClickable(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_sure.setClickable(true);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been typed yet. A partial PIN of any length is still hashed and
                // compared.
                if (strPwd == null) return;
                String md5 = CommonUtils.string2MD5(strPwd);
                // Compares the trimmed MD5 text of the typed digits with the stored password. A
                // wrong entry keeps the dialog and the digits as they are and only shows a toast.
                if (md5 != null && md5.trim().equals(checker.password)){
                    // The parent dialog is closed first; this dialog's own dismiss then clears the
                    // checker and the digits.
                    context.changeChecker(checker);
                    dialog.dismiss();
                    dismiss();
                }else {
                    Toast.makeText(context,str_pwd_wrong,Toast.LENGTH_SHORT).show();
                }
            }
        });

        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context c, RecyclerView recyclerView, CounterBean counterBean) {
                clickNum(counterBean.count);
            }
        });

        tv_zero.setClickable(true);
        tv_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum(0);
            }
        });

        ll_rollback.setClickable(true);
        ll_rollback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the last digit; e.g. "123" gives index 2, so the string becomes "12" and
                // the third dot is emptied. Once every digit is deleted the string is empty, not
                // null, so clickNum carries on through its else branch.
                if (strPwd == null) return;
                if (strPwd.trim().length() <= 0) return;
                int index = strPwd.trim().length() - 1;
                strPwd = strPwd.substring(0,index);
                ImageView iv = (ImageView) ll_pwd.getChildAt(index);
                iv.setImageResource(R.drawable.bg_black_circle2);
            }
        });

    }

    /**
     * Appends one digit and fills the dot at its position; e.g. "12" plus 3 becomes "123" and
     * fills dot index 2. Once six digits are held, further presses are ignored.
     */
    private void clickNum(int count){
        if (strPwd == null) {
            strPwd = ""+count;
            ImageView iv = (ImageView) ll_pwd.getChildAt(0);
            iv.setImageResource(R.drawable.bg_black_circle1);
        }else {
            int len = strPwd.trim().length();
            if (len == PWD_LENGTH) return;
            strPwd = strPwd + count;
            ImageView iv = (ImageView) ll_pwd.getChildAt(len);
            iv.setImageResource(R.drawable.bg_black_circle1);
        }
    }

    public void setChecker(CheckerBean _checker){
        this.checker = _checker;
        if (tv_msg != null){
            tv_msg.setText(""+checker.cashier_username);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Resetting here means each reopen starts empty and needs a fresh setChecker.
        checker = null;
        strPwd = null;
        for (int i = 0; i < ll_pwd.getChildCount(); i++) {
            ImageView iv = (ImageView) ll_pwd.getChildAt(i);
            iv.setImageResource(R.drawable.bg_black_circle2);
        }
    }

    public void showDialog(){
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        show();
        // The width is set after show(), by which point the content has been built. Touches
        // outside the dialog don't close it.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

}
