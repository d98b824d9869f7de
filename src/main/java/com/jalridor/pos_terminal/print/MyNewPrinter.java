/*
 * Connects a USB printer on a background thread and reports the result to a listener through a
 * handler. connectUSBPrinter closes any open connection, registers one shared USB attach/detach
 * receiver if none exists, then tries to connect. It posts flag one on success and flag two on
 * failure. On flag two, the listener is called with false on the thread pool if the MyPrinter
 * isCanPrint check passes; otherwise MyPrinter picks a USB device. openCashBox uses the same check
 * and otherwise drives the MoneyBox directly, and unregisterReceiver undoes the receivers and the
 * connection.
 */
package com.jalridor.pos_terminal.print;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;
import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;
import com.telpo.tps550.api.moneybox.MoneyBox;

public class MyNewPrinter {

    private PrinterAPI mPrinter = PrinterAPI.getInstance();

    private Context context;

    private PrintListener listener;

    private Runnable runnable;

    private ChooseUSBDialog usbDialog;

    /**
     * Created without a Looper argument, this Handler binds to the looper of the thread that
     * constructs this object, so the connect thread's results are handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Success path: the listener hears true, and nothing happens if no listener is
                // set.
                case PRINTER_FLAG_ONE:
                    if(listener!=null)
                        listener.toPrint(true);
                    break;
                case PRINTER_FLAG_TWO:
                    // Failure path: the listener call goes through the thread pool only when the
                    // isCanPrint check passes.
                    if(MyPrinter.getInstance(context).isCanPrint(usbDialog)){
                        ThreadPool.getInstantiation().addTask(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null)
                                    listener.toPrint(false);
                            }
                        });
                    }else{
                        MyPrinter.getInstance(context).chooseUSBDevice();
                    }
                    break;
            }
        }
    };


    /**
     * Message codes for the handler: ONE follows a connect result of 0, TWO any other result.
     */
    public static final int PRINTER_FLAG_ONE = 1;
    public static final int PRINTER_FLAG_TWO = 2;

    public MyNewPrinter(Context context, ChooseUSBDialog usbDialog) {
        this.context = context;
        this.usbDialog = usbDialog;
    }

    /**
     * The old connection is closed first so connect starts from a disconnected printer, and each
     * call starts a new thread.
     */
    public void connectUSBPrinter(){
        if(mPrinter.isConnect())
            mPrinter.disconnect();

        runnable = new Runnable() {
            @Override
            public void run() {
                // The receiver field is static, so it is registered once, however many instances
                // or connects there are, until unregisterReceiver drops it.
                synchronized (MyNewPrinter.class) {
                    if(mUsbBroadCastReceiver==null){
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                        mUsbBroadCastReceiver = new UsbBroadCastReceiver();
                        context.registerReceiver(mUsbBroadCastReceiver, filter);
                    }
                }

                USBAPI mPort = new USBAPI(context);
                // Only a return of 0 counts as connected; for example -1 posts flag two.
                if(mPrinter.connect(mPort)==0){
                    handler.sendEmptyMessage(PRINTER_FLAG_ONE);
                }else{
                    handler.sendEmptyMessage(PRINTER_FLAG_TWO);
                }
            }
        };

        new Thread(runnable).start();
    }

    public PrinterAPI getLocalPrinter(){
        return mPrinter;
    }

    public void setPrintListener(PrintListener listener){
        this.listener = listener;
    }

    /**
     * Each step has its own try, so an exception from one, such as unregistering a receiver that
     * was never registered, does not skip the later steps.
     */
    public void unregisterReceiver() {
        try {
            context.unregisterReceiver(MyPrinter.getInstance(context).receiver);
        }catch (Exception ignored){}
        try {
            context.unregisterReceiver(mUsbBroadCastReceiver);
            // Cleared only after a successful unregister, so a later connect registers a fresh
            // receiver.
            mUsbBroadCastReceiver = null;
        }catch (Exception ignored){}
        try {
            mPrinter.disconnect();
        }catch (Exception ignored){}
    }

    private static UsbBroadCastReceiver mUsbBroadCastReceiver;

    /**
     * If the isCanPrint check passes, the box is opened through MyPrinter on the thread pool;
     * otherwise MoneyBox is driven here.
     */
    public void openCashBox() {
        if(MyPrinter.getInstance(context).isCanPrint(usbDialog)){
            ThreadPool.getInstantiation().addTask(new Runnable() {
                @Override
                public void run() {
                    MyPrinter.getInstance(context).openCashBox();
                }
            });
        }else{
            int ret = MoneyBox.open();
            // -3: battery voltage too low to open the cash box
            if (ret == -3) {
                Toast.makeText(context, context.getString(R.string.moneybox_toast_text_low_battery), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // This blocks the calling thread for 500 ms between open and close; an interrupt
                // skips the close.
                Thread.sleep(500);
                MoneyBox.close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface PrintListener{
        /**
         * isLocal is true after this class's own connection succeeded and false when the call came
         * from the failure path.
         */
        void toPrint(boolean isLocal);
    }
}
