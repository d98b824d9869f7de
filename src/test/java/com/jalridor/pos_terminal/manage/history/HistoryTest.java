/*
 * Tests for the back-office history screens against ShopServer. The Shop helper seeds shifts,
 * sales and refunds on the server and opens the back office; Shop.menu selects a page by index (2
 * for shifts, 3 for orders, 4 for refunds in these tests), and Shop.rows waits for a row count.
 * The tests cover shift and order filters with reset, payment summaries per pay type, and order
 * details with their refunded lines and reprint. They also cover partial and full refunds, the
 * date-range rules, paging in 15s with pull-up, and dropping a reply to an older search. find and
 * confirm are shared steps of the refund page.
 */
package com.jalridor.pos_terminal.manage.history;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.AppStatusManager;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.OrderDetailsActivity;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.fragment.manageFra.ConversationFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PaymentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.TestSupport.waitFor;
import static com.jalridor.pos_terminal.order.TillPayTest.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shift history, order history, order details and refunds in the back office. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HistoryTest {
    private ShopServer server;
    /**
     * A new Shop is built for each test, after the server has started.
     */
    private Shop shop;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        shop = new Shop();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shiftsFilteredAndResetThenPaymentsOfOneThenOrdersOfAPayType() throws Exception {
        int closed = shop.open(Shop.TILL1);
        // From the details test, goods 101 cost 38.00 and goods 201 cost 2.00. That makes the cash
        // sales 38.00 and 4.00, and the card sale 76.00.
        shop.sell(Shop.TILL1, closed, Shop.CASH, 101, 1);
        shop.sell(Shop.TILL1, closed, Shop.CASH, 201, 2);
        shop.sell(Shop.TILL1, closed, Shop.CARD, 101, 2);
        shop.close(Shop.TILL1, closed);
        shop.open(Shop.TILL2);
        ManageActivity manage = Shop.backOffice();
        View v = Shop.menu(manage, 2);
        // Two shifts are listed before filtering: the closed one on till 1 and the open one on
        // till 2.
        Shop.rows(v, 2);
        Shop.pick(v, R.id.tv_left, "收银台1");
        Shop.pick(v, R.id.tv_middle, "已关闭");
        v.findViewById(R.id.tv_search).performClick();
        // Filtering by till 1 and the closed status leaves only the first shift.
        RecyclerView rows = Shop.rows(v, 1);
        assertEquals("收银台1 / " + closed + " 已关闭", Shop.text(rows.getChildAt(0), R.id.tv_name) + " " + Shop.text(rows.getChildAt(0), R.id.tv_status));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A start date of tomorrow excludes every shift, so the list is empty and the no-data
        // prompt shows.
        Shop.date(v, R.id.tv_startTime, tomorrow);
        v.findViewById(R.id.tv_search).performClick();
        Shop.rows(v, 0);
        assertEquals("暂无数据", Shop.text(v, R.id.tv_prompt));

        v.findViewById(R.id.tv_reset).performClick();
        rows = Shop.rows(v, 2);
        // Reset clears the till, status and start-date fields and reloads both shifts.
        assertEquals("", Shop.text(v, R.id.tv_left) + Shop.text(v, R.id.tv_middle) + Shop.text(v, R.id.tv_startTime));
        // Row 1 is the closed shift, as the shift number in the header below confirms.
        rows.getChildAt(1).findViewById(R.id.tv_see).performClick();
        waitFor(() -> manage.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PaymentFragment && f.getView() != null));
        ListView pays = v.findViewById(R.id.conversation).findViewById(R.id.listView);
        waitFor(() -> pays.getChildCount() == 2);
        View cash = pays.getChildAt(0);
        // Cash covers two sales: 38.00 + 2 × 2.00 = 42.00. The 76.00 card sale is listed under its
        // own pay type.
        assertEquals("现金 2 42.00", Shop.text(cash, R.id.tv_name) + " " + Shop.text(cash, R.id.tv_count) + " " + Shop.text(cash, R.id.tv_all));
        assertTrue(Shop.text(v, R.id.tv_PosMsg).contains("班次号：" + closed));

        // Opening the cash line shows that shift's orders for that pay type only, two here, and
        // the header ends with the pay type.
        cash.findViewById(R.id.tv_see).performClick();
        ConversationFragment shifts = manage.getManageFragment().fragmentConversation;
        waitFor(() -> shifts.orderListFragment != null && shifts.orderListFragment.getView() != null);
        Shop.rows(shifts.orderListFragment.getView(), 2);
        assertTrue(Shop.text(v, R.id.tv_PosMsg).endsWith("支付方式：现金"));
    }

    @Test
    public void ordersFilteredByPosCashierNumberAndStatusThenARowOpensItsDetails() throws Exception {
        int one = shop.open(Shop.TILL1), two = shop.open(Shop.TILL2);
        shop.sell(Shop.TILL1, one, Shop.CASH, 101, 1);
        shop.sell(Shop.TILL1, one, Shop.CARD, 201, 1);
        String third = shop.sell(Shop.TILL2, two, Shop.CASH, 101, 2);
        ManageActivity manage = Shop.backOffice();
        View v = Shop.menu(manage, 3);
        Shop.rows(v, 3);
        // Filtering by till 1 leaves two orders. Adding the other cashier leaves none, since every
        // sale here was made by the cashier named in the details test.
        Shop.pick(v, R.id.tv_left, "收银台1");
        v.findViewById(R.id.tv_search).performClick();
        Shop.rows(v, 2);
        Shop.pick(v, R.id.tv_middle, "小李");
        v.findViewById(R.id.tv_search).performClick();
        Shop.rows(v, 0);
        v.findViewById(R.id.tv_middle).performClick();
        // The cashier filter opens a popup list, and the test checks the background colour of its
        // row 1.
        ListView cashiers = Shop.popup().getContentView().findViewById(R.id.listView);
        assertEquals(manage.getResources().getColor(R.color.color_F0EEEE),
                ((ColorDrawable) cashiers.getAdapter().getView(1, null, cashiers).getBackground()).getColor());

        v.findViewById(R.id.tv_reset).performClick();
        ((EditText) v.findViewById(R.id.et_sn)).setText(third);
        // Reset, then the third order's number plus the paid status, gives exactly one row.
        Shop.pick(v, R.id.tv_order_status, "已支付");
        v.findViewById(R.id.tv_search).performClick();
        View row = Shop.rows(v, 1).getChildAt(0);
        assertTrue(Shop.text(row, R.id.tv_order_msg1).startsWith("订单号：" + third + "　下单时间："));
        assertEquals("已支付", Shop.text(row, R.id.tv_status));
        row.performClick();
        Intent details = shadowOf(manage).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(third, ((OrderHistoryResponse.OrderBean) details.getSerializableExtra("bean")).storeorder_sn);
        // A details screen opened from the list gets the bean extra and no orderMsg extra.
        assertNull(details.getStringExtra("orderMsg"));
    }

    @Test
    public void detailsShowHeaderStatusAndLinesWithRefundedAndLeftThenClose() throws Exception {
        int shift = shop.open(Shop.TILL1);
        // 3 × 38.00 + 2 × 2.00 = 118.00 for the order. One chicken refunded gives 38.00, and the 2
        // left give 76.00. The amount paid was 1000.00, so the change is 882.00.
        String sn = shop.sell(Shop.TILL1, shift, Shop.CASH, 101, 3, 201, 2);
        shop.refund(sn, 101, 1);
        ManageActivity manage = Shop.backOffice();
        Shop.rows(Shop.menu(manage, 3), 1).getChildAt(0).performClick();
        OrderDetailsActivity details = TestSupport.next(manage);
        View screen = details.getWindow().getDecorView();
        assertEquals("订单详情 部分退款", Shop.text(screen, R.id.tv_title_msg) + " " + Shop.text(screen, R.id.tv_status));
        assertTrue(Shop.text(screen, R.id.tv_order_msg1).matches("订单号：" + sn + ".*收银员：小王.*"));
        assertEquals("订单总额：￥118.00　实收：￥1000.00　找零：￥882.00　", Shop.text(screen, R.id.tv_order_msg2));
        assertTrue(Shop.text(screen, R.id.tv_order_msg3).endsWith("退款金额：￥38.00"));
        ListView lines = details.findViewById(R.id.listView);
        View chicken = lines.getAdapter().getView(0, null, lines), rice = lines.getAdapter().getView(1, null, lines);
        // substring(5) skips the first five characters of the name text, leaving the goods name.
        assertEquals("宫保鸡丁 x 3 ￥114.00 退款金额：￥38.00 x 1 ￥76.00", Shop.text(chicken, R.id.tv_goodsName).substring(5)
                + " " + Shop.text(chicken, R.id.tv_goodsQty) + " " + Shop.text(chicken, R.id.tv_subtotal) + " " + Shop.text(chicken, R.id.tv_refunds_amount)
                + " " + Shop.text(chicken, R.id.tv_refundsQty) + " " + Shop.text(chicken, R.id.tv_surplus));
        // A line with nothing refunded shows "-" and hides its left-over area.
        assertEquals("-", Shop.text(rice, R.id.tv_refunds_amount));
        assertEquals(View.GONE, rice.findViewById(R.id.ll_surplus).getVisibility());

        // The reprint must include a code128 barcode of the first server order's storeorder_id.
        assertTrue(printed(() -> details.findViewById(R.id.iv_print).performClick()).contains("[code128 " + server.orders().get(0).bean.get("storeorder_id").getAsString() + "]"));

        details.findViewById(R.id.iv_close).performClick();
        assertTrue(details.isFinishing());
        // Closing the details screen finishes it and starts ManageActivity.
        assertEquals(ManageActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderWithoutLinesReprintsWholeAndAScreenLeftAtARestartCloses() throws Exception {
        Shop.backOffice();
        OrderHistoryResponse.OrderBean bean = new OrderHistoryResponse.OrderBean();
        // A bean with empty message fields and no lines is still enough for the details screen to
        // open and reprint.
        bean.msg1 = bean.msg2 = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("bean", bean);
        OrderDetailsActivity details = TestSupport.launch(intent);
        printed(() -> details.findViewById(R.id.iv_print).performClick());

        AppStatusManager.getInstance().setAppStatus(-1);
        // With the app status set to -1, the test passes only if this activity builds and is
        // destroyed without throwing.
        Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().destroy();
    }

    @Test
    public void refundPickedQuantitiesWithinWhatIsLeftThenAllOfAnotherAndTheListFollows() throws Exception {
        int shift = shop.open(Shop.TILL1);
        String part = shop.sell(Shop.TILL1, shift, Shop.CASH, 101, 2, 201, 3);
        shop.sell(Shop.TILL1, shift, Shop.CARD, 101, 1);
        // Index 1 of the server's orders is the card sale, which gets refunded in full below.
        String allId = server.orders().get(1).bean.get("storeorder_id").getAsString();
        ManageActivity manage = Shop.backOffice();
        // Opening the orders page first and waiting for both rows makes sure the orders exist
        // before the refund page is used.
        Shop.rows(Shop.menu(manage, 3), 2);
        View v = Shop.menu(manage, 4);

        find(v, part);
        ListView lines = v.findViewById(R.id.listView);
        View rice = lines.getAdapter().getView(1, null, lines);
        assertEquals("3 碗", Shop.text(rice, R.id.tv_amount));
        rice.findViewById(R.id.ll_select).performClick();
        rice.findViewById(R.id.iv_add).performClick();
        // The quantity stays at the 3 bought: 3 × 2.00 = 6.00, and the partial-refund button
        // becomes clickable.
        assertEquals("3 ￥6.00", Shop.text(rice, R.id.tv_do) + " " + Shop.text(v, R.id.tv_refunds_amount));
        assertTrue(v.findViewById(R.id.tv_refunds_part).isClickable());
        for (int k = 0; k < 4; k++) {
            rice.findViewById(R.id.re_sub).performClick();
        }
        // Four decrements from 3 stop at 0, and at zero the partial refund cannot be tapped.
        assertEquals("0 ￥0.00", Shop.text(rice, R.id.tv_do) + " " + Shop.text(v, R.id.tv_refunds_amount));
        assertFalse(v.findViewById(R.id.tv_refunds_part).isClickable());
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.iv_add).performClick();
        rice.findViewById(R.id.ll_select).performClick();
        // Two increments and a select give 2 × 2.00 = 4.00.
        assertEquals("2 ￥4.00", Shop.text(rice, R.id.tv_do) + " " + Shop.text(v, R.id.tv_refunds_amount));
        confirm(v, R.id.tv_refunds_part, "确定部分退款吗？");
        // The refund request lists goods 201, item 2011, quantity 2.
        assertEquals("[{\"goods_id\":201,\"goods_item_id\":2011,\"tuihuo_qty\":2}]",
                server.orders().get(0).refunds.get(0).getAsJsonObject().get("list").toString());

        find(v, allId);
        confirm(v, R.id.tv_refunds_all, "确定全部退款吗？");
        RecyclerView orders = Shop.rows(Shop.menu(manage, 3), 2);
        assertEquals("全部退款", Shop.text(orders.getChildAt(0), R.id.tv_status));
        assertEquals("部分退款", Shop.text(orders.getChildAt(1), R.id.tv_status));
        // The order list then shows one full and one partial refund, and the partial one carries
        // 4.00.
        assertTrue(Shop.text(orders.getChildAt(1), R.id.tv_order_msg3).endsWith("退款金额：￥4.00"));
    }

    @Test
    public void aStartAfterTheEndIsRefusedEitherWayAndThePickerReopens() throws Exception {
        View v = Shop.menu(Shop.backOffice(), 3);
        Calendar day = Calendar.getInstance();
        // The expected text is the yyyy-MM-dd date twice, with a space between, as start and end
        // should show after both are set to today.
        String today = String.format("%tF %<tF", day);
        Shop.date(v, R.id.tv_startTime, day);
        Shop.date(v, R.id.tv_endTime, day);
        assertEquals(today, Shop.text(v, R.id.tv_startTime) + " " + Shop.text(v, R.id.tv_endTime));

        day.add(Calendar.DAY_OF_MONTH, 1);
        Shop.date(v, R.id.tv_startTime, day);
        assertEquals("开始日期不能晚于结束日期", Shop.dialogText(R.id.tv_msg));
        // Confirming the error reopens the start-date picker, which is dismissed by cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("选择开始日期", Shop.dialogText(R.id.tv_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // The day is now yesterday, so an end before today's start is refused, and both fields
        // keep today.
        day.add(Calendar.DAY_OF_MONTH, -2);
        Shop.date(v, R.id.tv_endTime, day);
        assertEquals("结束日期不能早于开始日期", Shop.dialogText(R.id.tv_msg));
        assertEquals(today, Shop.text(v, R.id.tv_startTime) + " " + Shop.text(v, R.id.tv_endTime));
    }

    @Test
    public void pagesOf15AndPullUpForMore() throws Exception {
        for (int k = 0; k < 16; k++) {
            // Sixteen closed shifts on till 2, plus the open one on till 1, make 17 shifts. The
            // first page shows 15, and a pull up loads the other 2.
            shop.close(Shop.TILL2, shop.open(Shop.TILL2));
        }
        int shift = shop.open(Shop.TILL1);
        for (int k = 0; k < 16; k++) {
            shop.sell(Shop.TILL1, shift, Shop.CASH, 201, 1);
        }
        ManageActivity manage = Shop.backOffice();
        View shifts = Shop.menu(manage, 2);
        Shop.rows(shifts, 15).scrollBy(0, 100_000);
        Shop.rows(shifts, 17);

        View v = Shop.menu(manage, 3);
        // Sixteen orders give a first page of 15. One scroll loads the 16th, and a further scroll
        // adds nothing.
        Shop.rows(v, 15).scrollBy(0, 100_000);
        Shop.rows(v, 16).scrollBy(0, 100_000);
        waitFor(() -> true);
        Shop.rows(v, 16);
        // a pull up past the end that the server answers with -1 keeps the rows
        int store = CommonFileds.currentStore.stores_id;
        // For store 4 the server refuses, and its toast shows below.
        CommonFileds.currentStore.stores_id = 4;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View pull = v.findViewById(R.id.xRefreshView);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN at y 500, then MOVE and UP at 100, is a 400 px upward drag on the refresh view.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 500 : 100, 0));
        }
        waitFor(() -> "门店不存在或无权访问".equals(ShadowToast.getTextOfLatestToast()));
        CommonFileds.currentStore.stores_id = store;
        // The refused pull leaves the 16 rows in place, and a new search reloads just the first
        // page of 15.
        Shop.rows(v, 16);
        v.findViewById(R.id.tv_search).performClick();
        Shop.rows(v, 15);
    }

    @Test
    public void aReplyToAnOlderSearchIsDropped() throws Exception {
        int shift = shop.open(Shop.TILL1);
        String first = shop.sell(Shop.TILL1, shift, Shop.CASH, 101, 1);
        shop.sell(Shop.TILL1, shift, Shop.CARD, 201, 1);
        ManageActivity manage = Shop.backOffice();
        List<Runnable> held = new ArrayList<>();
        // The list is built with shop.holding(held), so each reply waits in held until the test
        // runs it, which lets the test choose the order of delivery.
        OrderListFragment list = new OrderListFragment(manage, shop.holding(held), null, null);
        manage.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, list).commitNow();
        ((EditText) list.getView().findViewById(R.id.et_sn)).setText(first);
        Thread.sleep(5);
        list.getView().findViewById(R.id.tv_search).performClick();
        // held[1] is the reply to the newer, order-number search and held[0] the older one. The
        // newer is run first, and the older one arriving after it must not replace the one-row
        // result.
        held.get(1).run();
        held.get(0).run();
        waitFor(() -> true);
        assertEquals(1, ((RecyclerView) list.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * Search the refund page for an order and wait until its data area shows.
     */
    private static void find(View v, String key) {
        ((EditText) v.findViewById(R.id.et_search)).setText(key);
        v.findViewById(R.id.tv_search).performClick();
        waitFor(() -> v.findViewById(R.id.ll_data).isShown());
    }

    /**
     * Tap a refund button, check the question, confirm, then wait for the success prompt with the
     * data area hidden again.
     */
    private static void confirm(View v, int button, String question) {
        v.findViewById(button).performClick();
        assertEquals(question, Shop.dialogText(R.id.tv_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "退款成功".equals(Shop.text(v, R.id.tv_prompt)) && !v.findViewById(R.id.ll_data).isShown());
    }
}
