/*
 * Backs the USB device list with one text row per UsbDevice. Each row shows the device name and,
 * on a second line, its vendor and product ids in decimal.
 */
package com.jalridor.pos_terminal.print;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;

import java.util.List;

/**
 * One row per USB device: its name with vendor and product ids.
 */
public class USBAdapter extends BaseAdapter {

    private Context context;
    private List<UsbDevice> usbs;

    public USBAdapter(Context context, List<UsbDevice> usbs) {
        this.context = context;
        // The list is held, not copied; changes to it show once the adapter is notified.
        this.usbs = usbs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_usb_device, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // The TextView itself is stored as the view tag, so a recycled row skips findViewById.
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }

        UsbDevice device = usbs.get(position);
        tv_name.setText(device.getDeviceName() + "\nVID:" + device.getVendorId()
                + "  PID:" + device.getProductId());

        return convertView;
    }

    @Override
    public int getCount() {
        return usbs.size();
    }

    @Override
    public Object getItem(int position) {
        return usbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so an id follows the row's place and not the device.
        return position;
    }
}
