/*
 * A dialog that lists USB devices so the user can pick one as the printer. updateData refills the
 * usbs list, and the adapter built in onCreate reads that same list. Tapping a row passes the
 * chosen device to MyPrinter and closes the dialog. showDialog centres the window and sets its
 * width to a quarter of the screen.
 */
package com.jalridor.pos_terminal.print;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.CommonFileds;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc    : 打印机USB配置弹窗
 */

public class ChooseUSBDialog extends Dialog {

    private Context context;
    private ListView listView;
    private List<UsbDevice> usbs;
    private USBAdapter usbAdapter;

    public ChooseUSBDialog(Context context) {
        super(context);
        this.context = context;
        usbs = new ArrayList<>();
    }

    /**
     * 更新打印机数据
     */
    public void updateData(List<UsbDevice> newUsbs) {
        // Copies in place rather than replacing the reference, because the adapter holds this list
        // object.
        usbs.clear();
        usbs.addAll(newUsbs);
        // The adapter is created only in onCreate, so it is null if data arrives before the dialog
        // is first created.
        if (usbAdapter != null) {
            usbAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_usb);
        listView = findViewById(R.id.listView);
        usbAdapter = new USBAdapter(context, usbs);
        listView.setAdapter(usbAdapter);

        try {
            //去除系统Dialog自带的分割线
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyPrinter.getInstance(context).setUSBPrinter(usbs.get(position));
                dismiss();
            }
        });
    }

    public void showDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        this.show();

        // The width is changed after show(), then written back so that it takes effect.
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = CommonFileds.screenWidth / 4;

        window.setAttributes(p);//设置生效

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }
}
