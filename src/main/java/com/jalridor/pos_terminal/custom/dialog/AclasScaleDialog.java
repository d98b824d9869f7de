/*
 * Shows a weighing dialog for one goods item, taking the weight from a serial-port scale or from a
 * numeric keypad, converting it to the goods' sale unit and showing the price. initAclasScale
 * opens the scale, and its listener callbacks post messages with a code in arg1 to myhandle, whose
 * handleMessage updates the views. showDialog binds a GoodsBean and, when no scale is live, posts
 * code 5 to switch to typed entry. Both the keypad and the scale readings end in setTotal, which
 * writes bean.count. Confirm passes the bean to the MyAclasScaleListener only when count is above
 * zero.
 */
package com.jalridor.pos_terminal.custom.dialog;

import norlavio.AclasScale;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.jalridor.pos_terminal.order.bean.GoodsBean;

import java.io.File;
import java.util.ArrayList;

public class AclasScaleDialog extends Dialog implements View.OnClickListener {

    /**
     * Unit shown in tv_unit whenever the dialog falls back to typed entry.
     */
    private final String defaultUnit = "kg";
    /**
     * Serial device path handed to AclasScale in initAclasScale.
     */
    private final String devStr = "/dev/ttyS3";
    private AclasScale scale = null;
    private OrderActivity context;
    private int dialogWidth;
    private ImageView iv;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    private MyAclasScaleListener mYScaleListener;
    /**
     * Last weight, parsed from the typed text or taken from a formatted scale reading.
     * closeAclasScale sets it back to 0.
     */
    private double scaleWeight;
    private String str_tip;
    /**
     * True only after StartRead returned without throwing. It blocks the keypad, allows tare, and
     * stops init and showDialog from clearing the fields.
     */
    private boolean isScaleOk = false;
    private GoodsBean bean;
    private RecyclerView rv_counter;
    private TextView tv_name, tv_price, tv_total, tv_scale, tv_unit, tv_tare, tv_cancel, tv_sure;
    /**
     * Builds the weight text one key at a time and recomputes the total after each key, but only
     * while no scale is live.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView recyclerView, CounterBean counterBean) {
            if (isScaleOk) {
                return;
            }
            String weightStr = tv_scale.getText().toString();
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // An empty field or a lone "0" is replaced by the digit, so typing 0 then 5 gives
                // "5", not "05".
                if (weightStr == null || weightStr.equals("") || weightStr.equals("0")) {
                    weightStr = "" + counterBean.count;
                } else {
                    if (weightStr.contains(".")) {
                        if (weightStr.endsWith(".")) {
                            weightStr = weightStr + counterBean.count;
                        } else {
                            int index = weightStr.indexOf(".");
                            // Caps the text at three decimals. For "1.234" the point is at index 1
                            // and the length is 5, so 1 <= 1 and the fourth digit is dropped. For
                            // "1.23", 1 <= 0 is false, so the digit is appended.
                            if (index <= weightStr.length() - 4) {
                                return;
                            }
                            weightStr = weightStr + counterBean.count;
                        }
                    } else {
                        weightStr = weightStr + counterBean.count;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the last remaining character leaves an empty field rather than a
                // substring error.
                if (weightStr == null || weightStr.equals("") || weightStr.length() == 1) {
                    weightStr = "";
                } else {
                    weightStr = weightStr.substring(0, weightStr.length() - 1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A point pressed on an empty field gives "0.", and a second point is ignored.
                if (weightStr == null || weightStr.equals("")) {
                    weightStr = "0.";
                } else {
                    if (weightStr.contains(".")) {
                        return;
                    } else {
                        weightStr = weightStr + ".";
                    }
                }
            }

            tv_scale.setText(weightStr);

            // An empty field throws here and counts as weight 0. "0." parses to 0.0.
            try {
                scaleWeight = Double.parseDouble(weightStr);
            } catch (Exception e) {
                scaleWeight = 0;
            }

            // Typed weights are always taken as kilograms, whatever tv_unit shows.
            setTotal(scaleWeight, "kg");
        }
    };
    /**
     * Scale callbacks. They do not touch views; they forward results to myhandle as messages.
     */
    private AclasScale.AclasScaleListener listener = new AclasScale.AclasScaleListener() {
        @Override
        public void OnError(int Result) {
            // Any error stops reading, closes the port and drops the scale, which puts the dialog
            // back into manual entry because isScaleOk becomes false. Result codes outside -1 to
            // -4 leave what at 0, and the handler shows "Unknown error" for that.
            scale.StopRead();
            scale.close();
            int what = 0;
            switch (Result) {
                case AclasScale.CODENEEDUPDATE:
                    what = 1;
                    break;
                case AclasScale.NODATARECEIVE:
                    what = 2;
                    break;
                case AclasScale.STREAMERROR:
                    what = 3;
                    break;
                case AclasScale.DISCONNECT:
                    what = 4;
                    break;
            }

            scale = null;
            isScaleOk = false;
            // the handler dispatches on arg1
            Message errorMsg = myhandle.obtainMessage();
            errorMsg.arg1 = what;
            myhandle.sendMessage(errorMsg);
        }

        @Override
        public void OnDataReceive(AclasScale.St_Data stData) {
            // -1: weight not stable yet
            if (stData.m_iStatus != -1) {
                // A stable reading travels to the handler as code 6, with weight and unit wrapped
                // in a ScaleResult.
                Message msg = myhandle.obtainMessage();
                msg.arg1 = 6;
                msg.obj = new ScaleResult(stData.m_fWeight, stData.m_strUnit);
                myhandle.sendMessage(msg);
            }
        }

        @Override
        public void OnReadTare(float weight, boolean ok) {

        }
    };
    /**
     * Built without a Looper, so it runs on the thread that constructed the dialog, and every view
     * change happens there. Codes 1, 2 and 4 show a toast, 5 switches to typed entry, 6 shows a
     * reading, 7 does nothing, and any other code toasts "Unknown error".
     */
    public Handler myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    Toast.makeText(context, "The Firmware need update", Toast.LENGTH_LONG)
                            .show();
                    break;

                case 2:
                    Toast.makeText(context, "There is no data", Toast.LENGTH_LONG)
                            .show();
                    break;

                case 4:
                    Toast.makeText(context, "Stream channel error", Toast.LENGTH_LONG)
                            .show();
                    break;

                case 5:
                    // Switches to typed entry: the scale is closed, the weight field is emptied
                    // and the total shows zero.
                    isScaleOk = false;
                    closeAclasScale();
                    tv_scale.setText("");
                    tv_unit.setText(defaultUnit);
                    tv_total.setText(context.str_rmb_flag + "0.00");
                    Toast.makeText(context, "请手动输入重量", Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    // tv_scale stays null until onCreate has run, so a reading that arrives
                    // earlier is dropped.
                    if (tv_scale != null) {
                        ScaleResult sr = (ScaleResult) msg.obj;
                        if (sr.unit == null) {
                            sr.unit = "";
                        }
                        // Lowercases and trims the unit so setTotal can match "kg" or "g". For
                        // example, " KG " becomes "kg", and a null unit becomes "".
                        sr.unit = sr.unit.trim().toLowerCase();

                        tv_scale.setText(sr.weight + "");
                        tv_unit.setText(sr.unit.trim());
                        // The field shows the raw float, while bean.count is computed from the
                        // value returned by CommonUtils.getWeightFormat2.
                        scaleWeight = CommonUtils.getWeightFormat2(sr.weight);
                        setTotal(scaleWeight, sr.unit);
                    }
                    break;
                case 7:

                    break;
                default:
                    Toast.makeText(context, "Unknown error", Toast.LENGTH_LONG)
                            .show();

                    break;

            }
        }
    };

    /**
     * The dialog is 7/20 of the screen width; for example, 1280 px gives 448.
     */
    public AclasScaleDialog(OrderActivity context, ArrayList<CounterBean> counterBeans) {
        super(context);
        this.context = context;
        this.counterBeans = counterBeans;
        dialogWidth = CommonFileds.screenWidth * 7 / 20;
        str_tip = context.getString(R.string.str_tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aclas_scale);

        iv = (ImageView) findViewById(R.id.iv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_scale = (TextView) findViewById(R.id.tv_scale);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        rv_counter = (RecyclerView) findViewById(R.id.rv_counter);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_tare = (TextView) findViewById(R.id.tv_tare);

        ViewGroup.LayoutParams imageLayoutParams = iv.getLayoutParams();
        imageLayoutParams.width = dialogWidth;
        // The image height is half the dialog width times 0.8; with a width of 448 that is 224 ×
        // 0.8, which truncates to 179.
        imageLayoutParams.height = (int) ((dialogWidth / 2) * 0.8);

        int rv_counter_width = (int) ((dialogWidth / 2) * 0.7);
        int margin = CommonUtils.dp2px(context, 5);
        // The keypad has three columns in 70% of half the dialog width. For a width of 448 that is
        // 156 px, less three margins of 5 dp, divided by 3.
        int counterWidth = (rv_counter_width - margin * 3) / 3;
        rv_counter.setPadding(0, margin / 2, 0, 0);
        rv_counter.setLayoutManager(new GridLayoutManager(context, 3));
        tv_tare.getLayoutParams().width = rv_counter_width - margin;

        counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, counterWidth, margin / 2);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_tare);
        setOnClickListener(tv_sure);

        //Remove line at the bottom of the theme dialog
        try {
            Resources resources = context.getResources();
            // Any exception here, for example when the theme has no such divider view, is caught
            // and only logged.
            int dividerID = resources.getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the first showDialog the views do not exist yet, so that call to init does nothing.
        // This call fills the views for the bean that showDialog already stored.
        init();
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mYScaleListener != null) {
                    mYScaleListener.onCancel();
                }
                // The listener is told before the dialog closes; dismiss then clears bean.
                dismiss();
                break;
            case R.id.tv_sure:
                if (mYScaleListener != null) {
                    // Confirm does not dismiss the dialog, and with no listener set it does
                    // nothing at all. bean is non-null while the dialog is showing, because only
                    // dismiss clears it.
                    if (bean.count > 0) {
                        mYScaleListener.onConfirm(bean);
                    } else {
                        Toast.makeText(context, str_tip, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_tare:
                // Tare applies only while the scale is live. The scale is read once and checked for
                // null because OnError may clear it on the reading thread.
                if (isScaleOk) {
                    if (mYScaleListener != null) {
                        mYScaleListener.onTare();
                    }
                    AclasScale live = scale;
                    if (live != null) {
                        live.SetTare();
                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After dismiss, a late reading reaching setTotal only clears the total instead of writing
        // to the old bean.
        bean = null;
    }

    public void showDialog(GoodsBean bean) {
        // bean must be set before init so the name, price and image are filled in.
        this.bean = bean;

        init();

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_scale_dialog);

        show();

        // The width is applied after show(), because the window attributes are set on the window
        // that show() has just displayed.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Without a scale the weight is typed: message 5 asks for it.
        if (!isScaleOk) {
            Message message = myhandle.obtainMessage();
            message.arg1 = 5;
            myhandle.sendMessage(message);
        }
    }

    /**
     * Does nothing until onCreate has found the views. In typed mode it blanks the weight and
     * zeroes bean.count.
     */
    private void init() {

        if (tv_scale != null) {

            if (!isScaleOk) {
                tv_scale.setText("");
                tv_total.setText("");
                tv_unit.setText(defaultUnit);
            }

            if (this.bean != null) {
                // A weight typed for this goods before must be typed again.
                if (!isScaleOk) {
                    bean.count = 0;
                }
                // The name set next is overwritten at once. The shown name is the trimmed
                // goods_remarks if it is non-blank, otherwise the trimmed goods_name, otherwise
                // empty.
                context.loadImage(bean.img.trim(), iv);
                tv_name.setText(bean.goods_name);
                //优先展示打印名称
                if (bean.goods_remarks == null || bean.goods_remarks.trim().length() == 0) {
                    //展示菜品名称
                    if (bean.goods_name == null || bean.goods_name.trim().length() == 0) {
                        tv_name.setText("");
                    } else {
                        tv_name.setText(bean.goods_name.trim());
                    }
                } else {
                    tv_name.setText(bean.goods_remarks.trim());
                }

                tv_price.setText(context.str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price) + " / " + bean.sale_unit_name);
                tv_total.setText(context.str_rmb_flag + " 0.00");
            }

        }

    }

    /**
     * Callers must call this before showDialog for the scale to be used, since showDialog falls
     * back to typed entry whenever isScaleOk is false. Any earlier scale is stopped and closed
     * first, so only one instance holds the port. If construction or StartRead throws, the dialog
     * stays in typed mode.
     */
    public void initAclasScale() {
        try {
            if (scale != null) {
                scale.StopRead();
                scale.close();
                scale = null;
            }

            scale = new AclasScale(new File(devStr), 1, listener);
            scale.StartRead();
            isScaleOk = true;
        } catch (SecurityException e) {
            scale = null;
            isScaleOk = false;
        } catch (Exception e) {
            scale = null;
            isScaleOk = false;
        }
    }

    /**
     * Leaves isScaleOk unchanged. The code 5 branch clears it before calling this.
     */
    public void closeAclasScale() {
        if (scale != null) {
            scale.StopRead();
            scale.close();
            scale = null;
            scaleWeight = 0;
        }
    }

    /**
     * Converts a kg or g weight to the sale unit: 千克 or kg ×1, 两 = kg ×20, 斤 = kg ×2, 克 or g = kg
     * ×1000. For example, 1.5 kg sold per 斤 gives count 3, and 250 g sold per 两 gives 250 / 50 =
     * 5. A weight unit other than kg or g, or an unlisted sale unit, leaves count unchanged. The
     * total is shop_price × count.
     */
    private void setTotal(double scaleWeight, String unit) {
        if (this.bean != null) {
            String str_sale_unit = bean.sale_unit_name.toLowerCase();
            if (str_sale_unit.equals("千克") || str_sale_unit.equals("kg")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 1000);
                }
            } else if (str_sale_unit.equals("两")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 20);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 50);
                }
            } else if (str_sale_unit.equals("斤")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 2);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 500);
                }
            } else if (str_sale_unit.equals("克") || str_sale_unit.equals("g")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 1000);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                }
            }

            tv_total.setText(context.str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price * bean.count));
        } else {
            tv_total.setText("");
        }
    }

    public void setOnMyAclasScaleListener(MyAclasScaleListener mYScaleListener) {
        this.mYScaleListener = mYScaleListener;
    }

    /**
     * Carries one reading from the scale callback to the handler inside msg.obj.
     */
    class ScaleResult {
        public float weight;
        public String unit;

        public ScaleResult(float weight, String unit) {
            this.weight = weight;
            this.unit = unit;
        }
    }

    /**
     * Callbacks to the owner: cancel runs before dismiss, confirm runs only for a positive count,
     * and tare runs only while the scale is live.
     */
    public interface MyAclasScaleListener {
        public void onCancel();

        public void onConfirm(GoodsBean bean);

        public void onTare();
    }
}
