package com.jalridor.pos_terminal.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.gprinter.command.EscCommand;
import com.jalridor.pos_terminal.common.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * USB ESC/POS printer (and the cash box behind it) chosen in ChooseUSBDialog; the bytes go out by
 * bulk transfer on the device's bulk OUT endpoint.
 */
public class MyPrinter {

    /**
     * Private action; the request intent is pinned to this package with setPackage.
     */
    private static final String ACTION_USB_PERMISSION = "com.jalridor.pos_terminal.USB_PERMISSION";

    private static MyPrinter instance;

    private Context context;
    private UsbManager usbManager;
    private ChooseUSBDialog dialog;

    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;
    private UsbDeviceConnection connection;

    /**
     * Answer to the permission request of setUSBPrinter: the chosen device is opened once granted.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A denial leaves the device set and the connection null, so isCanPrint stays false.
            // Answers about any device but the current one are ignored.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && usbDevice != null && usbDevice.equals(device)) {
                openDevice();
            }
        }
    };

    /**
     * The application context is kept, so the receiver lives as long as the process.
     */
    private MyPrinter(Context context) {
        this.context = context.getApplicationContext();
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        this.context.registerReceiver(receiver, new IntentFilter(ACTION_USB_PERMISSION));
    }

    public static synchronized MyPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new MyPrinter(context);
        }
        return instance;
    }

    /**
     * Keeps the dialog for chooseUSBDevice, which the callers run next when no printer is open.
     */
    public synchronized boolean isCanPrint(ChooseUSBDialog dialog) {
        this.dialog = dialog;
        // A non-null connection is the only sign that a printer is ready.
        return connection != null;
    }

    /**
     * Lists in the kept dialog the attached devices that are known receipt printers.
     */
    public void chooseUSBDevice() {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (PrintUtils.checkUsbDevicePidVid(usbDevice)) {
                devices.add(usbDevice);
            }
        }
        // isCanPrint must have been called first, or dialog is null here.
        dialog.updateData(devices);
        dialog.showDialog();
    }

    /**
     * Drops the printer in use, then opens the new one, asking the user's permission first when
     * the app has none for it.
     */
    public synchronized void setUSBPrinter(UsbDevice usbDevice) {
        // Closing first keeps at most one open connection and one claimed interface.
        closeDevice();
        device = usbDevice;
        if (usbManager.hasPermission(usbDevice)) {
            openDevice();
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(usbDevice,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    /**
     * Called when a device is unplugged: the printer is closed if it is that device.
     */
    synchronized void removeUSBPrinter(UsbDevice usbDevice) {
        // usbDevice must be non-null. Other devices being unplugged leave the printer open.
        if (usbDevice.equals(device)) {
            closeDevice();
            device = null;
        }
    }

    public void print(EscCommand command) {
        // EscCommand builds a Vector of boxed bytes; bulkTransfer needs a plain array.
        Vector<Byte> data = command.getCommand();
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        send(bytes);
    }

    /**
     * ESC p 0: a pulse on drawer pin 2, 60 x 2 ms on and 255 x 2 ms off.
     */
    public void openCashBox() {
        send(new byte[]{0x1B, 0x70, 0x00, 0x3C, (byte) 0xFF});
    }

    private synchronized void send(byte[] bytes) {
        if (connection != null) {
            // With no open printer the bytes are dropped without notice. Each transfer waits at
            // most 3000 ms.
            connection.bulkTransfer(endpoint, bytes, bytes.length, 3000);
        }
    }

    /**
     * Claims the first interface that has a bulk OUT endpoint; the connection stays null when
     * there is none or the device can't be opened.
     */
    private synchronized void openDevice() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface anInterface = device.getInterface(i);
            for (int j = 0; j < anInterface.getEndpointCount(); j++) {
                UsbEndpoint anEndpoint = anInterface.getEndpoint(j);
                if (anEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && anEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection usbConnection = usbManager.openDevice(device);
                    // Passing true to claimInterface detaches any kernel driver bound to that
                    // interface.
                    if (usbConnection != null && usbConnection.claimInterface(anInterface, true)) {
                        usbInterface = anInterface;
                        endpoint = anEndpoint;
                        connection = usbConnection;
                    }
                    // Only the first bulk OUT endpoint found is tried. If opening or claiming
                    // fails, later interfaces are not tried.
                    return;
                }
            }
        }
    }

    /**
     * Not synchronized itself; every caller already holds this object's lock.
     */
    private void closeDevice() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
