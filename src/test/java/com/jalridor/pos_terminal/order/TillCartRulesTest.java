/*
 * Drives a till opened on a POS against the shop server and checks how its cart treats taps:
 * weighed goods adding into one line, meal choices held to their limits, weights typed on the
 * scale dialog, a goods grid loaded in pages, a POS fixed to one category, and a cashier change
 * without a PIN. Each test reaches the till through the shared TillTest helpers, and the private
 * weigh helpers type a weight on the scale dialog's pad and return the total it shows before
 * closing it.
 */
package com.jalridor.pos_terminal.order;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.fragment.ChooseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.order.TillTest.chooser;
import static com.jalridor.pos_terminal.order.TillTest.click;
import static com.jalridor.pos_terminal.order.TillTest.openTill;
import static com.jalridor.pos_terminal.order.TillTest.pickChecker;
import static com.jalridor.pos_terminal.order.TillTest.settle;
import static com.jalridor.pos_terminal.order.TillTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The till's cart rules (merging, counts, totals, meal limits, weights, pages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TillCartRulesTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server here, and tearDown stops it, so server-side state from one
        // test does not reach the next.
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weighedLinesMergeAndCountOnceAndADeleteKeepsOtherCustomersCarts() throws Exception {
        OrderActivity till = openTill(11);
        click(till, R.id.rv_goods, "宫保鸡丁");
        // Peanuts are sold by weight: 1.5 kg and then 0.5 kg of the same goods merge into one line
        // of 2, and the customer's count grows once for that line, not once per weighing.
        weigh(till, "散装花生", "1•5");
        weigh(till, "散装花生", "0•5");
        ChooseFragment first = chooser(till);
        assertEquals(2, first.choosedBeans.size());
        assertEquals(2, first.choosedBeans.get(1).goods_qty, 0);
        assertEquals(2, first.customerBean.count);
        // 38 for the dish plus 2 kg at 30 a kilo gives 98; the rate of 30 matches the later test,
        // where 1.5 kg of peanuts shows 45.
        assertEquals("合计：￥98.00", text(till, R.id.tv_total));

        // The second customer gets its own cart, and emptying it with -1 on the line's input must
        // not touch the first customer's stored lines.
        till.findViewById(R.id.tv_add_customer).performClick();
        settle();
        click(till, R.id.rv_goods, "宫保鸡丁");
        click(till, R.id.ll_input, "-1");
        assertEquals(0, chooser(till).choosedBeans.size());
        // Both of the first customer's lines stay in the local database, keyed by its createTime
        // as order_sn.
        Dao<LocalCartBean, Integer> carts = DataBaseHelper.getInstance(till).getLastDao(LocalCartBean.class);
        assertEquals(2, carts.queryForEq("order_sn", first.customerBean.createTime).size());
    }

    @Test
    public void mealRulesHoldTheirLimitsAndOnlyIdenticalMealsMerge() throws Exception {
        OrderActivity till = openTill(11);
        click(till, R.id.rv_goods, "双人套餐");
        // The meal already holds two hot dishes when it opens, so a third one is refused with the
        // limit toast.
        click(till, R.id.recycleView_meal, "麻婆豆腐");
        assertEquals("最多只能选择2份热菜任选两款", ShadowToast.getTextOfLatestToast());
        // Tapping a chosen dish drops it, so adding the meal now falls short of the minimum of
        // two.
        click(till, R.id.recycleView_meal, "鱼香肉丝");
        click(till, R.id.ll_meal, "添加");
        assertEquals("至少需要选择2份热菜任选两款", ShadowToast.getTextOfLatestToast());
        click(till, R.id.recycleView_meal, "麻婆豆腐");
        click(till, R.id.recycleView_meal, "橙汁");
        // With 麻婆豆腐 and 橙汁 chosen, the meal is priced at 90.
        assertEquals("￥90.00", text(till, R.id.tv_meal_price));
        click(till, R.id.ll_meal, "添加");

        // The two meals added unchanged are identical, so they merge into one line of 2, while the
        // altered meal keeps a line of its own.
        click(till, R.id.rv_goods, "双人套餐");
        click(till, R.id.ll_meal, "添加");
        click(till, R.id.rv_goods, "双人套餐");
        click(till, R.id.ll_meal, "添加");
        ChooseFragment cart = chooser(till);
        assertEquals(2, cart.choosedBeans.size());
        assertEquals(1, cart.choosedBeans.get(0).goods_qty, 0);
        assertEquals(2, cart.choosedBeans.get(1).goods_qty, 0);
        assertEquals(3, cart.customerBean.count);
        // 90 + 2 × 88 = 266, so each unchanged meal counts 88, and the count of 3 adds one per
        // meal.
        assertEquals("合计：￥266.00", text(till, R.id.tv_total));
    }

    @Test
    public void typedKilosBecomeTheSaleUnitAndAnOldWeightIsNotReused() throws Exception {
        OrderActivity till = openTill(11);
        // A cancelled weighing still shows its price: 1.5 kg costs 45 for peanuts and 9 for rice,
        // and neither goes into the cart.
        assertEquals("￥ 45.00", weigh(till, "散装花生", "1•5", false));
        assertEquals("￥ 9.00", weigh(till, "东北大米", "1•5", false));
        assertEquals("￥ 100.00", weigh(till, "龙井茶叶", "0•1255", true));
        assertEquals(125, chooser(till).choosedBeans.get(0).goods_qty, 0);

        // Confirming a new weighing with nothing typed is refused with 请先称重 instead of reusing
        // 0.1255 kg, and the line keeps 125.
        click(till, R.id.rv_goods, "龙井茶叶");
        till.scaleDialog.findViewById(R.id.tv_sure).performClick();
        settle();
        assertEquals("请先称重", ShadowToast.getTextOfLatestToast());
        assertEquals(125, chooser(till).choosedBeans.get(0).goods_qty, 0);
    }

    @Test
    public void goodsComeInPagesOf30AndAPosCategoryHidesTheOthers() throws Exception {
        OrderActivity till = openTill(11);
        Dao<GoodsBean, Integer> goods = DataBaseHelper.getInstance(till).getLastDao(GoodsBean.class);
        // Forty extra goods in category 1 make the list longer than one page.
        for (int i = 0; i < 40; i++) {
            GoodsBean bean = new GoodsBean();
            bean.goods_name = "加菜" + i;
            bean.goods_itemid = 9000 + i;
            bean.pos_cate_id = 1;
            goods.create(bean);
        }
        // Home reloads the grid from the database, which shows only the first page of 30;
        // scrolling to the end loads the rest, 53 in all.
        till.findViewById(R.id.iv_home).performClick();
        settle();
        RecyclerView grid = till.findViewById(R.id.rv_goods);
        assertEquals(30, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        settle();
        assertEquals(53, grid.getAdapter().getItemCount());

        // currentPos is shared static state, so a POS fixed to category 主食 makes the next till
        // hide the category list and show only that category's 2 goods.
        CommonFileds.currentPos.pos_cate_id = 2;
        CommonFileds.currentPos.pos_cate_name = "主食";
        OrderActivity fixed = TestSupport.launch(OrderActivity.class);
        settle();
        assertFalse(fixed.findViewById(R.id.rv_category).isShown());
        assertEquals("主食", text(fixed, R.id.tv_category));
        assertEquals(2, ((RecyclerView) fixed.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
    }

    @Test
    public void aPosWithoutCashierPinSwitchesAtOnce() throws Exception {
        // POS 12 asks for no PIN when the cashier changes.
        OrderActivity till = openTill(12);
        till.findViewById(R.id.tv_checker).performClick();
        Dialog checkers = ShadowDialog.getLatestDialog();
        pickChecker(checkers, "小李");
        // No further dialog opens after the pick: the checker list closes and the name changes at
        // once.
        assertSame(checkers, ShadowDialog.getLatestDialog());
        assertFalse(checkers.isShowing());
        assertEquals("小李", text(till, R.id.tv_checker));
    }

    private static void weigh(OrderActivity till, String goods, String keys) {
        weigh(till, goods, keys, true);
    }

    /** Types the weight in kg on the scale dialog's pad; returns its total, then confirms or cancels. */
    private static String weigh(OrderActivity till, String goods, String keys, boolean confirm) {
        click(till, R.id.rv_goods, goods);
        View pad = till.scaleDialog.findViewById(R.id.rv_counter);
        // Each character of keys is tapped as the pad key with that label.
        for (char key : keys.toCharArray()) {
            click(pad, String.valueOf(key));
        }
        // The total is read before either button closes the dialog, while it still shows the price
        // of the typed weight.
        String total = text(till.scaleDialog, R.id.tv_total);
        till.scaleDialog.findViewById(confirm ? R.id.tv_sure : R.id.tv_cancel).performClick();
        settle();
        // Both confirming and cancelling must close the scale dialog.
        assertFalse(till.scaleDialog.isShowing());
        return total;
    }
}
