/*
 * Shows one past order and reprints it as a receipt. onCreate copies the receipt labels from
 * CommonFileds.currentStore, then fills the views from the OrderBean passed as the "bean" extra
 * and an optional HTML "orderMsg" extra. The print icon only asks MyNewPrinter to connect. The
 * listener registered in onCreate then receives toPrint and calls printlocal when isLocal is true,
 * print otherwise. Both build nearly the same receipt from orderBean and the store fields: print()
 * as one EscCommand sent through MyPrinter, printlocal() as direct PrinterAPI calls. Close and the
 * back key both leave through back().
 */
package com.jalridor.pos_terminal.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.command.EscCommand;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.PrintUtils;
import com.jalridor.pos_terminal.manage.adapter.OrderDetailsAdapter;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.print.ChooseUSBDialog;
import com.jalridor.pos_terminal.print.MyNewPrinter;
import com.jalridor.pos_terminal.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Label strings are copied once in onCreate and read by both print methods, so a change to
     * currentStore after onCreate does not reach the receipt.
     */
    private String str_msg3;
    private String strDivider;
    private String str_order_number,str_cashier,str_phone,str_addr,str_payment,str_change,strReprint;
    private String productLabel,quantityLabel,moneyLabel,subtotalLabel,totalLabel,chargeLabel;

    private TextView tv_title_msg,tv_PosMsg,tv_order_msg1,tv_order_msg2,tv_status,tv_order_msg3;
    private ImageView iv_close,iv_print;
    private LinearLayout ll_PosMsg,ll_data;
    private ListView listView;

    private OrderHistoryResponse.OrderBean orderBean;
    private OrderDetailsAdapter adapter;

    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it.
     */
    private MyNewPrinter myNewPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        //判断是否需要恢复数据
        if(CommonUtils.isNeedRestart(this)){
            // When a restart is needed nothing below runs: no printer, labels, views or click
            // listeners are set up for this instance.
            return;
        }

        myNewPrinter=new MyNewPrinter(this,new ChooseUSBDialog(this));
        // The print choice arrives only through this callback, once connectUSBPrinter has done its
        // work.
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean isLocal) {
                if(isLocal){
                    printlocal();
                }else{
                    print();
                }
            }
        });

        str_msg3 = getString(R.string.str_msg3);
        // The extra newline, together with the one each print call adds, leaves a blank line after
        // every divider: the text becomes divider, "\n", "\n".
        strDivider = PrintUtils.getDividerStr()+"\n";

        // currentStore must already be filled, since every receipt label comes from the store's
        // settings.
        str_order_number = CommonFileds.currentStore.str_order_number;
        str_cashier = CommonFileds.currentStore.str_cashier;
        str_phone = CommonFileds.currentStore.str_phone;
        str_addr = CommonFileds.currentStore.str_addr;
        str_payment = CommonFileds.currentStore.str_payment;
        productLabel = CommonFileds.currentStore.str_product;
        quantityLabel = CommonFileds.currentStore.str_quantity_specification;
        moneyLabel = CommonFileds.currentStore.str_money;
        subtotalLabel = CommonFileds.currentStore.str_subtotal;
        totalLabel = CommonFileds.currentStore.str_total;
        chargeLabel = CommonFileds.currentStore.str_charge;
        str_change = CommonFileds.currentStore.str_change;
        strReprint = CommonFileds.currentStore.strReprint;

        // Must come before the intent is read, because both branches below change the visibility
        // and text of views that initView looks up.
        initView();

        Intent intent = getIntent();
        // The order arrives as a serialized OrderHistoryResponse.OrderBean under the key "bean".
        orderBean = (OrderHistoryResponse.OrderBean) intent.getSerializableExtra("bean");
        String orderMsg = intent.getStringExtra("orderMsg");
        // With no order, a toast shows str_msg3 and both the message block and the data block are
        // hidden.
        if(orderBean==null){
            Toast.makeText(this,str_msg3,Toast.LENGTH_SHORT).show();
            ll_PosMsg.setVisibility(View.GONE);
            ll_data.setVisibility(View.GONE);
        }else{
            ll_data.setVisibility(View.VISIBLE);
            // The HTML message block is shown only for a non-blank orderMsg, and the title
            // switches between str_msg1 and str_msg2 to match.
            if(orderMsg!=null&&orderMsg.trim().length()>0){
                tv_PosMsg.setText(Html.fromHtml(orderMsg.trim()));
                ll_PosMsg.setVisibility(View.VISIBLE);
                tv_title_msg.setText(R.string.str_msg1);
            }else{
                ll_PosMsg.setVisibility(View.GONE);
                tv_title_msg.setText(R.string.str_msg2);
            }

            // Joining with "" turns the Spanned from Html.fromHtml into a plain String, so tags
            // are stripped but any styling is lost.
            tv_order_msg1.setText(""+Html.fromHtml(orderBean.msg1));
            tv_order_msg2.setText(""+Html.fromHtml(orderBean.msg2));
            // Status codes map as follows: 3 is paid, 5 is fully refunded, 6 is partly refunded,
            // and any other value shows as an anomaly. msg3 is shown only for 5 and 6.
            if(orderBean.order_status==3){
                tv_status.setText(R.string.str_paid);
                tv_order_msg3.setVisibility(View.GONE);
            }else if(orderBean.order_status==5){
                tv_status.setText(R.string.str_refunds_all);
                tv_order_msg3.setVisibility(View.VISIBLE);
                tv_order_msg3.setText(""+Html.fromHtml(orderBean.msg3));
            }else if(orderBean.order_status==6){
                tv_status.setText(R.string.str_refunds_part);
                tv_order_msg3.setVisibility(View.VISIBLE);
                tv_order_msg3.setText(""+Html.fromHtml(orderBean.msg3));
            }else{
                tv_status.setText(R.string.str_status_anomaly);
                tv_order_msg3.setVisibility(View.GONE);
            }

            // A null items list hides the list view, and both print methods print no item lines.
            if(orderBean.items!=null){
                listView.setVisibility(View.VISIBLE);
                // The adapter also gets order_status, alongside the item list.
                adapter=new OrderDetailsAdapter(this,orderBean.order_status,orderBean.items);
                listView.setAdapter(adapter);
            }else{
                listView.setVisibility(View.GONE);
            }
        }

    }

    private void initView() {
        tv_title_msg = (TextView) this.findViewById(R.id.tv_title_msg);
        iv_close = (ImageView) this.findViewById(R.id.iv_close);
        iv_print = (ImageView) this.findViewById(R.id.iv_print);
        ll_PosMsg = (LinearLayout) this.findViewById(R.id.ll_PosMsg);
        ll_data = (LinearLayout) this.findViewById(R.id.ll_data);
        tv_PosMsg = (TextView) this.findViewById(R.id.tv_PosMsg);
        tv_order_msg1 = (TextView) this.findViewById(R.id.tv_order_msg1);
        tv_order_msg2 = (TextView) this.findViewById(R.id.tv_order_msg2);
        tv_status = (TextView) this.findViewById(R.id.tv_status);
        tv_order_msg3 = (TextView) this.findViewById(R.id.tv_order_msg3);
        listView = (ListView) this.findViewById(R.id.listView);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        iv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing does not start here: connectUSBPrinter leads to the toPrint callback
                // set in onCreate.
                myNewPrinter.connectUSBPrinter();
            }
        });

    }

    /**
     * Both close and back return to ManageActivity; it is singleTask, so the running one comes
     * back with its screens as they were.
     */
    private void back() {
        // Started as a new intent rather than just finishing, so the manage screen is the
        // destination even if it is not the activity below this one.
        startActivity(new Intent(this,ManageActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        // After back(), the key event still goes to super, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    private void print() {
        // A null or blank currency becomes "", so amounts print bare. A value found inside "¥￥"
        // becomes the full-width "￥"; for example "¥" prints as "￥".
        String currency1 = CommonFileds.currentStore.currency1;
        if(currency1!=null&&currency1.trim().length()>0){
            if("¥￥".contains(currency1)){
                currency1 = "￥";
            }
        }else{
            currency1 = "";
        }
        EscCommand command = new EscCommand();
        // The receipt starts by initializing the printer, feeding two lines and centering, with
        // font A and every other print-mode flag off.
        command.addInitializePrinter();
        command.addPrintAndFeedLines((byte) 2);
        command.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        command.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        // The timestamp is the current local time when reprinting, not the order time, in the
        // pattern yyyy-MM-dd HH:mm:ss.
        String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        command.addText(nowDate + "\n" + str_order_number + "：" + orderBean.storeorder_sn+"\n");
        //reprint
        command.addPrintAndLineFeed();
        command.addText(strReprint+"\n\n");

        // The barcode is a CODE128 of user_order_id in code set B, 80 high and 2 wide, with its
        // readable text printed below it.
        command.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        command.addSetBarcodeHeight((byte) 80);
        command.addSetBarcodeWidth((byte) 2);
        command.addCODE128(command.genCodeB(orderBean.user_order_id + ""));
        command.addPrintAndLineFeed();

        // The store block is left-justified. The phone and address lines appear only when their
        // trimmed values are non-blank.
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        StringBuffer sb = new StringBuffer();
        sb.append(CommonFileds.currentStore.stores_name+"\n");
        if(CommonFileds.currentStore.stores_tel!=null&&CommonFileds.currentStore.stores_tel.trim().length()>0){
            sb.append(str_phone).append("：").append(CommonFileds.currentStore.stores_tel.trim()).append("\n");
        }
        if(CommonFileds.currentStore.geoloc_address!=null&&CommonFileds.currentStore.geoloc_address.trim().length()>0){
            sb.append(str_addr).append("：").append(CommonFileds.currentStore.geoloc_address.trim()).append("\n");
        }
        sb.append(str_cashier).append("：").append(orderBean.cashier_username).append("\n\n");
        command.addText(sb.toString());
        sb.setLength(0);
        command.addText(strDivider+ "\n");
        command.addText(PrintUtils.printThreeData(productLabel,quantityLabel,moneyLabel) + "\n");
        // Each line price is the unit price from getFormatNumber times goods_qty. For example,
        // unit 2.5 × qty 3 gives 7.5, shown as currency plus doubleToString(7.5), with "3 " plus
        // the unit name in the middle column.
        for (OrderHistoryResponse.OrderGoodsBean item : orderBean.items != null ? orderBean.items : new ArrayList<OrderHistoryResponse.OrderGoodsBean>()) {
            double unit_price = CommonUtils.getFormatNumber(item.goods_price);
            double price = unit_price * item.goods_qty;
            String priceStr = currency1+ CommonUtils.doubleToString(price);
            command.addText(PrintUtils.printThreeData(item.goods_name, item.goods_qty + " " + item.unitname, priceStr) + "\n");
        }
        command.addText("\n"+strDivider+ "\n");

        // Subtotal and total both show total_price. The total line alone is printed with two
        // print-mode flags switched on, and all flags are reset to off afterwards.
        String str_Total = currency1 + CommonUtils.doubleToString(orderBean.total_price);
        command.addText(PrintUtils.printTwoData(subtotalLabel, str_Total) + "\n");
        command.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        command.addText(PrintUtils.printTwoData(totalLabel, str_Total,true) + "\n");
        command.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        command.addText("\n"+strDivider+ "\n");

        // When pay_pos_type is 1, the amount handed over is pos_charge and the change is
        // pos_give_change; for example 20 against a total of 18 prints a change of 2. Any other
        // type prints total_price as the charge and has no change line.
        if(orderBean.pay_pos_type==1){
            String str_charge = currency1 + CommonUtils.doubleToString(orderBean.pos_charge);
            command.addText(PrintUtils.printTwoData(chargeLabel, str_charge) + "\n");
            String str_change2 = currency1 + CommonUtils.doubleToString(orderBean.pos_give_change);
            command.addText(PrintUtils.printTwoData(str_change, str_change2) + "\n");
        }else{
            String str_charge = currency1 + CommonUtils.doubleToString(orderBean.total_price);
            command.addText(PrintUtils.printTwoData(chargeLabel, str_charge) + "\n");
        }

        // The payment line is printed only for a non-blank pay_name.
        if(orderBean.pay_name!=null && orderBean.pay_name.trim().length()>0){
            command.addText("\n"+PrintUtils.printTwoData(str_payment, orderBean.pay_name.trim()) + "\n");
        }

        command.addPrintAndFeedLines((byte) 4);
        // The whole command buffer is sent at once through the MyPrinter instance, after a
        // four-line feed.
        MyPrinter.getInstance(this).print(command);
    }

    /**
     * Same receipt as print(), sent through the local PrinterAPI; a failed print shows its message
     * in a toast.
     */
    private void printlocal() {
        String currency1 = CommonFileds.currentStore.currency1;
        if(currency1!=null&&currency1.trim().length()>0){
            if("¥￥".contains(currency1)){
                currency1 = "￥";
            }
        }else{
            currency1 = "";
        }

        // The printer comes from myNewPrinter, so this runs only through the toPrint callback.
        PrinterAPI printer = myNewPrinter.getLocalPrinter();
        try {
            // Alignment mode 1 covers the timestamp, reprint mark and barcode; mode 0 is set
            // before the store block.
            printer.setAlignMode(1);

            //char
            byte zoomX = 0;
            byte zoomY = 0;
            // Character size 0,0 is used throughout except for the total line, which switches to
            // 1,1 and back.
            printer.setCharSize(zoomX, zoomY);
            String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            printer.printString(nowDate + "\n" + str_order_number + "：" + orderBean.storeorder_sn+"\n");
            printer.printString("\n" + strReprint + "\n\n");
            StringBuffer sb = new StringBuffer();

            printer.setBarCodeHeight(80);
            printer.setBarCodeWidth(2);
            sb.append(orderBean.user_order_id);
            printer.printCode128(sb.toString());
            // Unlike print(), the order id is also printed as a separate text line under the
            // barcode.
            printer.printString(sb.toString()+"\n");
            printer.printFeed();

            printer.setAlignMode(0);

            sb.setLength(0);
            sb.append(CommonFileds.currentStore.stores_name + "\n");
            if (CommonFileds.currentStore.stores_tel != null && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
                sb.append(str_phone).append("：").append(CommonFileds.currentStore.stores_tel.trim()).append("\n");
            }
            if (CommonFileds.currentStore.geoloc_address != null && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
                sb.append(str_addr).append("：").append(CommonFileds.currentStore.geoloc_address.trim()).append("\n");
            }
            sb.append(str_cashier).append("：").append(orderBean.cashier_username).append("\n\n");
            printer.printString(sb.toString());

            sb.setLength(0);
            printer.printString(strDivider + "\n");
            printer.printString(PrintUtils.printThreeData(productLabel, quantityLabel, moneyLabel) + "\n");
            for (OrderHistoryResponse.OrderGoodsBean item : orderBean.items != null ? orderBean.items : new ArrayList<OrderHistoryResponse.OrderGoodsBean>()) {
                double unit_price = CommonUtils.getFormatNumber(item.goods_price);
                double price = unit_price * item.goods_qty;
                String priceStr = currency1 + CommonUtils.doubleToString(price);
                printer.printString(PrintUtils.printThreeData(item.goods_name, item.goods_qty + " " + item.unitname, priceStr) + "\n");
            }
            printer.printString("\n" + strDivider + "\n");

            String str_Total = currency1 + CommonUtils.doubleToString(orderBean.total_price);
            printer.printString(PrintUtils.printTwoData(subtotalLabel, str_Total) + "\n");

            printer.setCharSize(1, 1);
            printer.printString(PrintUtils.printTwoData(totalLabel, str_Total, true) + "\n");
            printer.setCharSize(0, 0);
            printer.printString("\n" + strDivider + "\n");

            if (orderBean.pay_pos_type == 1) {
                String str_charge = currency1 + CommonUtils.doubleToString(orderBean.pos_charge);
                printer.printString(PrintUtils.printTwoData(chargeLabel, str_charge) + "\n");
                String str_change2 = currency1 + CommonUtils.doubleToString(orderBean.pos_give_change);
                printer.printString(PrintUtils.printTwoData(str_change, str_change2) + "\n");
            } else {
                String str_charge = currency1 + CommonUtils.doubleToString(orderBean.total_price);
                printer.printString(PrintUtils.printTwoData(chargeLabel, str_charge) + "\n");
            }

            if (orderBean.pay_name != null && orderBean.pay_name.trim().length() > 0) {
                printer.printString("\n" + PrintUtils.printTwoData(str_payment, orderBean.pay_name.trim()) + "\n");
            }

            printer.printAndFeedLine(2);
            //切纸
            printer.cutPaper(0x42,0);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even when onCreate returned early.
        super.onDestroy();
        // Unregisters the receiver that myNewPrinter set up; there is none if onCreate returned
        // early.
        if (myNewPrinter != null) {
            myNewPrinter.unregisterReceiver();
        }
    }
}
