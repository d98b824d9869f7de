package com.jalridor.pos_terminal.print;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.ListView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.AppStatusManager;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.manage.OrderDetailsActivity;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.szsicod.print.escpos.PrinterAPI;
import com.telpo.tps550.api.moneybox.MoneyBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reprint from order details on the built-in or a chosen USB printer, the cash box, the barcode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PrinterTest {

    private static final Charset GB = Charset.forName("GB2312");
    private static final String DIVIDER = "\n--------------------------------\n";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppStatusManager.getInstance().setAppStatus(2);
        CommonFileds.currentStore = new StoreBean();
        CommonFileds.currentStore.stores_name = "测试店";
        CommonFileds.currentStore.stores_tel = "021-1234";
        CommonFileds.currentStore.currency1 = "¥";
        ReflectionHelpers.setStaticField(MyPrinter.class, "instance", null);
    }

    @After
    public void tearDown() {
        System.clearProperty(PrinterAPI.PROPERTY_FILE);
        MoneyBox.setLowBattery(false);
    }

    @Test
    public void reprintGoesToBuiltInPrinter() throws Exception {
        File file = File.createTempFile("receipt", ".txt");
        file.deleteOnExit();
        System.setProperty(PrinterAPI.PROPERTY_FILE, file.getPath());
        reprint();
        TestSupport.waitFor(() -> read(file).contains("[cut"));
        String receipt = read(file);
        assertTrue(receipt, receipt.matches("(?s)\\[align 1]\n\\[size 0 0]\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n订单号：SN0001\n.*"));
        assertInOrder(receipt, "重新打印", "[code128 1234]", "[align 0]", "测试店\n电话：021-1234\n收银员：小王\n",
                DIVIDER, "奶茶", "2 杯", "￥12.50", DIVIDER, "小计", "￥12.50", "[size 1 1]", "总计",
                "[size 0 0]", DIVIDER, "实收", "￥20.00", "找零", "￥7.50", "支付方式", "现金", "[cut 66 0]");
    }

    @Test
    public void choosesUsbPrinterThenPrintsAndOpensCashBoxByBulkTransfer() throws Exception {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice printer = usbDevice("/dev/bus/usb/001/002", 1137, 85);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 1, 1), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, false);
        OrderDetailsActivity activity = reprint();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseUSBDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The system answers the permission request: granted.
        usbManager.grantPermission(printer);
        app.sendBroadcast(new Intent("com.jalridor.pos_terminal.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
        UsbDeviceConnection connection = ReflectionHelpers.getField(MyPrinter.getInstance(app), "connection");
        InputStream sent = shadowOf(connection).getOutgoingDataStream();

        activity.findViewById(R.id.iv_print).performClick();
        String bytes = new String(read(sent, "\u001bd\u0004".getBytes(GB)), GB);
        assertTrue(bytes.startsWith("\u001b@\u001bd\u0002\u001ba\u0001\u001b!\u0000"));
        assertInOrder(bytes, "订单号：SN0001", "重新打印", "\u001dH\u0002\u001dhP\u001dw\u0002\u001dkI\u0006{B1234",
                "\u001ba\u0000测试店", "收银员：小王", DIVIDER, "奶茶", "￥12.50", "小计", "\u001b!0总计",
                "\u001b!\u0000", "实收", "￥20.00", "找零", "￥7.50", "支付方式", "现金");

        new MyNewPrinter(activity, new ChooseUSBDialog(activity)).openCashBox();
        byte[] pulse = {0x1B, 0x70, 0x00, 0x3C, (byte) 0xFF};
        assertArrayEquals(pulse, read(sent, pulse));
    }

    @Test
    public void cashBoxOpensThroughMoneyBoxWithoutUsbPrinter() throws Exception {
        MyNewPrinter printer = new MyNewPrinter(app, new ChooseUSBDialog(app));
        Thread sale = new Thread(printer::openCashBox);
        boolean opened = false;
        sale.start();
        while (sale.isAlive()) {
            opened |= MoneyBox.isOpen();
        }
        assertTrue(opened);
        assertFalse(MoneyBox.isOpen());

        MoneyBox.setLowBattery(true);
        printer.openCashBox();
        assertEquals(app.getString(R.string.moneybox_toast_text_low_battery), ShadowToast.getTextOfLatestToast());
        assertFalse(MoneyBox.isOpen());
    }

    @Test
    public void barcodeOfTheOrderIdForThePreview() throws Exception {
        Bitmap bars = BarcodeCreater.creatBarcode(app, "1234", 300, 80, false, 1);
        assertEquals(Color.WHITE, bars.getPixel(0, 40));
        int black = 0;
        for (int x = 0; x < 300; x++) {
            black += bars.getPixel(x, 40) == Color.BLACK ? 1 : 0;
        }
        assertTrue(black > 30 && black < 270);
        // With the id under the bars, as the preview asks (the text itself needs native graphics).
        assertEquals(300, BarcodeCreater.creatBarcode(app, "1234", 300, 80, true, 1).getWidth());
    }

    /** Opens an order's details as OrderListFragment does and taps print. */
    private OrderDetailsActivity reprint() throws Exception {
        OrderHistoryResponse.OrderBean order = new OrderHistoryResponse.OrderBean();
        order.storeorder_sn = "SN0001";
        order.user_order_id = 1234;
        order.cashier_username = "小王";
        order.msg1 = order.msg2 = "";
        order.order_status = 3;
        order.total_price = 12.5;
        order.pay_pos_type = 1;
        order.pos_charge = 20;
        order.pos_give_change = 7.5;
        order.pay_name = "现金";
        OrderHistoryResponse.OrderGoodsBean item = new OrderHistoryResponse.OrderGoodsBean();
        item.goods_name = "奶茶";
        item.goods_price = 6.25;
        item.goods_qty = 2;
        item.unitname = "杯";
        order.items = new ArrayList<>();
        order.items.add(item);
        Intent intent = new Intent(app, OrderDetailsActivity.class).putExtra("bean", order)
                .putExtra("orderMsg", (String) null);
        OrderDetailsActivity activity = TestSupport.launch(intent);
        activity.findViewById(R.id.iv_print).performClick();
        return activity;
    }

    private static UsbDevice usbDevice(String name, int vid, int pid) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, 7, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The bytes sent to the printer until they end with tail, running the main looper meanwhile. */
    private static byte[] read(InputStream in, byte[] tail) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String end = new String(tail, "ISO-8859-1");
        for (int i = 0; i < 250 && !out.toString("ISO-8859-1").endsWith(end); i++) {
            byte[] b = new byte[in.available()];
            out.write(b, 0, in.read(b));
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return out.toByteArray();
    }

    private static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = text.indexOf(part, at);
            assertTrue(part + " not in order in:\n" + text, at >= 0);
        }
    }
}
