/*
 * Checks the cart's money arithmetic in ShoppingCartActivity by filling the shared CommonFileds
 * cart and voucher lists, then launching the screen or asking it to recompute. Totals are read
 * from the total label through KioskOrderTest.total, and deductions from the activity's card_arrs.
 * The cart reads the voucher list when it starts, so vouchers added after launch only count once
 * the scan screen's result comes back through cards(). The helpers build goods, set-meal options
 * and vouchers with only the fields the money rules read.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cart's money rules (set-meal options, vouchers, rounding to cents). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskCartMoneyTest {

    @Test
    public void optionsCountPerSetAndVouchersCoverTheTotalInTurn() throws Exception {
        // Each set costs 45 plus its chosen options: 3 × 1 + (−1) × 2 = 46, and the unchosen 5
        // adds nothing. Two sets give 92, and 2.5 × 3 adds 7.5, for 99.50.
        GoodsBean meal = goods(45, 2);
        meal.is_set_meal = 1;
        DietTypeBean rule = new DietTypeBean();
        rule.sm_rule_list = new ArrayList<>(Arrays.asList(option(3, 1), option(-1, 2), option(5, 0)));
        meal.sm_rule = new ArrayList<>(Arrays.asList(rule));
        CommonFileds.choosedGoodsBeans.add(meal);
        CommonFileds.choosedGoodsBeans.add(goods(2.5, 3));
        ShoppingCartActivity cart = TestSupport.launch(ShoppingCartActivity.class);
        assertEquals("合计：99.50", KioskOrderTest.total(cart));

        // Vouchers are used in list order until the total is covered: A takes all of its 20, B
        // takes the remaining 79.5 of its 100, and C is never listed.
        CommonFileds.card_lists.addAll(Arrays.asList(card("A", 20), card("B", 100), card("C", 30)));
        cards(cart);
        assertEquals(2, cart.card_arrs.size());
        assertEquals(20, cart.card_arrs.get(0).use_price, 0);
        assertEquals(79.5, cart.card_arrs.get(1).use_price, 0);
        assertEquals(100, cart.card_arrs.get(1).left_price, 0);
        assertEquals("合计：0.00", KioskOrderTest.total(cart));

        LinearLayout rows = cart.findViewById(R.id.ll_card_container);
        assertEquals(2, rows.getChildCount());
        // Deleting the first row moves B up, and B now covers the whole 99.5. Deleting B brings in
        // C, which covers only 30 and leaves 69.50.
        rows.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        assertEquals("B", cart.card_arrs.get(0).sn);
        assertEquals(99.5, cart.card_arrs.get(0).use_price, 0);
        rows.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        assertEquals(30, cart.card_arrs.get(0).use_price, 0);
        assertEquals("合计：69.50", KioskOrderTest.total(cart));
    }

    @Test
    public void totalsAreRoundedToCentsBeforeVouchersApply() throws Exception {
        // 0.8 × 3 is compared as the cent amount 2.40, which A covers exactly, so B is left out
        // and nothing remains to pay.
        CommonFileds.choosedGoodsBeans.add(goods(0.8, 3));
        CommonFileds.card_lists.addAll(Arrays.asList(card("A", 2.4), card("B", 10)));
        ShoppingCartActivity cart = TestSupport.launch(ShoppingCartActivity.class);
        assertEquals(1, cart.card_arrs.size());
        assertEquals(0, cart.finalMoney, 0);

        // The shared lists are changed in place and recomputed without relaunching: 12.1 + 8.2 =
        // 20.30, A covers 10.1 and B the 10.2 left over, so C stays out.
        CommonFileds.choosedGoodsBeans.set(0, goods(12.1, 1));
        CommonFileds.choosedGoodsBeans.add(goods(8.2, 1));
        CommonFileds.card_lists.set(0, card("A", 10.1));
        CommonFileds.card_lists.set(1, card("B", 10.2));
        CommonFileds.card_lists.add(card("C", 5));
        cart.totalMoneyChanged();
        assertEquals(2, cart.card_arrs.size());
        assertEquals(10.2, cart.card_arrs.get(1).use_price, 0);
        assertEquals("合计：0.00", KioskOrderTest.total(cart));
    }

    /**
     * Taps the voucher button and answers the started scan screen with RESULT_OK and no data. The
     * cart then takes whatever is already in CommonFileds.card_lists.
     */
    private static void cards(ShoppingCartActivity cart) {
        cart.findViewById(R.id.ll_scan_roll).performClick();
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private static GoodsBean goods(double price, int qty) {
        GoodsBean goods = new GoodsBean();
        goods.goods_name = "商品";
        goods.shop_price = price;
        goods.goods_qty = goods.goods_qtyTemp = qty;
        return goods;
    }

    /**
     * isdefault works as the option's chosen count, as the first test's total shows: 2 counts the
     * −1 option twice.
     */
    private static FoodTypeBean option(double price, int chosen) {
        FoodTypeBean option = new FoodTypeBean();
        option.goods_name = "选项";
        option.shop_price = price;
        option.isdefault = chosen;
        return option;
    }

    /**
     * Package-visible so KioskOrderTest can put vouchers straight into the cart. The end date lies
     * far ahead, so the card never counts as expired.
     */
    static Card_List card(String sn, double left) {
        Card_List card = new Card_List();
        card.sn = sn;
        card.left_price = left;
        card.valid_end_date = "2099-12-31";
        return card;
    }
}
