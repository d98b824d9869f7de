/*
 * Robolectric tests that drive the till's pay page end to end against a local ShopServer, which is
 * started before each test and stopped after it. Each test opens a till with TillTest.openTill,
 * taps goods into the cart and switches to the pay page. It then presses calculator keys and
 * confirms, and checks the screen, the order the server received, the receipt preview, the POS
 * cash total and the orders still held in the local database. The helpers find the current
 * customer's page through its CustomerBean and press keys by their position in KEYS. They also
 * follow each click with settle() so that delayed UI work has run before any assertion.
 */
package com.jalridor.pos_terminal.order;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.log.LoginActivity;
import com.jalridor.pos_terminal.log.bean.LogoutRequest;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ClosePosRequest;
import com.jalridor.pos_terminal.order.bean.CustomerBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;
import com.jalridor.pos_terminal.order.fragment.PayFragment;
import com.jalridor.pos_terminal.print.ChooseUSBDialog;
import com.szsicod.print.escpos.PrinterAPI;
import com.telpo.tps550.api.moneybox.MoneyBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.order.TillTest.openTill;
import static com.jalridor.pos_terminal.order.TillTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying at the till (PayFragment), its receipt and the customer display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TillPayTest {
    /** The pay calculator's keys in their on-screen order. */
    private static final List<String> KEYS = Arrays.asList("1", "2", "3", "+10", "4", "5", "6", "+20", "7", "8", "9", "+50", "C", "0", "•", "Del");
    /**
     * Each test reads server.orders() to see exactly what the till sent when it paid.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The low-battery flag is static, so it is cleared here to keep one test's setting from
        // reaching the next.
        MoneyBox.setLowBattery(false);
    }

    @Test
    public void cashPaymentShowsReceiptAndDoneStartsNextOrder() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "宫保鸡丁");
        add(till, "可乐");
        // Kept so the end of the test can show that "done" made a new customer, whose createTime
        // is later.
        long createTime = choose(till).customerBean.createTime;
        // Before payment, the cart is already held locally as one LocalOrderBean row.
        assertEquals(1, localOrders(till).size());
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        // tv_left leaves the pay page without paying, and the cart page is shown again.
        click(pay, R.id.tv_left);
        assertTrue(choose(till).isVisible() && !pay.isVisible());
        click(choose(till), R.id.ll_pay);

        ListView types = pay.getView().findViewById(R.id.listView);
        // The POS offers three pay types, and cash is selected first, which shows the calculator.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("现金", pay.currentPayType.pay_name);
        assertEquals(View.VISIBLE, pay.getView().findViewById(R.id.rv_counter).getVisibility());
        // 43.00 is 38 for 宫保鸡丁 plus 5 for 可乐.
        assertEquals("￥43.00", text(pay, R.id.tv_should_pay));
        // The formatting helpers round half up, to two places for money (1.005 to 1.01) and three
        // for weight (1.2345 to 1.235).
        assertEquals(1.01, CommonUtils.getFormatNumber(1.005), 0);
        assertEquals(1.235, CommonUtils.getWeightFormat2(1.2345), 0);
        press(pay, "4", "3");
        // The cash received echoes the keys as typed, with no forced decimals, while change is
        // always shown to two places.
        assertEquals("￥43", text(pay, R.id.tv_charge_cash));
        assertEquals("￥0.00", text(pay, R.id.tv_change));
        MoneyBox.setLowBattery(true); // the drawer then says so: it was asked to open
        click(pay, R.id.tv_right);
        // The order is sent asynchronously, so the test polls until the page reports success.
        TestSupport.waitFor(pay::isPaySuccess);
        // The toast can only appear if the drawer was asked to open, which happens on a cash
        // payment.
        assertTrue(ShadowToast.showedToast(till.getString(R.string.moneybox_toast_text_low_battery)));

        ShopServer.Order order = server.orders().get(0);
        assertEquals(43, order.bean.get("total_price").getAsDouble(), 0);
        assertEquals("现金", order.bean.get("pay_name").getAsString());
        // The receipt header ends with the server's order number, and the view's tag carries
        // storeorder_id.
        assertTrue(text(pay, R.id.tv1).endsWith(order.sn()));
        assertEquals(order.bean.get("storeorder_id").getAsString(), pay.getView().findViewById(R.id.tv1).getTag());
        // The receipt preview draws a barcode image, and it lists both goods lines.
        assertNotNull(((ImageView) pay.getView().findViewById(R.id.view_print).findViewById(R.id.iv)).getDrawable());
        assertEquals("￥43.00", text(pay, R.id.tv_print_total));
        assertEquals(2, ((ListView) pay.getView().findViewById(R.id.lv_print)).getAdapter().getCount());
        // The POS cash total grows by the amount paid in cash, from 0 to 43.
        assertEquals(43, CommonFileds.currentPos.cash_sum, 0);
        // A paid order is removed from the held orders.
        assertEquals(0, localOrders(till).size());

        // After success, tv_right acts as "done" and gives the same customer a fresh, empty cart.
        click(pay, R.id.tv_right);
        ChooseFragment next = choose(till);
        assertTrue(next.isVisible());
        assertEquals(0, next.choosedBeans.size());
        assertTrue(next.customerBean.createTime > createTime);
    }

    @Test
    public void cashBelowTotalIsRefusedChangeBeyondTheDrawerIsWarnedAndKeysEdit() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "宫保鸡丁");
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        // +10 and +20 add up to 30, and then "•" and "5" are appended as text, giving 30.5.
        press(pay, "+10", "+20", "•", "5");
        assertEquals("￥30.5", text(pay, R.id.tv_charge_cash));
        // +50 makes 80.5, and Del removes the last character, leaving "80.".
        press(pay, "+50", "Del");
        assertEquals("￥80.", text(pay, R.id.tv_charge_cash));
        press(pay, "C", "3", "0");
        // 30 is below the 38 total, and change shows 0.00 rather than a negative amount.
        assertEquals("￥0.00", text(pay, R.id.tv_change));
        click(pay, R.id.tv_right);
        // Confirming too little cash opens the str_tips7 dialog, keeps the input and sends
        // nothing.
        assertEquals(till.getString(R.string.str_tips7), dialogText());
        assertEquals("￥30", text(pay, R.id.tv_charge_cash));
        assertTrue(server.orders().isEmpty());

        // The drawer of a new shift holds no cash: any change is warned of, and confirming clears the input.
        press(pay, "C", "+50");
        // 50 minus 38 gives 12.00 change, and the warning dialog opens on the key press itself,
        // with 0.0 as the drawer's cash.
        assertEquals("￥12.00", text(pay, R.id.tv_change));
        assertEquals(till.getString(R.string.str_tips8, "0.0"), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("￥", text(pay, R.id.tv_charge_cash));
        // Paying exactly 38 puts 38 into the drawer, and the following tap on tv_right closes the
        // order.
        press(pay, "3", "8");
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        click(pay, R.id.tv_right);

        // With 38 in the drawer, 12 change goes through and is sent with the cash taken.
        add(till, "宫保鸡丁");
        click(choose(till), R.id.ll_pay);
        // The dialog count is taken so the test can show that +50 now opens no warning.
        int dialogs = ShadowDialog.getShownDialogs().size();
        press(pay, "+50");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("￥12.00", text(pay, R.id.tv_change));
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        assertEquals("找零: ￥12.00", text(pay, R.id.tv_msg));
        assertEquals("￥12.00", text(pay, R.id.tv_print_change));
        JsonObject order = server.orders().get(1).bean;
        // pos_charge is the cash handed over (50) and pos_give_change is the change returned (12).
        assertEquals(50, order.get("pos_charge").getAsDouble(), 0);
        assertEquals(12, order.get("pos_give_change").getAsDouble(), 0);
        // The drawer total grows by each order's price, not by the cash received: 38 + 38 = 76.
        assertEquals(76, CommonFileds.currentPos.cash_sum, 0);
    }

    @Test
    public void orderSendsSetMealWithItsOptionsAndPlainLines() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "单人套餐");
        View meal = choose(till).getView().findViewById(R.id.recycleView_meal);
        // At most one staple is allowed, so 米饭 is tapped off before 炒面 is tapped on.
        TillTest.click(meal, "米饭");
        TillTest.click(meal, "炒面");
        click(choose(till), R.id.tv_meal_add);
        add(till, "可乐");
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        // The set meal costs 48 with the 炒面 surcharge, and 可乐 adds 5, giving 53.
        assertEquals("￥53.00", text(pay, R.id.tv_should_pay));
        TillTest.click(pay.getView().findViewById(R.id.listView), "银行卡");
        // Paying by card hides the cash calculator and prompts the customer.
        assertEquals(View.GONE, pay.getView().findViewById(R.id.rv_counter).getVisibility());
        assertEquals("请顾客使用银行卡支付", text(pay, R.id.tv_prompt));
        MoneyBox.setLowBattery(true);
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        // With a card payment the drawer is not opened, so no low-battery toast appears.
        assertFalse(ShadowToast.showedToast(till.getString(R.string.moneybox_toast_text_low_battery)));

        ListView preview = pay.getView().findViewById(R.id.lv_print);
        View row = preview.getAdapter().getView(0, null, preview);
        assertEquals("单人套餐", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("￥48.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        ShopServer.Order order = server.orders().get(0);
        assertEquals(53, order.bean.get("total_price").getAsDouble(), 0);
        assertEquals("银行卡", order.bean.get("pay_name").getAsString());
        assertEquals(0, order.bean.get("pos_give_change").getAsDouble(), 0);
        JsonArray lines = order.lines;
        // The five lines are the plain 可乐, the set meal header, and its three chosen options.
        assertEquals(5, lines.size());
        JsonObject cola = lines.get(0).getAsJsonObject();
        assertEquals("可乐", cola.get("goods_name").getAsString());
        assertEquals(0, cola.get("set_meal_flag").getAsLong());
        assertEquals(1, cola.get("goods_qty").getAsDouble(), 0);
        JsonObject set = lines.get(1).getAsJsonObject();
        assertEquals("单人套餐", set.get("goods_name").getAsString());
        assertEquals(1, set.get("is_set_meal").getAsInt());
        // Each option gives its name, the rule it fills and its surcharge, and only 炒面 adds
        // anything (3).
        String[][] options = {{"宫保鸡丁", "主菜", "0"}, {"炒面", "主食", "3"}, {"可乐", "饮料", "0"}};
        for (int i = 0; i < 3; i++) {
            JsonObject option = lines.get(i + 2).getAsJsonObject();
            assertEquals(options[i][0], option.get("goods_name").getAsString());
            assertEquals(options[i][1], option.get("set_meal_rule_name").getAsString());
            assertEquals(Double.parseDouble(options[i][2]), option.get("base_price").getAsDouble(), 0);
            assertEquals(0, option.get("is_set_meal").getAsInt());
            // Each option carries the header's set_meal_flag, which ties it to its set meal.
            assertEquals(set.get("set_meal_flag"), option.get("set_meal_flag"));
            assertEquals(4011, option.get("set_meal_goods_itemid").getAsInt());
        }
    }

    @Test
    public void aPosWithoutPayTypesRefusesToConfirm() throws Exception {
        OrderActivity till = openTill(11);
        // Emptying the pay types before adding a customer means that customer's pages are made
        // from the empty list.
        CommonFileds.currentPos.pos_list.clear();
        till.findViewById(R.id.tv_add_customer).performClick();
        settle();
        add(till, "可乐");
        click(choose(till), R.id.ll_pay);
        click(pay(till), R.id.tv_right);
        // Without pay types, confirming only toasts a message and sends no order.
        assertEquals("没有支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void refusedOrderShowsTheMessageAndAnEndedSessionLogsInAgain() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "可乐");
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        press(pay, "5");
        ClosePosRequest close = new ClosePosRequest();
        close.userid = till.userId;
        close.stores_id = "1";
        close.pos_id = "11";
        close.pos_history_id = CommonFileds.currentPos.pos_history_id;
        // Closing the POS on the server ends the shift while the till still shows it as open.
        TestSupport.api().closePOS(till.sessionId, close).execute();
        int toasts = ShadowToast.shownToastCount();
        click(pay, R.id.tv_right);
        // Refusal is signalled by toasts, so the test waits until at least two more have appeared.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() >= toasts + 2);
        assertTrue(ShadowToast.showedToast("终端未签到或班次已签退"));
        assertFalse(pay.isPaySuccess());
        // A refused order stays held locally, so it can be paid later.
        assertEquals(1, localOrders(till).size());

        SessionManager session = SessionManager.getInstance(till);
        LogoutRequest logout = new LogoutRequest();
        logout.user_login_sn = session.getValue("user_login_sn");
        logout.now = "1";
        // The token is the MD5 of the login timestamp, the login number and now=1 joined as query
        // text.
        logout.api_token = CommonUtils.string2MD5("timestamp=" + session.getValue("login_time_stamp")
                + "&user_login_sn=" + logout.user_login_sn + "&now=1");
        // Logging out on the server ends the session, so the next confirm sends the till back to
        // LoginActivity and clears the local login.
        TestSupport.api().logout(till.sessionId, logout).execute();
        click(pay, R.id.tv_right);
        TestSupport.waitFor(till::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(till).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(till).isLogin());
    }

    @Test
    public void previewPrintsOnTheBuiltInPrinterElseOffersUsbPrinters() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "宫保鸡丁");
        add(till, "可乐");
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        press(pay, "4", "3");
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        String sn = server.orders().get(0).sn(), id = server.orders().get(0).bean.get("storeorder_id").getAsString();

        // The first tap prints into the file that printed() names, and the receipt must carry the
        // order number, a code128 marker with the order id, the goods, the total and the pay type.
        String receipt = printed(() -> click(pay, R.id.tv_print));
        assertTrue(receipt, receipt.contains(sn) && receipt.contains("[code128 " + id + "]"));
        assertTrue(receipt, receipt.contains("宫保鸡丁") && receipt.contains("可乐") && receipt.contains("￥43.00") && receipt.contains("现金"));

        // This tap comes after printed() has cleared the property, and the test expects the USB
        // printer choice instead.
        click(pay, R.id.tv_print);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseUSBDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customerDisplayFollowsCartAndPayment() throws Exception {
        // A second display and overlay permission are set up before ManageActivity starts, so it
        // creates the customer display dialog.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.launch(ManageActivity.class);
        Dialog display = CommonFileds.secondaryScreenDislay;
        assertNotNull(display);
        OrderActivity till = openTill(11);
        add(till, "宫保鸡丁");
        add(till, "可乐");
        assertEquals(View.VISIBLE, display.findViewById(R.id.ll_choose).getVisibility());
        // The customer display mirrors the cart: 2 goods, 43.00, and two rows.
        assertEquals("2", ((TextView) display.findViewById(R.id.tv_count1)).getText().toString());
        assertEquals("￥43.00", ((TextView) display.findViewById(R.id.tv_total1)).getText().toString());
        assertEquals(2, ((RecyclerView) display.findViewById(R.id.rv)).getAdapter().getItemCount());

        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        // Opening the pay page switches the display to the pay panel, and its tip follows the
        // selected pay type.
        assertEquals(View.VISIBLE, display.findViewById(R.id.ll_pay).getVisibility());
        assertEquals("现金", ((TextView) display.findViewById(R.id.tv_payname)).getText().toString());
        assertEquals(till.getString(R.string.str_pay_cash), ((TextView) display.findViewById(R.id.tv_tip)).getText().toString());
        TillTest.click(pay.getView().findViewById(R.id.listView), "银行卡");
        assertEquals("请在刷卡机上刷卡", ((TextView) display.findViewById(R.id.tv_tip)).getText().toString());
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        // Success shows the tick and the success tip, and "done" then hides the message layout.
        assertEquals(View.VISIBLE, display.findViewById(R.id.iv_success).getVisibility());
        assertEquals(till.getString(R.string.str_pay_success), ((TextView) display.findViewById(R.id.tv_tip)).getText().toString());

        click(pay, R.id.tv_right);
        assertEquals(View.INVISIBLE, display.findViewById(R.id.layout_msg).getVisibility());
    }

    /** Taps the goods of that name in the order page's goods grid. */
    static void add(OrderActivity till, String name) {
        TillTest.click(choose(till).getView().findViewById(R.id.rv_goods), name);
    }

    /**
     * Return the cart page of the customer on screen, even while their pay page is the one shown.
     */
    static ChooseFragment choose(OrderActivity till) {
        return (ChooseFragment) shown(till, ChooseFragment.class);
    }

    /**
     * Return the pay page of the customer on screen, even while their cart page is the one shown.
     */
    static PayFragment pay(OrderActivity till) {
        return (PayFragment) shown(till, PayFragment.class);
    }

    /** The page of that kind for the customer on screen (the shown one, or the hidden partner of the shown one). */
    private static Fragment shown(OrderActivity till, Class<?> kind) {
        for (Fragment f : till.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                CustomerBean c = f instanceof ChooseFragment ? ((ChooseFragment) f).customerBean : ((PayFragment) f).customerBean;
                return kind.isInstance(c.lastFragment) ? c.lastFragment : c.otherFragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Presses calculator keys of the pay page. */
    static void press(PayFragment pay, String... keys) {
        RecyclerView counter = pay.getView().findViewById(R.id.rv_counter);
        for (String key : keys) {
            counter.findViewHolderForAdapterPosition(KEYS.indexOf(key)).itemView.performClick();
        }
    }

    /**
     * Settles after the click, so delayed work started by the tap has run before the caller
     * asserts.
     */
    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        settle();
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns every order held in the local database, which means those not yet paid.
     */
    static List<LocalOrderBean> localOrders(OrderActivity till) throws Exception {
        Dao<LocalOrderBean, ?> dao = DataBaseHelper.getInstance(till).getLastDao(LocalOrderBean.class);
        return dao.queryForAll();
    }

    /**
     * Fails unless the latest dialog is still showing, then returns its message text.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** What the built-in printer stand-in prints, into a file, when print is tapped. */
    public static String printed(Runnable tap) throws java.io.IOException {
        File paper = File.createTempFile("receipt", ".txt");
        paper.deleteOnExit();
        System.setProperty(PrinterAPI.PROPERTY_FILE, paper.getPath());
        try {
            tap.run();
            TestSupport.waitFor(() -> read(paper).contains("[cut"));
        } finally {
            System.clearProperty(PrinterAPI.PROPERTY_FILE);
        }
        return read(paper);
    }

    /**
     * Receipts contain Chinese text, so the file is decoded as UTF-8, and an IOException becomes
     * an AssertionError so the method can be used inside the waitFor lambdas.
     */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
