/*
 * Robolectric tests of the till's order page, run against a local ShopServer. They cover goods
 * entry and merging, the quantity keypad, set meal rules and editing, manual weighing, several
 * customers with held orders, changing cashier with a PIN, and the menu overview. The class also
 * holds the helpers TillPayTest reuses. openTill reaches the till through the server API, and
 * settle runs the main looper a simulated second. The click helpers search the shown view tree
 * breadth-first for text and then tap the nearest ancestor that handles clicks.
 */
package com.jalridor.pos_terminal.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.bean.OpenPosResponse;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.bean.RetailPosRequest;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import norlavio.AclasScale;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The till (OrderActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TillTest {
    /**
     * Each test starts its own server in setUp and stops it in tearDown.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderEntryMergesSetsQuantityDeletesAndComesBack() throws Exception {
        OrderActivity till = openTill(11);
        assertTrue(till.findViewById(R.id.rv_category).isShown());
        click(till, R.id.rv_category, "热菜");
        // The 热菜 category holds three goods.
        assertEquals(3, ((RecyclerView) till.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
        click(till, R.id.rv_goods, "宫保鸡丁");
        // Tapping the same goods twice merges them into one cart line with quantity 2.
        click(till, R.id.rv_goods, "宫保鸡丁");
        click(till, R.id.rv_goods, "鱼香肉丝");
        ChooseFragment cart = chooser(till);
        assertEquals(2, cart.choosedBeans.size());
        assertEquals(2, cart.choosedBeans.get(0).goods_qty, 0);

        click(till, R.id.swipeRecyclerView, "宫保鸡丁");
        // Ten digits are typed, but the quantity becomes 987654321, so the keypad keeps at most
        // nine.
        for (char digit : "9876543219".toCharArray()) {
            click(till, R.id.rv_counter, "" + digit);
        }
        click(till, R.id.swipeRecyclerView, "确定");
        assertEquals(987654321, cart.choosedBeans.get(0).goods_qty, 0);
        click(till, R.id.swipeRecyclerView, "宫保鸡丁");
        // On reopening the keypad, a new digit replaces the old quantity rather than being
        // appended to it.
        click(till, R.id.rv_counter, "5");
        click(till, R.id.swipeRecyclerView, "确定");
        assertEquals(5, cart.choosedBeans.get(0).goods_qty, 0);
        // From 5, pressing +1, +1 and -1 gives 6.
        click(till, R.id.ll_input, "+1");
        click(till, R.id.ll_input, "+1");
        click(till, R.id.ll_input, "-1");
        assertEquals(6, cart.choosedBeans.get(0).goods_qty, 0);

        click(till, R.id.swipeRecyclerView, "鱼香肉丝");
        click(till, R.id.ll_input, "删除");
        // Deleting asks again in a popup, and the line is removed only after that confirm.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        assertEquals(1, cart.choosedBeans.size());
        assertEquals(6, cart.customerBean.count);
        // The total is 6 × 38 = 228.
        assertEquals("合计：￥228.00", text(till, R.id.tv_total));

        till.finish();
        // The relaunched till restores the held cart from local storage.
        OrderActivity again = TestSupport.launch(OrderActivity.class);
        settle();
        assertEquals(1, chooser(again).choosedBeans.size());
        assertEquals("宫保鸡丁", chooser(again).choosedBeans.get(0).goods_name);
        assertEquals("合计：￥228.00", text(again, R.id.tv_total));
    }

    @Test
    public void setMealKeepsRulesAndCanBeEditedLater() throws Exception {
        OrderActivity till = openTill(11);
        click(till, R.id.rv_goods, "单人套餐");
        // A new set meal starts with one default choice for each rule.
        assertEquals("已选：宫保鸡丁；米饭；可乐", text(till, R.id.tv_meal_order));
        click(till, R.id.recycleView_meal, "炒面");
        // 米饭 already fills the single staple, so picking 炒面 is refused.
        assertEquals("最多只能选择1份主食", ShadowToast.getTextOfLatestToast());
        click(till, R.id.recycleView_meal, "米饭");
        click(till, R.id.recycleView_meal, "炒面");
        // Tapping 可乐 again deselects it, and the meal price becomes its base of 45 plus 炒面's 3,
        // giving 48.
        click(till, R.id.recycleView_meal, "可乐");
        assertEquals("￥48.00", text(till, R.id.tv_meal_price));
        click(till, R.id.ll_meal, "添加");
        ChooseFragment cart = chooser(till);
        assertEquals(3, cart.choosedBeans.get(0).priceChange, 0);
        assertFalse(till.findViewById(R.id.view_meal).isShown());

        click(till, R.id.swipeRecyclerView, "单人套餐");
        // Reopening a cart set meal edits it, so the button reads 保存 and the summary shows the
        // current choices with their surcharges.
        assertEquals("保存", text(till, R.id.tv_meal_add));
        assertEquals("已选：宫保鸡丁；炒面 + ￥3.00", text(till, R.id.tv_meal_order));
        assertTrue(till.findViewById(R.id.tv_meal_add).isClickable());
        click(till, R.id.recycleView_meal, "橙汁");
        click(till, R.id.ll_meal, "保存");
        assertEquals(1, cart.choosedBeans.size());
        // Saving replaces the same line, and 橙汁 raises the surcharge to 5, giving a total of 45 +
        // 5 = 50.
        assertEquals(5, cart.choosedBeans.get(0).priceChange, 0);
        assertEquals("合计：￥50.00", text(till, R.id.tv_total));
    }

    @Test
    public void weighedGoodsAskForTheWeightWithoutAScale() throws Exception {
        OrderActivity till = openTill(11);
        click(till, R.id.rv_goods, "五香瓜子");
        Dialog scale = ShadowDialog.getLatestDialog();
        assertTrue(scale.isShowing());
        // With no scale, the weight dialog asks for manual input.
        assertEquals("请手动输入重量", ShadowToast.getTextOfLatestToast());
        View pad = scale.findViewById(R.id.rv_counter);
        for (String key : new String[]{"0", "•", "3", "5"}) {
            click(pad, key);
        }
        assertEquals("0.35", text(scale, R.id.tv_scale));
        // 0.35 typed gives 31.50, and the cart stores quantity 7 for it while keeping the same
        // total.
        assertEquals("￥ 31.50", text(scale, R.id.tv_total));
        scale.findViewById(R.id.tv_sure).performClick();
        settle();
        assertFalse(scale.isShowing());
        assertEquals(7, chooser(till).choosedBeans.get(0).goods_qty, 0);
        assertEquals("合计：￥31.50", text(till, R.id.tv_total));

        // a scale (a plain file for its port) reads again after a stop
        AclasScale aclas = new AclasScale(File.createTempFile("ttyS", null), 1, null);
        aclas.StartRead();
        aclas.StopRead();
        aclas.StartRead();
        aclas.StopRead();
        aclas.close();
    }

    @Test
    public void eachCustomerHasItsOwnOrderHeldOrdersComeBackAndAPaidOneStartsAfresh() throws Exception {
        // Each customer added gets a separate cart, and switching tabs brings back the first
        // customer's goods.
        OrderActivity till = openTill(11);
        click(till, R.id.rv_goods, "宫保鸡丁");
        till.findViewById(R.id.tv_add_customer).performClick();
        settle();
        click(till, R.id.rv_goods, "可乐");
        click(till, R.id.ll_customers, "顾客1");
        assertEquals("宫保鸡丁", chooser(till).choosedBeans.get(0).goods_name);

        till.finish();
        till = TestSupport.launch(OrderActivity.class);
        settle();
        // After a relaunch both held customers come back as tabs.
        assertEquals(2, ((ViewGroup) till.findViewById(R.id.ll_customers)).getChildCount());
        click(till, R.id.ll_customers, "顾客1");
        assertEquals("宫保鸡丁", chooser(till).choosedBeans.get(0).goods_name);
        click(till, R.id.ll_customers, "顾客2");
        ChooseFragment second = chooser(till);
        assertEquals("可乐", second.choosedBeans.get(0).goods_name);

        // Paid: PayFragment removes the order and its "完成" calls subFragment.
        click(till, R.id.ll_input_right, "结账");
        assertFalse(second.isVisible());
        // These two calls repeat what a paid order triggers, and the same cart page returns empty
        // afterwards.
        till.removeLocalOrder(second.customerBean.createTime);
        till.subFragment();
        settle();
        assertTrue(second.isVisible());
        assertEquals(0, second.choosedBeans.size());
        assertEquals("合计：￥0.00", text(till, R.id.tv_total));
        List<LocalOrderBean> held = DataBaseHelper.getInstance(till).getLastDao(LocalOrderBean.class).queryForAll();
        // Only customer 1's order remains held.
        assertEquals(1, held.size());
    }

    @Test
    public void changingCashierAsksThePinWhereThePosWantsIt() throws Exception {
        OrderActivity till = openTill(11);
        assertEquals("小王", text(till, R.id.tv_checker));
        till.findViewById(R.id.tv_checker).performClick();
        Dialog checkers = ShadowDialog.getLatestDialog();
        pickChecker(checkers, "小李");
        // Picking a cashier opens a separate PIN dialog.
        Dialog pin = ShadowDialog.getLatestDialog();
        assertNotSame(checkers, pin);
        typePin(pin, "111111");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Six rollbacks erase the six wrong digits before the right PIN is typed.
        for (int i = 0; i < 6; i++) {
            pin.findViewById(R.id.ll_rollback).performClick();
        }
        typePin(pin, "654321");
        // The right PIN closes both dialogs and switches the current cashier.
        assertFalse(pin.isShowing());
        assertFalse(checkers.isShowing());
        assertEquals("小李", CommonFileds.currentChecker.cashier_username);
        assertEquals("小李", text(till, R.id.tv_checker));
    }

    @Test
    public void menuOverviewListsEachCategoryWithItsGoods() throws Exception {
        OrderActivity till = openTill(11);
        till.findViewById(R.id.tv_menu).performClick();
        Activity menu = TestSupport.next(till);
        settle();
        RecyclerView list = menu.findViewById(R.id.mRecyclerView);
        // The list holds 5 category headers and 13 goods rows.
        assertEquals(5 + 13, list.getAdapter().getItemCount());
        assertEquals("  热菜  ", ((TextView) list.getChildAt(0).findViewById(R.id.order_food_title)).getText().toString());
        View first = list.getChildAt(1);
        assertEquals("宫保鸡丁", ((TextView) first.findViewById(R.id.tv_food_name)).getText().toString());
        assertEquals("￥ 38.0", ((TextView) first.findViewById(R.id.tv_price)).getText().toString());
    }

    /**
     * Zero has its own key, tv_zero, outside the digit pad, and tv_sure submits what was typed.
     */
    static void typePin(Dialog pin, String digits) {
        for (char c : digits.toCharArray()) {
            if (c == '0') {
                pin.findViewById(R.id.tv_zero).performClick();
            } else {
                click(pin.findViewById(R.id.rv_counter), String.valueOf(c));
            }
        }
        pin.findViewById(R.id.tv_sure).performClick();
        settle();
    }

    /**
     * The list rows follow the order of CommonFileds.checkerBeans, so a row index is also the
     * cashier's position in that list.
     */
    static void pickChecker(Dialog dialog, String name) {
        ListView list = dialog.findViewById(R.id.listView);
        for (int i = 0; i < CommonFileds.checkerBeans.size(); i++) {
            if (CommonFileds.checkerBeans.get(i).cashier_username.equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        settle();
    }

    /**
     * Returns null when no cart page is visible.
     */
    static ChooseFragment chooser(OrderActivity till) {
        for (Fragment fragment : till.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChooseFragment && fragment.isVisible()) {
                return (ChooseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Uses shown(), so the text comes from the visible view nearest the root, not from a hidden
     * customer's page.
     */
    static String text(Activity activity, int id) {
        return ((TextView) shown(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reaches the till as a cashier would: logs in, opens the store's POS with openPOS as
     * PosFragment does, stores the server's goods and cashiers as the data update does, and starts
     * OrderActivity.
     */
    static OrderActivity openTill(int posId) throws Exception {
        TestSupport.enterStore();
        assertEquals(1, CommonFileds.currentStore.stores_id);
        RetailPosRequest posRequest = new RetailPosRequest();
        posRequest.userid = TestSupport.session("id_user");
        posRequest.stores_id = 1;
        posRequest.pos_name = "";
        for (PosBean pos : TestSupport.api().getPOSList(TestSupport.session("session_id"), posRequest).execute().body().list) {
            if (pos.pos_id == posId) {
                OpenPosResponse opened = TestSupport.openPos(posId, 1);
                pos.pos_history_id = opened.pos_history_id;
                pos.history_status = opened.history_status;
                pos.cash_sum = opened.cash_sum;
                pos.pos_list = opened.pos_list;
                CommonFileds.currentPos = pos;
            }
        }
        TestSupport.storeShopData();
        OrderActivity till = TestSupport.launch(OrderActivity.class);
        settle();
        return till;
    }

    /** Runs the main looper past the till's short delays (goods grid 300 ms, menus 150-200 ms). */
    static void settle() {
        // Advancing the clock by one second runs every main-looper task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the clickable view holding the shown text, inside the shown view with the id. */
    static void click(Activity activity, int inId, String text) {
        click(shown(activity.getWindow().getDecorView(), inId), text);
    }

    /**
     * The matching TextView is often not clickable itself, so the walk climbs to the nearest
     * ancestor that has a listener, such as the row or key, and taps that.
     */
    static void click(View in, String text) {
        View view = first(in, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The shown view with the id nearest the root: each customer has its own pages, a cart row its own tv_total. */
    static View shown(View root, int id) {
        return first(root, v -> v.getId() == id);
    }

    /**
     * Returns null when no shown view matches. Children of hidden views are still queued, but
     * isShown is false for them too, so they never match.
     */
    static View first(View root, Predicate<View> test) {
        ArrayDeque<View> queue = new ArrayDeque<>(Collections.singleton(root));
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.isShown() && test.test(view)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }
}
