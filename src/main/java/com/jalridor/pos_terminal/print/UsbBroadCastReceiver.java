package com.jalridor.pos_terminal.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jalridor.pos_terminal.common.PrintUtils;

/**
 * Printer plugged in: a known receipt printer becomes MyPrinter's printer. Unplugged: MyPrinter
 * closes it if it was in use.
 */
public class UsbBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            // Any known printer plugged in replaces the printer in use, without asking the user to
            // choose.
            if (PrintUtils.checkUsbDevicePidVid(device)) {
                MyPrinter.getInstance(context).setUSBPrinter(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            // Passed on for every detached device; MyPrinter acts only when it is the current
            // printer.
            MyPrinter.getInstance(context).removeUSBPrinter(device);
        }
    }
}
