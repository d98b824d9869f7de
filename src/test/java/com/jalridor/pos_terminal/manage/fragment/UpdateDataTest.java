/*
 * Tests for the data update page, which fetches goods (step one) and cashiers (step two) into new
 * tables named after the bean class plus a time sign. When a run succeeds, the older tables are
 * dropped; when a step fails, that step's new tables are dropped. Failures are forced by switching
 * CommonFileds.currentStore.stores_id to 4 (another user's store) or 3 (a store with no goods)
 * while a run is in flight. step advances the main looper one message at a time so the switch
 * lands between two server replies, and tables lists the matching tables from sqlite_master.
 * openStore and await are also used by the other back-office tests.
 */
package com.jalridor.pos_terminal.manage.fragment;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.order.bean.AttrGoodsBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsAttrBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data update into new local tables. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpdateDataTest {
    private ShopServer server;
    private ManageActivity manage;
    /**
     * All three fields are rebuilt in setUp for each test. db is the helper instance from the
     * opened activity.
     */
    private DataBaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        manage = openStore();
        db = DataBaseHelper.getInstance(manage);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in as demo and opens its first store from the list, showing the POS panel. The storage
     * permissions are granted and the app's clock (System.currentTimeMillis there is
     * Robolectric's) is set to now first: table signs are times.
     */
    static ManageActivity openStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        RecyclerView stores = manage.findViewById(R.id.recyclerView);
        // The test waits on the laid-out child count, not the adapter count, because the next line
        // taps getChildAt(0).
        TestSupport.waitFor(() -> stores.getChildCount() > 0);
        stores.getChildAt(0).findViewById(R.id.tv_status).performClick();
        // Five posBeans in the POS fragment is what the test server returns for this store, so the
        // panel is fully loaded.
        await(() -> manage.getManageFragment() != null && manage.getManageFragment().fragmentPos != null
                && manage.getManageFragment().fragmentPos.posBeans.size() == 5);
        return manage;
    }

    /** TestSupport.waitFor that also lets the app's delayed messages come due. */
    static void await(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll first runs main-looper messages that come due within the next 100 ms of
            // Robolectric time, and only then checks the condition. This is how postDelayed work
            // gets to fire.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the main looper one message at a time until the condition holds, so that the test can
     * act between two server replies.
     */
    private static void step(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop gets 10 s of wall-clock time, and assertTrue fails the test with a message once
        // that time runs out.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // When the looper is idle, the test parks for 10 ms (10_000_000 ns) so background
            // threads can post replies. Otherwise it runs exactly one task, so the condition is
            // checked after every message.
            if (looper.isIdle()) {
                LockSupport.parkNanos(10_000_000);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Names of the tables of the class, oldest first. */
    private static List<String> tables(DataBaseHelper db, Class<?> cls) {
        List<String> names = new ArrayList<>();
        // GLOB matches the class's simple name, an underscore and a digit, followed by anything.
        // ORDER BY name sorts text, so this agrees with time order only while all signs have the
        // same number of digits.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name GLOB ? ORDER BY name",
                new String[]{cls.getSimpleName() + "_[0-9]*"});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private Dialog showUpdatePage(int button) {
        // The menu handler is called directly. Then the test waits for the button to be shown and
        // taps it, and the latest dialog is the one that tap opened.
        manage.getManageFragment().getLeftItemClick(ManageLeftBean.LeftItemType.TYPE_UPDATE);
        await(() -> manage.findViewById(button) != null && manage.findViewById(button).isShown());
        manage.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateAllFillsNewTablesDropsOldOnesAndCloses() throws Exception {
        // Old goods and cashier tables signed 1 are created, each with one row. After the update,
        // each class has exactly one table, so the old ones were dropped.
        db.createDao(GoodsBean.class, 1).create(new GoodsBean());
        db.createDao(CheckerBean.class, 1).create(new CheckerBean());
        Dialog dialog = showUpdatePage(R.id.tv_update_all);
        await(() -> text(dialog, R.id.tv_update).equals("更新完成"));
        assertEquals("更新商品（已完成）", text(dialog, R.id.tv1));
        assertEquals("更新收银员（已完成）", text(dialog, R.id.tv2));
        // After both steps report done, the dialog closes by itself.
        await(() -> !dialog.isShowing());
        assertTrue(db.isTodayUpdate());
        // These counts are what the test server returns for this store: 13 goods, 5 categories, 5
        // diet types, 11 food types, 1 attribute and 2 attribute goods.
        assertEquals(13, db.getLastDao(GoodsBean.class).countOf());
        assertEquals(5, db.getLastDao(GoodsCategoryBean.class).countOf());
        assertEquals(5, db.getLastDao(DietTypeBean.class).countOf());
        assertEquals(11, db.getLastDao(FoodTypeBean.class).countOf());
        assertEquals(1, db.getLastDao(GoodsAttrBean.class).countOf());
        assertEquals(2, db.getLastDao(AttrGoodsBean.class).countOf());
        assertEquals(1, tables(db, GoodsBean.class).size());
        assertEquals(1, tables(db, CheckerBean.class).size());
        assertEquals(2, db.getLastDao(CheckerBean.class).countOf());
        // The two cashiers are also loaded into CommonFileds, and the current cashier is set to
        // the one named here.
        assertEquals(2, CommonFileds.checkerBeans.size());
        assertEquals("小王", CommonFileds.currentChecker.cashier_username);
        // back on the panel
        await(() -> manage.getManageFragment().fragmentPos.isVisible());
    }

    @Test
    public void failedStepIsRetriedAloneAndItsNewTableDropped() {
        // step one fails: the goods request goes out for a store of another user
        Dialog dialog = showUpdatePage(R.id.tv_update_all);
        int store = CommonFileds.currentStore.stores_id;
        CommonFileds.currentStore.stores_id = 4;
        // Store 4 stays set only until the first new category table appears, so the goods request
        // of step one carries store 4. Restoring the id right after lets the cashier step run
        // against the real store.
        step(() -> !tables(db, GoodsCategoryBean.class).isEmpty());
        CommonFileds.currentStore.stores_id = store;
        await(() -> text(dialog, R.id.tv_update).equals("重试"));
        assertEquals("更新商品（更新失败）", text(dialog, R.id.tv1));
        assertEquals("更新收银员（已完成）", text(dialog, R.id.tv2));
        // The failed step's new category table is dropped, so no category table is left.
        assertTrue(tables(db, GoodsCategoryBean.class).isEmpty());
        // This instance is kept so that assertSame can later prove that the retries did not fetch
        // the cashiers again.
        CheckerBean checker = CommonFileds.currentChecker;

        // it fails again: try again is offered again, the cashiers are not fetched again
        CommonFileds.currentStore.stores_id = 4;
        dialog.findViewById(R.id.tv_update).performClick();
        await(() -> text(dialog, R.id.tv_update).equals("重试"));
        CommonFileds.currentStore.stores_id = store;
        dialog.findViewById(R.id.tv_update).performClick();
        await(() -> !dialog.isShowing());
        assertTrue(db.isTodayUpdate());
        assertSame(checker, CommonFileds.currentChecker);

        // now step two fails: its retry leaves the new goods as they are
        Dialog again = showUpdatePage(R.id.tv_update_all);
        // Two category tables means today's earlier one plus this run's, so goods are under way.
        // Switching to store 4 now makes the cashier step fail.
        step(() -> tables(db, GoodsCategoryBean.class).size() == 2);
        CommonFileds.currentStore.stores_id = 4;
        await(() -> text(again, R.id.tv_update).equals("重试"));
        CommonFileds.currentStore.stores_id = store;
        assertEquals("更新收银员（更新失败）", text(again, R.id.tv2));
        // This snapshot is taken before retrying step two. The unchanged list afterwards shows
        // that the retry leaves the goods tables alone.
        List<String> goods = tables(db, GoodsBean.class);
        again.findViewById(R.id.tv_update).performClick();
        await(() -> !again.isShowing());
        assertEquals(goods, tables(db, GoodsBean.class));
        assertEquals(2, CommonFileds.checkerBeans.size());
    }

    @Test
    public void goodsOnlyAndCashiersOnlyEndWithAToast() {
        Dialog wait = showUpdatePage(R.id.tv_update_goods);
        await(() -> "商品更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wait.isShowing());
        assertTrue(db.isTodayUpdate());
        // A goods-only run does not fill CommonFileds.checkerBeans.
        assertTrue(CommonFileds.checkerBeans.isEmpty());

        manage.findViewById(R.id.tv_update_checker).performClick();
        await(() -> "收银员更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, CommonFileds.checkerBeans.size());
        // After a cashier-only run, the current cashier is the one whose is_default is 1.
        assertEquals(1, CommonFileds.currentChecker.is_default);

        // a failed goods fetch drops this run's new categories
        List<String> categories = tables(db, GoodsCategoryBean.class);
        int store = CommonFileds.currentStore.stores_id;
        manage.findViewById(R.id.tv_update_goods).performClick();
        CommonFileds.currentStore.stores_id = 4;
        // The id is switched right after the tap and restored once this run's category table
        // exists beside the old one, so the goods fetch fails.
        step(() -> tables(db, GoodsCategoryBean.class).size() == 2);
        CommonFileds.currentStore.stores_id = store;
        await(() -> !wait.isShowing());
        // The table list matches the snapshot again, so the failed run's new category table was
        // dropped.
        assertEquals(categories, tables(db, GoodsCategoryBean.class));

        // so does an empty goods list (store 3 has none), with a toast
        manage.findViewById(R.id.tv_update_goods).performClick();
        // Store 3 has no goods, so the goods list comes back empty. This counts as a failure, with
        // the request-failed toast.
        CommonFileds.currentStore.stores_id = 3;
        step(() -> tables(db, GoodsCategoryBean.class).size() == 2);
        CommonFileds.currentStore.stores_id = store;
        await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(categories, tables(db, GoodsCategoryBean.class));
    }

    @Test
    public void anEmptyGoodsListFailsTheGoodsStepAndTheCashiersAreFetched() {
        Dialog dialog = showUpdatePage(R.id.tv_update_all);
        int store = CommonFileds.currentStore.stores_id;
        CommonFileds.currentStore.stores_id = 3;
        // Switching back as soon as the first new category table exists means only the goods
        // request sees store 3.
        step(() -> !tables(db, GoodsCategoryBean.class).isEmpty());
        CommonFileds.currentStore.stores_id = store;
        await(() -> text(dialog, R.id.tv_update).equals("重试"));
        assertEquals("更新商品（更新失败）", text(dialog, R.id.tv1));
        assertEquals("更新收银员（已完成）", text(dialog, R.id.tv2));
        // An empty goods list fails step one and drops its new category table, while step two
        // still completes.
        assertTrue(tables(db, GoodsCategoryBean.class).isEmpty());
    }
}
