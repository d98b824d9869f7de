/*
 * Shows a message with a confirm button, plus a cancel button in confirm mode, and reports the
 * choice through OnListener. Callers reuse one instance through the showDialog overloads, which
 * set a caller-chosen flag, the message and the mode before showing. Confirm passes that flag
 * back, so one listener can tell requests apart. Both buttons call the listener and then dismiss
 * the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;

/**
 * 作用：提示框
 */

public class PromptDialog extends Dialog {

    private Context context;

    private TextView tv_title;
    private TextView tv_msg;
    private LinearLayout ll_cancel,ll_confirm;
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * The caller's tag for the current request, -1 when none is given; confirm returns it.
     */
    private int flag;
    private DialogType type;
    private String strMsg;
    private OnListener onListener = null;

    public enum DialogType{
        TYPE_CONFIRM,//确定取消
        TYPE_PROMPT//提示
    }

    public PromptDialog(Context context,String msg) {
        super(context);
        flag = -1;
        this.context = context;
        strMsg = msg;
        type = DialogType.TYPE_PROMPT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_prompt);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // Null or blank text is shown as empty.
        if (strMsg != null && strMsg.trim().length() > 0){
            tv_msg.setText(strMsg.trim());
        }else {
            tv_msg.setText("");
        }

        // A null type is treated as TYPE_PROMPT, which hides the cancel button.
        if (type == null || type == DialogType.TYPE_PROMPT){
            type = DialogType.TYPE_PROMPT;
            ll_cancel.setVisibility(View.GONE);
        }else {
            ll_cancel.setVisibility(View.VISIBLE);
        }

        try {
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_confirm.setClickable(true);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null){
                    onListener.confirm(flag);
                }
                dismiss();
            }
        });

        tv_cancel.setClickable(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null){
                    onListener.cancel();
                }
                dismiss();
            }
        });
    }

    public void showDialog(int flag,String msg,DialogType type){
        this.flag = flag;
        // A null or blank msg keeps the message from the previous call.
        if (msg != null && msg.trim().length() > 0){
            this.strMsg = msg;
            // Before the first show the views don't exist yet; onCreate picks up strMsg at that
            // point.
            if (tv_msg != null){
                tv_msg.setText(msg.trim());
            }
        }

        showDialog(type);
    }

    public void showDialog(String msg,DialogType type){
        showDialog(-1,msg,type);
    }

    public void showDialog(DialogType type){
        this.type = type;
        // Follows the same rule as onCreate: null or TYPE_PROMPT hides cancel. The field keeps the
        // null here, and onCreate later turns it into TYPE_PROMPT.
        if (ll_cancel != null){
            if (type == null || type == DialogType.TYPE_PROMPT){
                ll_cancel.setVisibility(View.GONE);
            }else {
                ll_cancel.setVisibility(View.VISIBLE);
            }
        }
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Two thirds of the screen width, e.g. 1280 px on a 1920 px screen, applied after show().
        lp.width = (int) (CommonFileds.screenWidth / 1.5);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener listener){
        this.onListener = listener;
    }

    public interface OnListener{
        void cancel();
        void confirm(int flag);
    }
}
