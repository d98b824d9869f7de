/*
 * A loading popup that shows an optional message, dims the owning activity's window while it is up
 * and restores it on dismiss. showDialog updates the text on every call but only dims and shows
 * the dialog when it is not already showing.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;

/**
 * 作用：加载中提示框
 */

public class WaitDialog extends Dialog {

    private Activity context;
    private View view;
    private TextView tv_msg;

    public WaitDialog(Activity c){
        super(c, R.style.WaitDialog);
        this.context = c;

        view = View.inflate(context, R.layout.dialog_wait,null);
        tv_msg = (TextView)view.findViewById(R.id.tv_msg);

        // The window width is a third of the default display width, e.g. 640 px on a 1920 px
        // display.
        int screenW = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        screenW = screenW / 3;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = screenW;
        this.setCanceledOnTouchOutside(false);
        this.getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(view);
    }

    public void showDialog(String msg,boolean isCancelable){
        if (msg != null && msg.trim().length() != 0){
            tv_msg.setText(msg.trim());
            tv_msg.setVisibility(View.VISIBLE);

            // Layout params exist only once the view has been placed in the window, so the first
            // call may skip this width change.
            if (view != null && view.getLayoutParams() != null){
                view.getLayoutParams().width = CommonFileds.screenWidth/3;
            }
        }else{
            tv_msg.setVisibility(View.GONE);

            if (view != null && view.getLayoutParams() != null){
                view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        // A repeat call only changes the text; dimming and cancelability stay as the first call
        // set them.
        if (isShowing()) {
            return;
        }
        // Dims the activity's own window, not the dialog, to 60% opacity.
        backgroundAlpha(0.60f);
        this.setCancelable(isCancelable);
        this.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1.0f);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Values outside 0..1 are clamped, e.g. 1.5 becomes 1.
        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
        if (bgAlpha < 0) {
            bgAlpha = 0;
        } else if (bgAlpha > 1) {
            bgAlpha = 1;
        }
        layoutParams.alpha = bgAlpha;
        context.getWindow().setAttributes(layoutParams);
    }
}
