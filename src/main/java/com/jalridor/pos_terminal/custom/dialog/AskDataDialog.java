/*
 * Shows the progress of a two-step data refresh, a goods step followed by a checker step, with an
 * icon and a status line for each step and one action button. Callers open it with showDialog,
 * report each step's result through setLoadStatus, and call reset(boolean) before retrying a step.
 * isOneFail and isTwoFail record which steps have not yet succeeded. When a step has failed and
 * the other has finished, the button becomes a clickable "try again" that passes both flags to
 * tryAgain. When both steps succeed, a delayed message calls loadSuccess and dismisses the dialog.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;

public class AskDataDialog extends Dialog {
    private ImageView iv_close, iv1, iv2;
    private TextView tv1, tv2;
    private TextView tv_update;
    private Activity context;
    private String str_update_goods, str_update_checker, str_update_ing, str_wait_unpdate, str_please_wait, str_update_failed, str_update_complete, str_try_again, str_complete, str_bad_net;
    /**
     * Delay in milliseconds between both steps succeeding and the dialog closing itself.
     */
    private long closeTime = 1000;
    private boolean isOneFail = true;//记录第一个数据是否请求成功
    private boolean isTwoFail = true;//记录第二个数据是否请求成功

    private int color_FF3B30;
    private int color_3F3F3F;
    private int color_777777;
    /**
     * Only the delayed auto-close message reaches this handler. It reports success and then
     * dismisses, and the dismiss also resets the dialog. Built without a Looper, it runs on the
     * thread that created the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (onClickListener != null) {
                onClickListener.loadSuccess();
            }

            dismiss();
        }
    };

    /**
     * All labels and colours are read once here, so the step texts are assembled without further
     * resource lookups.
     */
    public AskDataDialog(Activity context) {
        super(context);
        this.context = context;
        Resources resources=context.getResources();
        str_update_goods = resources.getString(R.string.str_update_goods);
        str_update_checker = resources.getString(R.string.str_update_checker);
        str_complete = resources.getString(R.string.str_complete);
        str_update_ing = resources.getString(R.string.str_update_ing);
        str_wait_unpdate = resources.getString(R.string.str_wait_unpdate);
        str_please_wait = resources.getString(R.string.str_please_wait);
        str_update_failed = resources.getString(R.string.str_update_failed);
        str_update_complete = resources.getString(R.string.str_update_complete);
        str_try_again = resources.getString(R.string.str_try_again);
        str_bad_net = resources.getString(R.string.str_bad_net);

        color_FF3B30 = resources.getColor(R.color.color_FF3B30);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_777777 = resources.getColor(R.color.color_777777);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_data);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv_update = (TextView) findViewById(R.id.tv_update);

        //Remove line at the bottom of the theme dialog
        try {
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This clickable state does not last, because reset() below makes the button unclickable
        // until a failure is reported.
        tv_update.setClickable(true);
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Both flags are passed so the listener can tell which steps still lack
                    // success.
                    onClickListener.tryAgain(isOneFail, isTwoFail);
                }
            }
        });

        // On the first showDialog the views were still null and that reset returned early, so the
        // initial layout is applied here.
        reset();
    }

    /**
     * Reports whether the checker step has not yet succeeded. It is true again after every
     * reset().
     */
    public boolean isTwoFail() {
        return isTwoFail;
    }

    /**
     * Restores the starting state: both flags failed, step one in progress, step two waiting, and
     * a grey button that cannot be clicked. It runs on create, show and dismiss, so each showing
     * starts fresh.
     */
    private void reset() {
        if (iv1 == null) {
            return;
        }

        isOneFail = true;
        isTwoFail = true;

        //第一步
        iv1.setVisibility(View.VISIBLE);
        iv1.setImageResource(R.drawable.bg_progress);
        tv1.setTextColor(color_3F3F3F);
        tv1.setText(str_update_goods + "（" + str_update_ing + "...）");
        //第二步
        iv2.setVisibility(View.INVISIBLE);
        tv2.setTextColor(color_777777);
        tv2.setText(str_update_checker + "（" + str_wait_unpdate + "）");
        //按钮
        tv_update.setClickable(false);
        tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
        tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
    }

    /**
     * Prepares a retry of one step without changing either flag. It uses the views without null
     * checks, so it is only valid after the dialog has been created. Retrying step one also
     * returns step two to waiting unless step two has already succeeded.
     */
    public void reset(boolean isFirst) {
        if (isFirst) {
            //第一步
            iv1.setVisibility(View.VISIBLE);
            iv1.setImageResource(R.drawable.bg_progress);
            tv1.setTextColor(color_3F3F3F);
            tv1.setText(str_update_goods + "（" + str_update_ing + "...）");
            //第二步
            if (isTwoFail) {//第二步未成功则恢复为等待状态
                iv2.setVisibility(View.INVISIBLE);
                tv2.setTextColor(color_777777);
                tv2.setText(str_update_checker + "（" + str_wait_unpdate + "）");
            }
        } else {
            //第二步
            iv2.setVisibility(View.VISIBLE);
            iv2.setImageResource(R.drawable.bg_progress);
            tv2.setTextColor(color_3F3F3F);
            tv2.setText(str_update_checker + "（" + str_update_ing + "...）");
        }
        //按钮
        tv_update.setClickable(false);
        tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
        tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
    }

    /**
     * Results reported while the dialog is hidden are ignored, so a late response cannot change a
     * closed dialog. Example: step one succeeds while step two is pending, so step two is shown as
     * in progress. Step two then succeeds with isOneFail false, so the button shows complete and
     * the dialog closes after closeTime.
     */
    public void setLoadStatus(boolean isFirst, boolean isSuccess) {
        if (!isShowing()) {
            return;
        }

        if (isFirst) {
            //第一步
            if (isSuccess) {//成功
                isOneFail = false;

                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_success);
                tv1.setTextColor(color_3F3F3F);
                tv1.setText(str_update_goods + "（" + str_complete + "）");
            } else {//失败
                isOneFail = true;

                iv1.setVisibility(View.VISIBLE);
                iv1.setImageResource(R.drawable.icon_fail);
                tv1.setTextColor(color_FF3B30);
                tv1.setText(str_update_goods + "（" + str_update_failed + "）");
            }

            // A first-step report while step two has not succeeded shows step two as running and
            // keeps the button disabled.
            if (isTwoFail) {//第二步未请求成功
                //第二步
                iv2.setVisibility(View.VISIBLE);
                iv2.setImageResource(R.drawable.bg_progress);
                tv2.setTextColor(color_3F3F3F);
                tv2.setText(str_update_checker + "（" + str_update_ing + "...）");
                //按钮
                tv_update.setClickable(false);
                tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
                tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
            } else {//第二步已成功
                if (isSuccess) {//第一步成功
                    tv_update.setClickable(false);
                    tv_update.setText(str_update_complete);
                    tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);

                    // Closes the dialog after closeTime through the handler, which also calls
                    // loadSuccess.
                    handler.sendEmptyMessageDelayed(1, closeTime);
                } else {//第一步失败
                    tv_update.setClickable(true);
                    tv_update.setText(str_try_again);
                    tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                }
            }
        } else {
            //第二步
            if (isSuccess) {//成功
                isTwoFail = false;

                iv2.setVisibility(View.VISIBLE);
                iv2.setImageResource(R.drawable.icon_success);
                tv2.setTextColor(color_3F3F3F);
                tv2.setText(str_update_checker + "（" + str_complete + "）");
            } else {//失败
                isTwoFail = true;

                iv2.setVisibility(View.VISIBLE);
                iv2.setImageResource(R.drawable.icon_fail);
                tv2.setTextColor(color_FF3B30);
                tv2.setText(str_update_checker + "（" + str_update_failed + "）");
            }

            // Once step two has reported, a step one that has not succeeded turns the button into
            // a retry.
            if (isOneFail) {//第一步未请求成功
                //按钮
                tv_update.setClickable(true);
                tv_update.setText(str_try_again);
                tv_update.setBackgroundResource(R.drawable.bg_ffa718);
            } else {//第一步已成功
                if (isSuccess) {//第二步成功
                    tv_update.setClickable(false);
                    tv_update.setText(str_update_complete);
                    tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);

                    handler.sendEmptyMessageDelayed(1, closeTime);
                } else {//第二步失败
                    tv_update.setClickable(true);
                    tv_update.setText(str_try_again);
                    tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first; reset then returns the flags and views to their start values
        // for the next showing.
        super.dismiss();

        reset();
    }

    public void showDialog() {
        reset();

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        show();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is applied after show(): a 1280 px screen gives 1280 / 2.5 = 512.
        params.width = (int) (CommonFileds.screenWidth / 2.5);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * While this is null, neither the retry click nor a successful load is reported to anyone.
     */
    private OnClickListener onClickListener = null;

    public interface OnClickListener {
        void loadSuccess();

        void tryAgain(boolean isOneFail, boolean isTwoFail);
    }
}
