/*
 * Walks the self-order kiosk through Robolectric: the attract screen, the dine-in or take-away
 * choice, product browsing, set-meal choice and editing, the cart, voucher scanning and order
 * submission to a local ShopServer. The screens share state through CommonFileds (cart goods,
 * vouchers, the meal being chosen, the store), so tests fill or read those fields directly.
 * Screens started for a result are launched by hand from the captured intent, and their result
 * code is handed back with receiveResult. Most view lookups call layout first so that recycler
 * views bind the positions they were just scrolled to. The static helpers are reused by the other
 * kiosk tests.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.orderstystem.bean.Card_List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-order kiosk from the attract screen to the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskOrderTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A logged-in terminal POS (13) of store 1 as PosFragment opens it, with the default checker, and
     * the store's goods in the local tables as UpdateDataFragment writes them.
     */
    static void openKiosk() throws Exception {
        KioskPayTest.openTerminal();
        TestSupport.storeShopData();
    }

    @Test
    public void attractScreenLeadsToDineInOrTakeAway() throws Exception {
        openKiosk();
        // A PNG 40 pixels wide, stored as the session's image path, must be what the attract
        // screen shows.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).putImageUri(image.getPath());
        AdActivity ad = TestSupport.launch(AdActivity.class);
        assertEquals(40, ((BitmapDrawable) ((ImageView) ad.findViewById(R.id.iv_ad)).getDrawable()).getBitmap().getWidth());
        // Tapping the attract screen finishes it and opens the dine-in or take-away choice.
        ad.findViewById(R.id.rl_point_here).performClick();
        assertTrue(ad.isFinishing());
        ChooseCantenOrTakeOutActivity choose = TestSupport.next(ad);

        RecyclerView types = choose.findViewById(R.id.rv_goods_type);
        // The stored shop data gives two order types. Next with none chosen only shows a toast and
        // starts nothing.
        assertEquals(2, types.getAdapter().getItemCount());
        choose.findViewById(R.id.ll_next).performClick();
        assertEquals(choose.getString(R.string.str_please_choose_one), toast());
        assertNull(shadowOf(choose).getNextStartedActivity());
        // Choosing the second type stores its id and name in CommonFileds, and the name later
        // appears on the order lines.
        types.getChildAt(1).findViewById(R.id.btn_goods_type).performClick();
        assertEquals("2", CommonFileds.goods_type_id);
        assertEquals("外带", CommonFileds.goods_type_name);
        choose.findViewById(R.id.ll_next).performClick();
        assertEquals(ProductActivity.class, started());
        // Cancel finishes the choice screen and returns to the attract screen.
        choose.findViewById(R.id.rl_cancel_order).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(AdActivity.class, started());
    }

    @Test
    public void browseByCategoryAndTheCartFollows() throws Exception {
        openKiosk();
        // Leftover cart goods and vouchers must be cleared when the product screen is created.
        CommonFileds.choosedGoodsBeans.add(new GoodsBean());
        CommonFileds.card_lists.add(new Card_List());
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class).setup();
        ProductActivity product = controller.get();
        assertTrue(CommonFileds.choosedGoodsBeans.isEmpty());
        assertTrue(CommonFileds.card_lists.isEmpty());
        RecyclerView left = product.findViewById(R.id.rv_product_left), right = product.findViewById(R.id.rv_product_right);
        // The right list mixes one header row per category with the goods: 5 headers plus 13 goods
        // make 18 rows, and each header shows its category's count.
        assertEquals(5, left.getAdapter().getItemCount());
        assertEquals(5 + 13, right.getAdapter().getItemCount());
        assertEquals("热菜 (3)", text(right.getChildAt(0)));
        assertEquals("宫保鸡丁", text(right.getChildAt(1).findViewById(R.id.goods_name)));

        // Picking category 3 colours it and scrolls the right list so that its header, at position
        // 10, is on top.
        left.getChildAt(3).performClick();
        layout(product);
        assertEquals(product.getResources().getColor(R.color.color_3F3F3F), ((TextView) left.getChildAt(3)).getCurrentTextColor());
        assertEquals(10, ((LinearLayoutManager) right.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("套餐 (2)", text(right.getChildAt(0)));

        // The goods at position 1 costs 38, so adding one more in the cart gives 2 × 38 = 76.
        tapGoods(product, 1);
        assertEquals("1", text(product.findViewById(R.id.tv_cart_num)));
        product.findViewById(R.id.ll_next).performClick();
        ShoppingCartActivity cart = TestSupport.next(product);
        // The product screen is paused while the cart is open and resumed after the cart finishes,
        // so the badge and total must be refreshed on resume.
        controller.pause();
        cart.findViewById(R.id.iv_meal_cart_add).performClick();
        cart.findViewById(R.id.rl_continue_order).performClick();
        assertTrue(cart.isFinishing());
        controller.resume();
        assertEquals("2", text(product.findViewById(R.id.tv_cart_num)));
        assertEquals("合计：76.00", text(product.findViewById(R.id.tv_total_money)));

        // Cancel finishes the product screen and returns to the attract screen.
        product.findViewById(R.id.rl_cancel_order).performClick();
        assertTrue(product.isFinishing());
        assertEquals(AdActivity.class, started());
    }

    @Test
    public void plainGoodsAddUpAndASetMealIsAddedWithItsChoices() throws Exception {
        openKiosk();
        // Clears the image column of every set-meal row in the local goods table before the
        // product screen loads it.
        UpdateBuilder<GoodsBean, ?> noImage = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getLastDao(GoodsBean.class).updateBuilder();
        noImage.updateColumnValue("img", null).where().eq("is_set_meal", 1);
        noImage.update();
        ProductActivity product = TestSupport.launch(ProductActivity.class);
        // Tapping the same plain goods twice raises one line to 2 instead of adding a second line.
        tapGoods(product, 8);
        tapGoods(product, 8);
        assertEquals(1, CommonFileds.choosedGoodsBeans.size());
        assertEquals(2, CommonFileds.choosedGoodsBeans.get(0).goods_qty);

        // The set-meal screen works on CommonFileds.goodsBeanTemp, which gets a positive
        // set_meal_flag.
        SelectMealActivity meal = chooseSetMeal(product, 11);
        GoodsBean chosen = CommonFileds.goodsBeanTemp;
        assertTrue(chosen.set_meal_flag > 0);
        assertEquals("加入购物车 ￥45.00", text(meal.findViewById(R.id.tv_add)));
        // Option 1 of group 1 adds 3 to the set, so two sets cost 2 × (45 + 3) = 96.
        option(meal, 1, 1).findViewById(R.id.iv_radio).performClick();
        layout(meal);
        bar(meal, R.id.iv_meal_cart_add).performClick();
        assertEquals("加入购物车 ￥96.00", text(meal.findViewById(R.id.tv_add)));
        // The cart keeps the same object the screen worked on, with its quantity and choice.
        addTo(product, meal);
        assertSame(chosen, CommonFileds.choosedGoodsBeans.get(1));
        assertEquals(2, chosen.goods_qty);
        assertEquals(1, chosen.sm_rule.get(1).sm_rule_list.get(1).isdefault);

        StoreBean store = CommonFileds.currentStore;
        // With no current store the price prefix is HK$. The store is restored as soon as the
        // screen is built.
        CommonFileds.currentStore = null;
        SelectMealActivity again = chooseSetMeal(product, 11);
        CommonFileds.currentStore = store;
        assertEquals("加入购物车 HK$45.00", text(again.findViewById(R.id.tv_add)));
        // A second pick starts from a new copy with default choices, so the first set's choice
        // does not carry over.
        assertNotSame(chosen, CommonFileds.goodsBeanTemp);
        assertEquals(0, CommonFileds.goodsBeanTemp.sm_rule.get(1).sm_rule_list.get(1).isdefault);
        // Picking item 0 after item 1 in group 2 leaves item 1 with a zero count, as in a radio
        // group.
        option(again, 2, 1).findViewById(R.id.iv_radio).performClick();
        option(again, 2, 0).findViewById(R.id.iv_radio).performClick();
        assertEquals(0, CommonFileds.goodsBeanTemp.sm_rule.get(2).sm_rule_list.get(1).count);
        // Closing finishes the screen without adding anything. addTo then only passes on its
        // result code, and the cart still holds two lines.
        again.findViewById(R.id.iv_close).performClick();
        addTo(product, again);
        assertEquals(2, CommonFileds.choosedGoodsBeans.size());
    }

    @Test
    public void setMealGroupCountsAndQuantityAreEnforced() throws Exception {
        openKiosk();
        ProductActivity product = TestSupport.launch(ProductActivity.class);
        SelectMealActivity meal = chooseSetMeal(product, 12);
        // Adding item 2 to group 0 is refused, and its count stays 0. Taking one off item 0 then
        // leaves the group short.
        option(meal, 0, 2).findViewById(R.id.iv_meal_cart_add).performClick();
        assertEquals("0", text(option(meal, 0, 2).findViewById(R.id.tv_meal_cart_num)));
        option(meal, 0, 0).findViewById(R.id.iv_meal_cart_sub).performClick();
        layout(meal);
        // While a group is short, raising the set quantity and adding to the cart are both
        // refused: the bar stays at 1 and the screen stays open.
        bar(meal, R.id.iv_meal_cart_add).performClick();
        assertEquals("1", text(bar(meal, R.id.tv_meal_cart_num)));
        meal.findViewById(R.id.tv_add).performClick();
        assertFalse(meal.isFinishing());

        // Filling group 0 with item 2 and adding item 1 of group 1 gives 90 per set. The bar goes
        // 1, 2, 3, 2, so the price is 2 × 90 = 180.
        option(meal, 0, 2).findViewById(R.id.iv_meal_cart_add).performClick();
        option(meal, 1, 1).findViewById(R.id.iv_meal_cart_add).performClick();
        layout(meal);
        bar(meal, R.id.iv_meal_cart_add).performClick();
        bar(meal, R.id.iv_meal_cart_add).performClick();
        bar(meal, R.id.iv_meal_cart_sub).performClick();
        assertEquals("加入购物车 ￥180.00", text(meal.findViewById(R.id.tv_add)));
        addTo(product, meal);
        assertEquals(2, CommonFileds.choosedGoodsBeans.get(0).goods_qty);
    }

    @Test
    public void cartChangesQuantitiesEditsTheSetMealAndCancelsAll() throws Exception {
        openKiosk();
        ProductActivity product = TestSupport.launch(ProductActivity.class);
        tapGoods(product, 1);
        addTo(product, chooseSetMeal(product, 11));
        // The cart holds the goods at 38 and the set at 45, for 83. One more of row 0 adds 38 to
        // make 121, and taking it off returns to 83.
        ShoppingCartActivity cart = cart(product);
        assertEquals("合计：83.00", total(cart));
        cartRow(cart, 0).findViewById(R.id.iv_meal_cart_add).performClick();
        assertEquals("合计：121.00", total(cart));
        cartRow(cart, 0).findViewById(R.id.iv_meal_cart_sub).performClick();
        assertEquals("合计：83.00", total(cart));

        // The edit runs twice, closing first and confirming second, so the second pass starts from
        // the unchanged set.
        for (int tap : new int[]{R.id.iv_close, R.id.tv_add}) {
            // Edit hands the cart's own object to the edit screen through
            // CommonFileds.goodsBeanTemp.
            cartRow(cart, 1).findViewById(R.id.ll_edit).performClick();
            assertSame(CommonFileds.choosedGoodsBeans.get(1), CommonFileds.goodsBeanTemp);
            EditMealActivity edit = TestSupport.launch(shadowOf(cart).getNextStartedActivityForResult().intent);
            // Called only to lay out group 2 before its selectCount of 1 is read.
            option(edit, 2, 0);
            assertEquals(1, CommonFileds.goodsBeanTemp.sm_rule.get(2).selectCount);
            option(edit, 2, 1).findViewById(R.id.iv_radio).performClick();
            layout(edit);
            // Picking item 1 of group 2 and raising the quantity to 2 gives 2 × 47 = 94.
            bar(edit, R.id.iv_meal_cart_add).performClick();
            assertEquals("确认修改 ￥94.00", text(edit.findViewById(R.id.tv_add)));
            edit.findViewById(tap).performClick();
            // An intent naming EditMealActivity matches the cart's pending request, so the cart
            // receives the edit screen's own result code.
            shadowOf(cart).receiveResult(new Intent(cart, EditMealActivity.class), shadowOf(edit).getResultCode(), null);
            // Close must leave 83 even though the screen worked on the cart's object. Confirm
            // gives 38 + 94 = 132.
            assertEquals(tap == R.id.iv_close ? "合计：83.00" : "合计：132.00", total(cart));
        }
        LinearLayout options = cartRow(cart, 1).findViewById(R.id.ll_meal_container);
        // Row 2 of the set's option lines shows the picked option with a quantity of 2.
        assertEquals("-橙汁 X2", text(options.getChildAt(2).findViewById(R.id.tv_goods_name)));
        StoreBean store = CommonFileds.currentStore;
        CommonFileds.currentStore = null;
        // The edit screen also shows HK$ when there is no current store.
        cartRow(cart, 1).findViewById(R.id.ll_edit).performClick();
        EditMealActivity noStore = TestSupport.launch(shadowOf(cart).getNextStartedActivityForResult().intent);
        CommonFileds.currentStore = store;
        assertEquals("确认修改 HK$94.00", text(noStore.findViewById(R.id.tv_add)));
        noStore.findViewById(R.id.iv_close).performClick();

        // Deleting the plain goods leaves the 94 set. Cancelling then finishes both the cart and
        // the product screen and returns to the attract screen.
        cartRow(cart, 0).findViewById(R.id.ll_delete).performClick();
        assertEquals("合计：94.00", total(cart));
        cart.findViewById(R.id.rl_cancel_order).performClick();
        assertTrue(cart.isFinishing());
        assertTrue(product.isFinishing());
        assertEquals(AdActivity.class, started());
    }

    @Test
    public void scannedVouchersAreListedOnceAndTheCartDeductsThem() throws Exception {
        openKiosk();
        ProductActivity product = TestSupport.launch(ProductActivity.class);
        tapGoods(product, 1);
        tapGoods(product, 2);
        ShoppingCartActivity cart = cart(product);
        // The scan screen is started for a result and carries the total, 38 + 32 = 70.
        cart.findViewById(R.id.ll_scan_roll).performClick();
        Intent scanning = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(70.0, scanning.getDoubleExtra("total_price", 0), 0);

        // A scan followed by cancel returns RESULT_CANCELED and leaves no vouchers in
        // CommonFileds.
        ScanRollActivity dropped = TestSupport.launch(scanning);
        scan(dropped, "V1001", 1);
        dropped.findViewById(R.id.ll_cancel_scan_roll).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dropped).getResultCode());
        assertTrue(CommonFileds.card_lists.isEmpty());

        ScanRollActivity scanRoll = TestSupport.launch(scanning);
        scan(scanRoll, "V1002", 1);
        // Scanning V1002 again, then V1003, must each show a toast. Waiting on the toast count
        // keeps the second wait from ending on the first toast, and the last toast is the expiry
        // message.
        for (String sn : new String[]{"V1002", "V1003"}) {
            int toasts = ShadowToast.shownToastCount();
            scan(scanRoll, sn, 1);
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        }
        assertEquals("卡券已过期", toast());
        // V1002 already uses 20 of the 70, so V1001 shows 50 left and 50 used.
        View second = scan(scanRoll, "V1001", 2);
        assertEquals("2099-12-31", text(second.findViewById(R.id.tv_card_end_date)));
        assertEquals("50.00", text(second.findViewById(R.id.tv_left_price)));
        assertEquals("50.00", text(second.findViewById(R.id.tv_use_price)));
        ((RecyclerView) scanRoll.findViewById(R.id.rv_scan_card)).getChildAt(0).findViewById(R.id.iv_delete_card).performClick();
        assertEquals("20.00", text(scan(scanRoll, "V1002", 2).findViewById(R.id.tv_use_price)));

        // Confirm returns RESULT_OK with the vouchers in CommonFileds, V1001 first. The cart then
        // deducts both, down to 0.00.
        scanRoll.findViewById(R.id.ll_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scanRoll).getResultCode());
        assertEquals("V1001", CommonFileds.card_lists.get(0).sn);
        shadowOf(cart).receiveResult(scanning, Activity.RESULT_OK, null);
        assertEquals("合计：0.00", total(cart));
        assertEquals(2, ((LinearLayout) cart.findViewById(R.id.ll_card_container)).getChildCount());
    }

    @Test
    public void orderGoesToPaymentOrIsPaidByVouchers() throws Exception {
        openKiosk();
        // Print type 1 and the dine-in type are expected to be copied onto the order.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).putPrintType("1");
        CommonFileds.goods_type_id = "1";
        CommonFileds.goods_type_name = "堂食";
        ProductActivity product = TestSupport.launch(ProductActivity.class);
        tapGoods(product, 8);
        tapGoods(product, 8);
        SelectMealActivity meal = chooseSetMeal(product, 11);
        option(meal, 1, 1).findViewById(R.id.iv_radio).performClick();
        layout(meal);
        addTo(product, meal);
        ShoppingCartActivity cart = cart(product);
        // Two of the goods at position 8 (5 each) plus the set with its +3 option make 10 + 48 =
        // 58. That amount goes to the payment screen with the order number the server recorded.
        Intent pay = submit(cart);
        assertEquals(PaymentMehtodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(58.0, pay.getDoubleExtra("org_price", 0), 0);
        ShopServer.Order order = server.orders().get(0);
        assertEquals(order.sn(), pay.getStringExtra("user_order_sn"));
        assertEquals("1", order.bean.get("is_print").getAsString());
        // The order lists the plain goods, then the set, then the set's three option lines. Each
        // option line is tied to the set by set_meal_flag and names its group.
        assertEquals(5, order.lines.size());
        JsonObject cola = order.lines.get(0).getAsJsonObject(), set = order.lines.get(1).getAsJsonObject();
        JsonObject noodles = order.lines.get(3).getAsJsonObject();
        assertEquals(2, cola.get("goods_qty").getAsInt());
        assertEquals("堂食", cola.get("goods_type_name").getAsString());
        assertEquals(1, set.get("is_set_meal").getAsInt());
        assertEquals("炒面", noodles.get("goods_name").getAsString());
        assertEquals("主食", noodles.get("set_meal_rule_name").getAsString());
        assertEquals(set.get("set_meal_flag").getAsLong(), noodles.get("set_meal_flag").getAsLong());

        // Vouchers of 50 and 20 cover the 58 in order: V1001 gives 50 and V1002 the remaining 8.
        // Submitting therefore goes straight to pay success, and the second order records 8 on its
        // second card.
        cart.findViewById(R.id.ll_scan_roll).performClick();
        CommonFileds.card_lists.add(KioskCartMoneyTest.card("V1001", 50));
        CommonFileds.card_lists.add(KioskCartMoneyTest.card("V1002", 20));
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent done = submit(cart);
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("paySuccess", done.getStringExtra("pay_status"));
        assertEquals(8.0, server.orders().get(1).cards.get(1).getAsJsonObject().get("use_price").getAsDouble(), 0);
    }

    /** Taps the cart's next and returns the screen it starts on the server's answer. */
    static Intent submit(ShoppingCartActivity cart) {
        // Drains starts left over from earlier taps so that the wait below sees only the screen
        // this tap starts.
        while (shadowOf(cart).getNextStartedActivity() != null) {
            // earlier screens
        }
        cart.findViewById(R.id.ll_next).performClick();
        // peek leaves the start queued for the getNextStartedActivity that returns it.
        TestSupport.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        return shadowOf(cart).getNextStartedActivity();
    }

    static ShoppingCartActivity cart(ProductActivity product) throws Exception {
        product.findViewById(R.id.ll_next).performClick();
        return TestSupport.next(product);
    }

    /** Brings the goods at this position of the right list into view and taps it. */
    static void tapGoods(ProductActivity product, int position) {
        RecyclerView right = product.findViewById(R.id.rv_product_right);
        // Scrolling alone does not bind the row; the layout pass creates its holder so the row can
        // be tapped.
        right.scrollToPosition(position);
        layout(product);
        right.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_good_item).performClick();
    }

    /** Taps the set meal at this position and brings up the set-meal screen it opens. */
    static SelectMealActivity chooseSetMeal(ProductActivity product, int position) throws Exception {
        tapGoods(product, position);
        // The set-meal screen is started for a result and is launched from the captured intent.
        return TestSupport.launch(shadowOf(product).getNextStartedActivityForResult().intent);
    }

    /** Taps add on the set-meal screen unless it has finished, and hands its result to the product screen. */
    static void addTo(ProductActivity product, SelectMealActivity meal) {
        if (!meal.isFinishing()) {
            meal.findViewById(R.id.tv_add).performClick();
            assertTrue(meal.isFinishing());
        }
        // An intent naming SelectMealActivity matches the product screen's pending request.
        shadowOf(product).receiveResult(new Intent(product, SelectMealActivity.class), shadowOf(meal).getResultCode(), null);
    }

    static View cartRow(ShoppingCartActivity cart, int row) {
        // Lays out first so that the holder for this row exists.
        layout(cart);
        return ((RecyclerView) cart.findViewById(R.id.rv_shop_cart)).findViewHolderForAdapterPosition(row).itemView;
    }

    /** The row of one option in a group of the set-meal or edit screen. */
    static View option(Activity meal, int group, int item) {
        RecyclerView groups = meal.findViewById(R.id.rv_meal_list);
        // Scrolls to the group and lays out, then reads the group's own option list. That list
        // must already show the item, because it is not scrolled.
        groups.scrollToPosition(group);
        layout(meal);
        RecyclerView options = groups.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.rv_meal_child_list);
        return options.findViewHolderForAdapterPosition(item).itemView;
    }

    /** A view of the quantity bar of the set-meal or edit screen (the options have views of the same ids). */
    static View bar(Activity meal, int id) {
        // The parent of tv_add holds the bar, so looking up from there skips the option rows'
        // views with the same ids.
        return ((View) meal.findViewById(R.id.tv_add).getParent()).findViewById(id);
    }

    /** Types the code as a keyboard scanner does, then Enter; returns the card row at the expected count. */
    static View scan(ScanRollActivity scanRoll, String code, int rows) {
        // Key events come from the virtual keyboard map for each character of the code.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            scanRoll.dispatchKeyEvent(event);
        }
        // Enter ends the code, as a keyboard scanner sends it.
        scanRoll.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        scanRoll.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView cards = scanRoll.findViewById(R.id.rv_scan_card);
        // The lookup runs in the background, and the wait ends when the list reaches the expected
        // number of rows. The row is read by child index, so every row must be on screen.
        TestSupport.waitFor(() -> cards.getAdapter().getItemCount() == rows);
        layout(scanRoll);
        return cards.getChildAt(rows - 1);
    }

    static Class<?> started() throws ClassNotFoundException {
        // Reads the application-wide queue, so it sees starts from any screen, oldest first.
        return Class.forName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    static String total(Activity activity) {
        return text(activity.findViewById(R.id.tv_total_money));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Text of the last MToast. */
    static String toast() {
        // Reads tv_toast from the toast's custom view, so a toast must have been shown.
        return text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast));
    }

    /** Runs the pending layout pass of the activity's window. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measuring exactly at the window's current size keeps that size. Views that asked for
        // layout, such as a recycler view that was just scrolled, are laid out now.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }
}
