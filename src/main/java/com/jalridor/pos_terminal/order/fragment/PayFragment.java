/*
 * Runs the payment step of an order: the cashier picks a pay type, types the cash tendered on a
 * keypad grid, submits the order to the server, and then sees a receipt view that can be printed.
 * The keypad listener turns presses into the text in strCash and the number in inputCash.
 * resetByPayType, createOrder, success, updatePrint, print and printlocal all read those two
 * fields, together with currentPayType and customerBean.total. The three-argument constructor must
 * run before onCreateView, because the view setup reads counterBeans and customerBean. success,
 * through updatePrint, must run before print or printlocal, since both printers read the order
 * text and the id tag that updatePrint puts on tv1.
 */
package com.jalridor.pos_terminal.order.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gprinter.command.EscCommand;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.CounterAdapter;
import com.jalridor.pos_terminal.common.CounterBean;
import com.jalridor.pos_terminal.common.PrintUtils;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.manage.bean.PayType;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.adapter.PayTypeAdapter;
import com.jalridor.pos_terminal.order.adapter.PrintAdapter;
import com.jalridor.pos_terminal.order.bean.CreateOrderRequest;
import com.jalridor.pos_terminal.order.bean.CreateOrderResponse;
import com.jalridor.pos_terminal.order.bean.CustomerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.print.BarcodeCreater;
import com.jalridor.pos_terminal.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds two panels in one layout, view_pay for taking payment and view_print for the receipt, and
 * only one of them is visible at a time; isPaySuccess tells which one is showing, and tv_right
 * changes meaning with it.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener {

    private ImageView iv_member;
    private TextView tv_member;
    private LinearLayout ll_member;
    /**
     * Grid of keypad keys built from counterBeans; it is shown only for the cash pay type.
     */
    private RecyclerView rv_counter;//计算器

    private TextView tv_product_f, tv_quantity_specification_f, tv_money_f, tv_subtotal_f, tv_total_f, tv_charge_f, tv_change_f, tv_payment_f;

    private TextView tv_left, tv_msg, tv_right;// 付款提示 确认付款

    /**
     * 付款单视图
     */
    private View view_pay;
    private ListView listView;//付款方式列表
    private LinearLayout ll1, ll2;
    private TextView tv_should_pay, tv_charge_cash, tv_change, tv_total, tv_prompt;

    private View view_print;
    /**
     * 连接打印机
     */
    private TextView tv_print;
    /**
     * 订单号
     */
    private TextView tv1;
    /**
     * 订单号条码
     */
    private ImageView iv;
    /**
     * 店铺信息
     */
    private TextView tv2;
    private ListView lv_print;
    private TextView tv_print_subtotal, tv_print_total;
    /**
     * 如果是现金支付
     */
    private View view_print_change;
    private TextView tv_print_charge, tv_print_change, tv_print_payType;
    /**
     * 计算器金额
     */
    private double inputCash = 0;
    /**
     * Raw keypad text; it can end with "." and never has more than two decimal digits, because the
     * digit branch of the keypad listener enforces that limit.
     */
    private String strCash = "";
    private OrderActivity orderActivity;
    /**
     * Shared cart state for this customer: the total, the member, the saved local order and the
     * fragment that came before this one.
     */
    public CustomerBean customerBean;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;
    private PromptDialog promptDialog;
    private ArrayList<PayType> payTypes;
    /**
     * Pay type in use; pos_type 1 is handled as cash, which shows the keypad, computes change,
     * opens the cash box and prints tendered and change lines.
     */
    public PayType currentPayType;
    //for print
    private PrintAdapter printAdapter;
    private PayTypeAdapter payTypeAdapter;
    private String str_tips7, str_bad_net, str_ask_fail;
    private String str_order_number, str_cashier, str_phone, str_addr, str_payment, str_product, str_quantity_specification, str_money, str_subtotal, str_total, str_charge, str_change;
    /**
     * dp is 25dp converted to pixels and is used only as the left margin of the member tile;
     * barCodeWidth and barCodeHeight size the on-screen barcode.
     */
    private int color_white, color_3F3F3F, dp, barCodeWidth, barCodeHeight;
    /**
     * Shared buffer reused by several methods; each use starts with setLength(0), so no text
     * carries over between them.
     */
    private StringBuffer sb;
    private SimpleDateFormat sdf;
    private WaitDialog waitDialog;

    /**
     * Takes its collaborators directly rather than from arguments, and resolves strings and colors
     * from the activity at once. The first pay type of the current POS becomes the default
     * selection.
     */
    public PayFragment(OrderActivity orderActivity, CustomerBean customerBean, ArrayList<CounterBean> counterBeans) {
        this.orderActivity = orderActivity;
        this.customerBean = customerBean;
        this.counterBeans = counterBeans;
        promptDialog = new PromptDialog(orderActivity, "");
        payTypes = CommonFileds.currentPos.pos_list;
        // A missing pay type list becomes an empty one, so later size checks and the adapter never
        // see null.
        if (payTypes == null) {
            payTypes = new ArrayList<PayType>();
        }
        if (payTypes.size() > 0) {
            currentPayType = payTypes.get(0);
        }
        Resources res = orderActivity.getResources();
        str_tips7 = res.getString(R.string.str_tips7);
        str_bad_net = res.getString(R.string.str_bad_net);
        str_ask_fail = res.getString(R.string.str_ask_fail);
        color_white = res.getColor(R.color.color_FFFFFF);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
        dp = CommonUtils.dp2px(orderActivity, 25);
        sb = new StringBuffer();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        waitDialog = new WaitDialog(orderActivity);
    }

    /**
     * Leaves every field unset; only the three-argument constructor provides the counterBeans and
     * customerBean that onCreateView reads.
     */
    @SuppressWarnings("unused")
    public PayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pay, container, false);
        // Splits the screen between the pay type list and the right panel using the shared list
        // weight.
        setWeight(v, R.id.listView, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);
        rv_counter = (RecyclerView) v.findViewById(R.id.rv_counter);
        // The keypad is a square whose side is 43% of the screen height.
        int cWidth = (int) (CommonFileds.screenHeight * 0.43f);
        int padding = CommonUtils.dp2px(orderActivity, 5);
        int itemPadding = padding / 2;
        // Column count is the integer square root of the key count, so 16 keys give a 4 by 4 grid.
        // Item height takes off one padding per column: with cWidth 344 and padding 10 this is
        // (344 - 40) / 4 = 76 pixels.
        int columnCount = (int) Math.sqrt(counterBeans.size());
        int itemHeight = (cWidth - padding * columnCount) / columnCount;
        // The barcode is one fifth of the screen wide and 1.5 times 50dp high.
        barCodeWidth = CommonFileds.screenWidth / 5;
        barCodeHeight = (int) (CommonUtils.dp2px(orderActivity, 50) * 1.5);
        setLinearLayoutParams(rv_counter, cWidth, cWidth, itemPadding);
        rv_counter.setLayoutManager(new GridLayoutManager(orderActivity, columnCount));
        counterAdapter = new CounterAdapter(orderActivity, rv_counter, counterBeans, itemHeight,
                itemPadding);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);
        iv_member = (ImageView) v.findViewById(R.id.iv_member);
        tv_member = (TextView) v.findViewById(R.id.tv_member);
        ll_member = (LinearLayout) v.findViewById(R.id.ll_member);
        // The member tile is one keypad row high and three quarters of the keypad width, with an
        // icon at 85% of the row height.
        int memberSize = (int) (itemHeight * 0.85f);
        setLinearLayoutParams(iv_member, memberSize, memberSize, 0);
        setLinearLayoutParams(ll_member, (int) (cWidth * 0.75), itemHeight, itemPadding);
        updateShowMember();
        // Receipt labels come from the current store, so the on-screen headers and the printed
        // receipt use the same wording.
        str_order_number = CommonFileds.currentStore.str_order_number;
        str_cashier = CommonFileds.currentStore.str_cashier;
        str_phone = CommonFileds.currentStore.str_phone;
        str_addr = CommonFileds.currentStore.str_addr;
        str_payment = CommonFileds.currentStore.str_payment;
        str_product = CommonFileds.currentStore.str_product;
        str_quantity_specification = CommonFileds.currentStore.str_quantity_specification;
        str_money = CommonFileds.currentStore.str_money;
        str_subtotal = CommonFileds.currentStore.str_subtotal;
        str_total = CommonFileds.currentStore.str_total;
        str_charge = CommonFileds.currentStore.str_charge;
        str_change = CommonFileds.currentStore.str_change;
        tv_product_f = (TextView) v.findViewById(R.id.tv_product_f);
        tv_quantity_specification_f = (TextView) v.findViewById(R.id.tv_quantity_specification_f);
        tv_money_f = (TextView) v.findViewById(R.id.tv_money_f);
        tv_subtotal_f = (TextView) v.findViewById(R.id.tv_subtotal_f);
        tv_total_f = (TextView) v.findViewById(R.id.tv_total_f);
        tv_charge_f = (TextView) v.findViewById(R.id.tv_charge_f);
        tv_change_f = (TextView) v.findViewById(R.id.tv_change_f);
        tv_payment_f = (TextView) v.findViewById(R.id.tv_payment_f);
        tv_product_f.setText(str_product);
        tv_quantity_specification_f.setText(str_quantity_specification);
        tv_money_f.setText(str_money);
        tv_subtotal_f.setText(str_subtotal);
        tv_total_f.setText(str_total);
        tv_charge_f.setText(str_charge);
        tv_change_f.setText(str_change);
        tv_payment_f.setText(str_payment);
        tv_left = (TextView) v.findViewById(R.id.tv_left);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_right = (TextView) v.findViewById(R.id.tv_right);
        tv_msg.setText(R.string.str_pay);
        view_pay = v.findViewById(R.id.view_pay);
        listView = (ListView) v.findViewById(R.id.listView);
        ll1 = (LinearLayout) v.findViewById(R.id.ll1);
        ll2 = (LinearLayout) v.findViewById(R.id.ll2);
        tv_should_pay = (TextView) v.findViewById(R.id.tv_should_pay);
        tv_charge_cash = (TextView) v.findViewById(R.id.tv_charge_cash);
        tv_change = (TextView) v.findViewById(R.id.tv_change);
        tv_total = (TextView) v.findViewById(R.id.tv_total);
        tv_prompt = (TextView) v.findViewById(R.id.tv_prompt);
        view_print = v.findViewById(R.id.view_print);
        tv_print = (TextView) v.findViewById(R.id.tv_print);
        tv1 = (TextView) v.findViewById(R.id.tv1);
        iv = (ImageView) v.findViewById(R.id.iv);
        tv2 = (TextView) v.findViewById(R.id.tv2);
        lv_print = (ListView) v.findViewById(R.id.lv_print);
        tv_print_subtotal = (TextView) v.findViewById(R.id.tv_print_subtotal);
        tv_print_total = (TextView) v.findViewById(R.id.tv_print_total);
        view_print_change = v.findViewById(R.id.view_print_change);
        //设置小票打印
        tv_print_charge = (TextView) v.findViewById(R.id.tv_print_charge);
        tv_print_change = (TextView) v.findViewById(R.id.tv_print_change);
        tv_print_payType = (TextView) v.findViewById(R.id.tv_print_payType);
        // The item list lives in the choosing fragment, which is whichever of lastFragment and
        // otherFragment is not this one. Its choosedBeans feed both the receipt list and the order
        // lines built in createOrder.
        ChooseFragment chooseFragment = customerBean.lastFragment != this ? (ChooseFragment) customerBean.lastFragment : (ChooseFragment) customerBean.otherFragment;
        printAdapter = new PrintAdapter(orderActivity, chooseFragment.choosedBeans);
        lv_print.setAdapter(printAdapter);
        // Starts in payment mode, with the back button and the pay panel shown and the receipt
        // hidden.
        tv_left.setVisibility(View.VISIBLE);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        payTypeAdapter = new PayTypeAdapter(orderActivity, this, payTypes);
        listView.setAdapter(payTypeAdapter);
        addClickListener(ll_member);
        addClickListener(tv_left);
        addClickListener(tv_right);
        addClickListener(tv_print);
        // Only dialogs shown with code 1 reach the reset branch; the keypad uses that code when
        // the change exceeds the POS cash limit, so confirming clears the typed cash.
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int which) {
                if (which == 1) {
                    strCash = "";
                    inputCash = 0;
                    resetByPayType();
                }
            }

            @Override
            public void cancel() {

            }
        });
        return v;
    }

    /**
     * Sets the size only when the parent is a LinearLayout and does nothing for other parents. The
     * margin argument is applied only to ll_member, together with the dp left margin; for every
     * other view it is ignored.
     */
    private void setLinearLayoutParams(View view, int width, int height, int margin) {
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(width, height);
                view.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            if (view == ll_member) {
                layoutParams.setMargins(dp, margin, 0, 0);
            }
        }
    }

    /**
     * Without a member the tile shows a prompt on a light background. With a member it shows the
     * trimmed full name, or the mobile number when the name is null or blank.
     */
    public void updateShowMember() {
        if (customerBean.memberBean == null) {
            tv_member.setText(R.string.str_select_member);
            tv_member.setTextColor(color_3F3F3F);
            ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
            iv_member.setImageResource(R.drawable.icon_member_big);
        } else {
            if (customerBean.memberBean.fullname == null
                    || customerBean.memberBean.fullname.trim().length() == 0) {
                CommonUtils.setMsgToTextView(tv_member, customerBean.memberBean.mobilenum);
            } else {
                tv_member.setText(customerBean.memberBean.fullname.trim());
            }
            tv_member.setTextColor(color_white);
            ll_member.setBackgroundResource(R.drawable.bg_pay3_1);
            orderActivity.loadImage(customerBean.memberBean.img, iv_member, R.drawable.icon_member);
            iv_member.setImageResource(R.drawable.icon_member_big);
        }
    }

    /**
     * Routes every registered view to onClick, which dispatches on the view id.
     */
    private void addClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(this);
    }

    /**
     * Refreshes the pay panel each time the fragment becomes visible again. The tv_total check
     * skips this before onCreateView has built the views.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (customerBean != null && tv_total != null) {
                resetByPayType();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Switches the selected pay type, redraws the panel for it, and refreshes the display through
     * the previous fragment.
     */
    public void changePayType(PayType payType) {
        currentPayType = payType;
        resetByPayType();
        CommonUtils.updateDisplay(customerBean.lastFragment, true);
    }

    /**
     * ll_member opens member selection, tv_left goes back to the previous fragment, tv_print
     * connects the USB printer, and tv_right submits the order or finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member:
                orderActivity.goToSetMember();
                break;
            case R.id.tv_left:
                orderActivity.changeFragment(this, customerBean);
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                break;
            case R.id.tv_print:
                orderActivity.myNewPrinter.connectUSBPrinter();
                break;
            case R.id.tv_right:
                // On the pay panel tv_right submits the order; once the receipt is showing it
                // calls subFragment to move on.
                if (view_pay.getVisibility() == View.VISIBLE) {
                    if (currentPayType == null) {
                        Toast.makeText(orderActivity, "没有支付方式", Toast.LENGTH_SHORT).show();
                    } else if (currentPayType.pos_type == 1 && inputCash < customerBean.total) {
                        promptDialog.showDialog(str_tips7, PromptDialog.DialogType.TYPE_PROMPT);
                    } else if (!CommonUtils.isNetworkConnected(orderActivity)) {
                        Toast.makeText(orderActivity, str_bad_net, Toast.LENGTH_SHORT).show();
                    } else {
                        createOrder();
                    }
                } else {
                    orderActivity.subFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the screen back into a fresh payment state: cleared keypad input, the first pay type
     * selected (or none), and the pay panel shown.
     */
    public void resetAll() {
        updateShowMember();
        tv_left.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(R.string.str_pay);
        tv_right.setText(R.string.str_sure_pay);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_total.setText(orderActivity.str_rmb_flag + customerBean.total);
        inputCash = 0;
        strCash = "";
        if (payTypes.size() > 0) {
            currentPayType = payTypes.get(0);
        } else {
            currentPayType = null;
        }
        payTypeAdapter.notifyDataSetChanged();
        resetByPayType();
    }

    /**
     * Lays out the pay panel for the selected type. Cash shows the due and tendered rows, the
     * change and the keypad; other types hide them and show a prompt with the pay name instead.
     * The change shown is clamped at zero while the cash is short.
     */
    private void resetByPayType() {
        if (currentPayType != null) {
            String totalText = orderActivity.str_rmb_flag
                    + CommonUtils.doubleToString(customerBean.total);
            if (currentPayType.pos_type == 1) {
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                tv_should_pay.setText(totalText);
                tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
                if (inputCash >= customerBean.total) {
                    tv_change.setText(orderActivity.str_rmb_flag
                            + CommonUtils.doubleToString(inputCash - customerBean.total));
                } else {
                    tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
                }
                tv_total.setText(totalText);
                tv_total.setVisibility(View.INVISIBLE);
                tv_prompt.setText(R.string.str_cash);
                rv_counter.setVisibility(View.VISIBLE);
            } else {
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.INVISIBLE);
                tv_should_pay.setText(totalText);
                tv_total.setText(totalText);
                tv_charge_cash.setText("");
                tv_change.setText("");
                tv_total.setVisibility(View.VISIBLE);
                // The prompt string is formatted with the pay name and read as HTML, so markup in
                // the string resource is rendered.
                tv_prompt.setText(Html.fromHtml(
                        orderActivity.getString(R.string.str_tips6, currentPayType.pay_name)));
                rv_counter.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(orderActivity, "没有支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies one keypad press to strCash, then parses inputCash again, updates the tendered and
     * change rows, and warns when the change is over the POS cash limit.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView view, CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // An empty or "0" input is replaced rather than appended to, so no leading zero
                // builds up: "0" followed by 5 becomes "5".
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        if (strCash.endsWith(".")) {
                            strCash += String.valueOf(counterBean.count);
                        } else {
                            // 最多两位小数
                            if (strCash.indexOf(".") > strCash.length() - 3) {
                                strCash += String.valueOf(counterBean.count);
                            } else {
                                return;
                            }
                        }
                    } else {
                        strCash += String.valueOf(counterBean.count);
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        int index = strCash.indexOf(".");
                        String subCash = strCash.substring(0, index);
                        String pointCash = (index == strCash.length() - 1) ? "." : strCash
                                .substring(index, strCash.length());
                        int num = Integer.parseInt(subCash) + counterBean.count;
                        strCash = num + pointCash;
                    } else {
                        int num = Integer.parseInt(strCash) + counterBean.count;
                        strCash = "" + num;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                // Clearing an already empty input returns early, so the displays are not redrawn.
                if (strCash == null || strCash.equals("")) {
                    return;
                }
                strCash = "";
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the last remaining character leaves an empty string, not "0".
                if (strCash == null || strCash.equals("") || strCash.length() == 1) {
                    strCash = "";
                } else {
                    strCash = strCash.substring(0, strCash.length() - 1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A point on empty input starts "0."; a second point is ignored.
                if (strCash == null || strCash.equals("")) {
                    strCash = "0.";
                } else if (strCash.contains(".")) {
                    return;
                } else {
                    strCash += ".";
                }
            }
            if (strCash != null && strCash != "") {
                // A trailing point is completed with "0" before parsing, so "12." is read as 12.0.
                if (strCash.endsWith(".")) {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                } else {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash));
                }
            } else {
                inputCash = 0;
            }
            tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
            if (inputCash >= customerBean.total) {
                tv_change.setText(orderActivity.str_rmb_flag
                        + CommonUtils.doubleToString(inputCash - customerBean.total));
            } else {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
            }
            // If the change would exceed the POS cash limit, a code 1 dialog is shown: with a
            // total of 30, 200 typed and a limit of 100, the change is 170, which triggers it.
            // Confirming that dialog clears the input.
            if (inputCash - customerBean.total > CommonFileds.currentPos.cash_sum) {
                promptDialog.showDialog(1, orderActivity.getString(R.string.str_tips8,
                        CommonFileds.currentPos.cash_sum + ""), PromptDialog.DialogType.TYPE_PROMPT);
            }
        }
    };

    /**
     * True once a successful order has switched the screen to the receipt panel.
     */
    public boolean isPaySuccess() {
        return view_print.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the order request from the member, the session, the pay type, the POS and store ids
     * and the cart lines, then sends it asynchronously behind a wait dialog. A buyer id of 0
     * stands for no member, and the tendered and change amounts are filled only for cash.
     */
    private void createOrder() {
        waitDialog.showDialog(null, true);
        CreateOrderRequest createOrderRq = new CreateOrderRequest();
        if (customerBean.memberBean != null) {
            createOrderRq.buyer_id = customerBean.memberBean.userid;
        } else {
            createOrderRq.buyer_id = 0;
        }
        createOrderRq.sessionid = orderActivity.sessionId;
        createOrderRq.userid = orderActivity.userId;
        createOrderRq.pay_id = currentPayType.tplpay_id;
        if (currentPayType.pos_type == 1) {
            createOrderRq.pos_charge = CommonUtils.getFormatNumber(inputCash);
            createOrderRq.pos_give_change = CommonUtils
                    .getFormatNumber((inputCash - customerBean.total));
        }
        createOrderRq.pos_id = CommonFileds.currentPos.pos_id;
        createOrderRq.pos_history_id = CommonFileds.currentPos.pos_history_id;
        createOrderRq.stores_id = CommonFileds.currentStore.stores_id;
        createOrderRq.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        createOrderRq.list = new ArrayList<CreateOrderRequest.CartGoods>();
        // The cart is copied before reversing, so the receipt adapter keeps its own order while
        // the request lists the items in reverse.
        ArrayList<LocalCartBean> localCartBeans = new ArrayList<LocalCartBean>();
        localCartBeans.addAll(printAdapter.getGoodsBeans());
        Collections.reverse(localCartBeans);
        for (LocalCartBean localCartBean : localCartBeans) {
            // is_set_meal 0 is a plain item sent as one line with its base price and quantity.
            if (localCartBean.is_set_meal == 0) {
                CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();
                cartGoods.is_set_meal = localCartBean.is_set_meal;
                cartGoods.set_meal_rule_name = "";
                cartGoods.goods_id = localCartBean.goods_id;
                cartGoods.goods_itemid = localCartBean.goods_itemid;
                cartGoods.base_price = localCartBean.goods_price;
                cartGoods.goods_qty = localCartBean.goods_qty;
                cartGoods.goods_sn = localCartBean.goods_sn;
                cartGoods.goods_name = localCartBean.goods_name;
                createOrderRq.list.add(cartGoods);
            } else if (localCartBean.is_set_meal == 1) {
                CreateOrderRequest.CartGoods mealItemCartGoods = new CreateOrderRequest.CartGoods();
                mealItemCartGoods.is_set_meal = localCartBean.is_set_meal;
                mealItemCartGoods.goods_id = localCartBean.goods_id;
                mealItemCartGoods.goods_itemid = localCartBean.goods_itemid;
                mealItemCartGoods.goods_sn = localCartBean.goods_sn;
                mealItemCartGoods.goods_name = localCartBean.goods_name;
                mealItemCartGoods.base_price = localCartBean.goods_price;
                mealItemCartGoods.goods_qty = localCartBean.goods_qty;
                mealItemCartGoods.set_meal_rule_name = "";
                mealItemCartGoods.set_meal_flag = localCartBean.set_meal_flag;
                createOrderRq.list.add(mealItemCartGoods);
                for (DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
                    for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                        CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();
                        cartGoods.is_set_meal = 0;
                        cartGoods.goods_qty = localCartBean.goods_qty;
                        cartGoods.set_meal_goods_itemid = localCartBean.goods_itemid;
                        cartGoods.set_meal_flag = localCartBean.set_meal_flag;
                        cartGoods.set_meal_rule_select_min = dietTypeBean.select_min;
                        cartGoods.set_meal_rule_select_max = dietTypeBean.select_max;
                        cartGoods.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                        cartGoods.goods_id = foodTypeBean.goods_id;
                        cartGoods.goods_itemid = foodTypeBean.goods_itemid;
                        cartGoods.base_price = foodTypeBean.shop_price;
                        cartGoods.goods_sn = foodTypeBean.goods_sn;
                        cartGoods.goods_name = foodTypeBean.goods_name;
                        cartGoods.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                        cartGoods.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                        cartGoods.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                        createOrderRq.list.add(cartGoods);
                    }
                }
            }
        }
        // The wait dialog is dismissed in both callbacks, so it closes whether the call fails or
        // returns.
        orderActivity.mAPIService.createOrder(orderActivity.sessionId, createOrderRq).enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                waitDialog.dismiss();
                Toast.makeText(orderActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<CreateOrderResponse> call,
                                   Response<CreateOrderResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    CreateOrderResponse createOrderRs = response.body();
                    if (createOrderRs != null) {
                        Toast.makeText(orderActivity, "" + createOrderRs.msg, Toast.LENGTH_SHORT).show();
                        // Status -5 forces a new login; 1 stores the POS cash limit returned by
                        // the server and shows the receipt; -1 adds a failure toast. Any other
                        // status shows only the server message.
                        if (createOrderRs.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (createOrderRs.status == 1) {
                            CommonFileds.currentPos.cash_sum = createOrderRs.cash_sum;
                            success(createOrderRs);
                        } else if (createOrderRs.status == -1) {
                            Toast.makeText(orderActivity, str_ask_fail + "\n" + response.message(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(orderActivity, str_ask_fail + "\n" + response.message(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(orderActivity, str_ask_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs after the server accepts the order. For cash it opens the cash box, removes any locally
     * saved copy of the order by its creation time, shows the change in the header, and swaps the
     * pay panel for the receipt.
     */
    private void success(CreateOrderResponse data) {
        if (currentPayType.pos_type == 1) {
            //open cashBox
            orderActivity.myNewPrinter.openCashBox();
        }
        if (customerBean != null && customerBean.orderBean != null) {
            //cancel local order
            orderActivity.removeLocalOrder(customerBean.createTime);
        }
        // The header shows the change for cash payments and is hidden for other types; the change
        // is clamped at zero.
        if (currentPayType != null && currentPayType.pos_type == 1) {
            sb.setLength(0);
            sb.append(str_change);
            sb.append(": ");
            sb.append(orderActivity.str_rmb_flag);
            if (inputCash >= customerBean.total) {
                sb.append(CommonUtils.doubleToString(inputCash - customerBean.total));
            } else {
                sb.append(CommonUtils.doubleToString(0));
            }
            tv_msg.setText(sb.toString());
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            tv_msg.setVisibility(View.INVISIBLE);
        }
        // Hiding tv_left keeps the cashier from going back once the order exists, and tv_right now
        // finishes the step.
        tv_left.setVisibility(View.INVISIBLE);
        tv_right.setText(R.string.str_pay_complete);
        view_pay.setVisibility(View.GONE);
        view_print.setVisibility(View.VISIBLE);
        CommonUtils.updateDisplay(customerBean.lastFragment, true);
        updatePrint(data);
    }

    /**
     * Fills the receipt view from the server response. The tag set on tv1 holds user_order_id,
     * which print and printlocal later encode as the barcode.
     */
    private void updatePrint(CreateOrderResponse data) {
        //for print
        sb.setLength(0);
        sb.append(sdf.format(new Date()));
        sb.append("\n");
        sb.append(str_order_number);
        sb.append(": ");
        sb.append(data.user_order_sn);
        tv1.setText(sb.toString());
        tv1.setTag(data.user_order_id);
        // If barcode creation throws, the image is hidden and the rest of the receipt is still
        // filled in.
        try {
            iv.setImageBitmap(BarcodeCreater.creatBarcode(orderActivity, data.user_order_id,
                    barCodeWidth, barCodeHeight, true, 1));
            iv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            iv.setVisibility(View.GONE);
        }
        // Store block: the name, then phone and address lines only when they are not blank, then
        // the cashier name.
        sb.setLength(0);
        sb.append(CommonFileds.currentStore.stores_name);
        sb.append("\n");
        if (CommonFileds.currentStore.stores_tel != null
                && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
            sb.append(str_phone + "：" + CommonFileds.currentStore.stores_tel.trim());
            sb.append("\n");
        }
        if (CommonFileds.currentStore.geoloc_address != null
                && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
            sb.append(str_addr + "：" + CommonFileds.currentStore.geoloc_address.trim());
            sb.append("\n");
        }
        sb.append(str_cashier + ": " + CommonFileds.currentChecker.cashier_username);
        tv2.setText(sb.toString());
        printAdapter.notifyDataSetChanged();
        sb.setLength(0);
        sb.append(orderActivity.str_rmb_flag);
        sb.append(CommonUtils.doubleToString(customerBean.total));
        tv_print_subtotal.setText(sb.toString());
        tv_print_total.setText(sb.toString());
        // The paid amount is the tendered cash for cash payments and the order total for other
        // types.
        sb.setLength(0);
        sb.append(orderActivity.str_rmb_flag);
        if (currentPayType != null && currentPayType.pos_type == 1) {
            sb.append(CommonUtils.doubleToString(inputCash));
        } else {
            sb.append(CommonUtils.doubleToString(customerBean.total));
        }
        tv_print_charge.setText(sb.toString());
        // The change row is shown only for cash, as the tendered amount minus the total, or "0.00"
        // when the cash is short.
        if (currentPayType != null && currentPayType.pos_type == 1) {
            sb.setLength(0);
            view_print_change.setVisibility(View.VISIBLE);
            sb.append(orderActivity.str_rmb_flag);
            if (inputCash >= customerBean.total) {
                sb.append(CommonUtils.doubleToString(inputCash - customerBean.total));
            } else {
                sb.append("0.00");
            }
            tv_print_change.setText(sb.toString());
        } else {
            view_print_change.setVisibility(View.GONE);
        }
        tv_print_payType.setText(currentPayType.pay_name);
    }

    /**
     * Builds an ESC/POS command stream with the receipt content and sends it through MyPrinter. It
     * reads tv1's text and tag and tv2's text, so it needs updatePrint to have run first.
     */
    public void print() {
        String currency1 = CommonFileds.currentStore.currency1;
        // A blank currency prints no symbol; a value contained in "¥￥" is normalized to the
        // full-width yen sign.
        if (currency1 == null || currency1.trim().length() <= 0) {
            currency1 = "";
        } else if ("¥￥".contains(currency1)) {
            currency1 = "￥";
        }
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        // Feeds two lines, centers the text and sets plain font for the order header.
        esc.addPrintAndFeedLines((byte) 2);
        // 设置打印居中
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // 取消倍高倍宽
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        //title order_sn
        esc.addText(tv1.getText().toString() + "\n");
        esc.addPrintAndLineFeed();
        // 设置条码可识别字符位置在条码下方
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 80);
        // 设置条码单元宽度
        esc.addSetBarcodeWidth((byte) 2);
        esc.addCODE128(esc.genCodeB(tv1.getTag().toString()));
        esc.addPrintAndLineFeed();
        // The store block and the item table are left aligned.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        //store info
        esc.addText(tv2.getText().toString() + "\n\n");
        esc.addText(orderActivity.strDivider + "\n");
        // Three-column header, then one row per cart item with its quantity, unit and computed
        // line price.
        esc.addText(PrintUtils.printThreeData(str_product, str_quantity_specification, str_money) + "\n");// 打印三列数据
        for (LocalCartBean localCartBean : printAdapter.getGoodsBeans()) {
            // Each line price is the rounded unit price, set-meal surcharge included, times the quantity.
            String price = currency1 + CommonUtils.doubleToString(
                    CommonUtils.getFormatNumber(localCartBean.goods_price + localCartBean.priceChange) * localCartBean.goods_qty);
            esc.addText(PrintUtils.printThreeData(localCartBean.goods_name,
                    localCartBean.goods_qty + " " + localCartBean.sale_unit_name, price) + "\n");
        }
        esc.addText("\n" + orderActivity.strDivider + "\n");
        String total = currency1 + CommonUtils.doubleToString(customerBean.total);
        esc.addText(PrintUtils.printTwoData(str_subtotal, total) + "\n");
        // Turns on the enlarged print modes only for the total line and turns them off again right
        // after.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText(PrintUtils.printTwoData(str_total, total, true) + "\n");
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText("\n" + orderActivity.strDivider + "\n");
        if (currentPayType != null && currentPayType.pos_type == 1) {
            esc.addText(PrintUtils.printTwoData(str_charge,
                    currency1 + CommonUtils.doubleToString(inputCash)) + "\n");
        } else {
            esc.addText(PrintUtils.printTwoData(str_charge,
                    currency1 + CommonUtils.doubleToString(customerBean.total)) + "\n");
        }
        // Change is printed only for cash, clamped at "0.00" when the tendered amount is short.
        if (currentPayType != null && currentPayType.pos_type == 1) {
            if (inputCash >= customerBean.total) {
                esc.addText(PrintUtils.printTwoData(str_change,
                        currency1 + CommonUtils.doubleToString(inputCash - customerBean.total))
                        + "\n");
            } else {
                esc.addText(PrintUtils.printTwoData(str_change, currency1 + "0.00") + "\n");
            }
        }
        // The payment line is printed only when the pay type has a non-blank name; four blank
        // lines follow before the job is sent.
        if (currentPayType.pay_name != null && currentPayType.pay_name.trim().length() > 0) {
            esc.addText("\n" + PrintUtils.printTwoData(str_payment, currentPayType.pay_name.trim())
                    + "\n");
        }
        esc.addPrintAndFeedLines((byte) 4);
        // 发送数据
        MyPrinter.getInstance(orderActivity).print(esc);
    }

    //for local printer
    public void printlocal() {
        // Prints the same receipt on the terminal's built-in printer through PrinterAPI. Any
        // exception from the printer calls stops the job and shows a toast with the message.
        String currency1 = CommonFileds.currentStore.currency1;
        if (currency1 == null || currency1.trim().length() <= 0) {
            currency1 = "";
        } else if ("¥￥".contains(currency1)) {
            currency1 = "￥";
        }
        PrinterAPI printer = orderActivity.myNewPrinter.getLocalPrinter();
        try {
            // Align mode 1 centers the order header and barcode; mode 0 later switches to left
            // alignment for the rest.
            printer.setAlignMode(1);
            //设置字体大小
            printer.setCharSize(0, 0);
            printer.printString(tv1.getText().toString() + "\n\n");
            // Holds the order id from tv1's tag, which is printed as a Code128 barcode and again
            // as a text line below it.
            StringBuffer code = new StringBuffer();
            printer.setBarCodeHeight(80);
            printer.setBarCodeWidth(2);
            code.append(tv1.getTag().toString());
            printer.printCode128(code.toString());
            printer.printString(code.toString() + "\n");
            printer.printFeed();
            printer.setAlignMode(0);
            code.setLength(0);
            code.append(CommonFileds.currentStore.stores_name + "\n");
            if (CommonFileds.currentStore.stores_tel != null
                    && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
                code.append(str_phone).append("：")
                        .append(CommonFileds.currentStore.stores_tel.trim()).append("\n");
            }
            if (CommonFileds.currentStore.geoloc_address != null
                    && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
                code.append(str_addr).append("：")
                        .append(CommonFileds.currentStore.geoloc_address.trim()).append("\n");
            }
            // The store block printed here is tv2's text as set by updatePrint.
            printer.printString(tv2.getText().toString() + "\n\n");
            printer.printString(orderActivity.strDivider + "\n");
            printer.printString(PrintUtils.printThreeData(str_product, str_quantity_specification, str_money) + "\n");// 打印三列数据
            for (LocalCartBean localCartBean : printAdapter.getGoodsBeans()) {
                String price = currency1 + CommonUtils.doubleToString(
                        CommonUtils.getFormatNumber(localCartBean.goods_price + localCartBean.priceChange) * localCartBean.goods_qty);
                printer.printString(PrintUtils.printThreeData(localCartBean.goods_name,
                        localCartBean.goods_qty + " " + localCartBean.sale_unit_name, price) + "\n");
            }
            printer.printString("\n" + orderActivity.strDivider + "\n");
            String total = currency1 + CommonUtils.doubleToString(customerBean.total);
            printer.printString(PrintUtils.printTwoData(str_subtotal, total) + "\n");
            // Character size 1,1 enlarges only the total line; size 0,0 is restored straight after
            // it.
            printer.setCharSize(1, 1);
            printer.printString(PrintUtils.printTwoData(str_total, total, true) + "\n");
            printer.setCharSize(0, 0);
            printer.printString("\n" + orderActivity.strDivider + "\n");
            if (currentPayType != null && currentPayType.pos_type == 1) {
                printer.printString(PrintUtils.printTwoData(str_charge,
                        currency1 + CommonUtils.doubleToString(inputCash)) + "\n");
            } else {
                printer.printString(PrintUtils.printTwoData(str_charge,
                        currency1 + CommonUtils.doubleToString(customerBean.total)) + "\n");
            }
            // As on the ESC/POS path, the change line appears only for cash and is clamped at
            // "0.00".
            if (currentPayType != null && currentPayType.pos_type == 1) {
                if (inputCash >= customerBean.total) {
                    printer.printString(PrintUtils.printTwoData(str_change,
                            currency1 + CommonUtils.doubleToString(inputCash - customerBean.total))
                            + "\n");
                } else {
                    printer.printString(PrintUtils.printTwoData(str_change, currency1 + "0.00") + "\n");
                }
            }
            if (currentPayType.pay_name != null && currentPayType.pay_name.trim().length() > 0) {
                printer.printString("\n"
                        + PrintUtils.printTwoData(str_payment, currentPayType.pay_name.trim()) + "\n");
            }
            // Feeds two lines and then cuts the paper with the given arguments, ending the
            // receipt.
            printer.printAndFeedLine(2);
            printer.cutPaper(66, 0);
        } catch (Exception e) {
            Toast.makeText(orderActivity, "打印失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
