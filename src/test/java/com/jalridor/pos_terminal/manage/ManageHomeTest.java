/*
 * Tests ManageActivity itself: the left page menu and its collapse button, crash log upload, the
 * customer display on a second screen, overlay permission handling, cleanup of old cart rows at
 * start and the double back-key exit. Each test runs with the server started and the user logged
 * in. Pages are identified by the page helper, which finds the visible fragment hosted in the
 * manage container. Several checks read static state in CommonFileds, such as the crash log path,
 * the secondary display window and the activity list.
 */
package com.jalridor.pos_terminal.manage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.fragment.manageFra.ConversationFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.RefundsFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.StoreManageFragment;
import com.jalridor.pos_terminal.manage.fragment.manageFra.UpdateDataFragment;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage menu, crash logs, customer display, old orders, back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ManageHomeTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void manageMenuOpensEachPageCollapsesAndExpands() throws Exception {
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        RecyclerView stores = manage.findViewById(R.id.recyclerView);
        // The store list loads from the server, so the test waits for its three cards before
        // opening the first store.
        TestSupport.waitFor(() -> stores.getAdapter().getItemCount() == 3);
        StoreListTest.card(stores, 0).findViewById(R.id.tv_status).performClick();
        TestSupport.waitFor(() -> manage.getManageFragment() != null && manage.getManageFragment().isVisible());
        ListView left = manage.findViewById(R.id.listView);
        // The left menu must show six rows, and the device panel must be the page shown first.
        TestSupport.waitFor(() -> left.getChildCount() == 6 && page(manage) == PosFragment.class);
        Class<?>[] pages = {PosFragment.class, UpdateDataFragment.class, ConversationFragment.class,
                OrderListFragment.class, RefundsFragment.class, StoreManageFragment.class};
        String[] names = {"设备面板", "更新数据", "交班记录", "订单列表", "退款", "门店管理"};
        // Clicking from the last row back to the first means every click changes the visible page,
        // including the device panel at the end, so each wait proves a switch.
        for (int i = pages.length - 1; i >= 0; i--) {
            View row = left.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            row.performClick();
            Class<?> page = pages[i];
            TestSupport.waitFor(() -> page(manage) == page);
        }

        View button = manage.findViewById(R.id.iv_bt);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) manage.findViewById(R.id.re_left).getLayoutParams();
        button.performClick();
        assertEquals(View.GONE, left.getVisibility());
        // Collapsing sets the left area's weight to exactly 0 and gives it a fixed positive width
        // instead.
        assertEquals(0, params.weight, 0);
        assertTrue(params.width > 0);
        button.performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        // Expanding restores the first weight in POS_WEIGHT_LIST.
        assertEquals(CommonFileds.POS_WEIGHT_LIST[0], params.weight, 0);
    }

    @Test
    public void crashLogIsWrittenUploadedAndDeleted() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CrashInfos");
        // Pointing the crash log path at this directory lets the test find the file that the
        // uncaught exception produces.
        CommonFileds.crashInfoLogPath = dir.getPath();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crash.start();
        // Joining ensures the crashing thread has ended, and its log has been written, before the
        // directory is listed.
        crash.join();
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);

        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        PosBean pos = new PosBean();
        pos.pos_id = 11;
        // The pos id 11 given here must reach the server with the log.
        manage.uploadCrashInfoLog(pos);
        // The upload deletes the local log once sent, so an empty directory marks completion.
        TestSupport.waitFor(() -> dir.listFiles().length == 0);
        JsonObject log = server.crashLogs().get(0);
        assertEquals(logs[0].getName(), log.get("log_name").getAsString());
        assertTrue(log.get("log_content").getAsString().contains("IllegalStateException: 测试崩溃"));
        assertEquals(11, log.get("pos_id").getAsInt());
        // Besides the file name and content, the server receives the logged-in user id 101 and app
        // version 45.
        assertEquals("101", log.get("userid").getAsString());
        assertEquals("45", log.get("app_version").getAsString());
    }

    @Test
    public void customerDisplayShowsOnTheSecondScreen() throws Exception {
        // A second display is registered, and overlays are allowed, before launch so the activity
        // finds both at start.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp");
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.launch(ManageActivity.class);
        assertTrue(CommonFileds.secondaryScreenDislay.isShowing());
        assertEquals(id, CommonFileds.secondaryScreenDislay.getDisplay().getDisplayId());
    }

    @Test
    public void withoutOverlayPermissionThePromptLeadsToSettings() throws Exception {
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        ShadowSettings.setCanDrawOverlays(false);
        // Built through a controller so the test can pause and resume the same activity later.
        ActivityController<ManageActivity> controller = Robolectric.buildActivity(ManageActivity.class).setup();
        ManageActivity manage = controller.get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(manage.getString(R.string.str_set_display), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(manage).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + manage.getPackageName(), settings.getData().toString());
        // Without overlay permission no secondary window is created; the prompt leads to this
        // app's details page in settings.
        assertNull(CommonFileds.secondaryScreenDislay);

        // back from the settings with the permission granted
        ShadowSettings.setCanDrawOverlays(true);
        // Resuming after the permission is granted shows the customer window.
        controller.pause().resume();
        assertTrue(CommonFileds.secondaryScreenDislay.isShowing());
        // a later resume keeps that window
        Dialog shown = CommonFileds.secondaryScreenDislay;
        controller.pause().resume();
        // A later resume keeps the same window instance instead of making another.
        assertSame(shown, CommonFileds.secondaryScreenDislay);
    }

    @Test
    public void cartRowsOfLocalOrdersOlderThanADayAreDeletedAtStart() throws Exception {
        DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both tables use stamp 1, the newest for their classes here, so the activity's cleanup
        // reads them through getLastDao.
        Dao<LocalOrderBean, Integer> orders = db.createDao(LocalOrderBean.class, 1L);
        Dao<LocalCartBean, Integer> carts = db.createDao(LocalCartBean.class, 1L);
        long now = System.currentTimeMillis();
        // order_sn holds a time in milliseconds, so one order sits 60,000 ms past ORDER_OVERTIME
        // and one 60,000 ms within it.
        long old = now - CommonFileds.ORDER_OVERTIME - 60_000, recent = now - CommonFileds.ORDER_OVERTIME + 60_000;
        for (long sn : new long[]{old, recent}) {
            LocalOrderBean order = new LocalOrderBean();
            order.order_sn = sn;
            orders.create(order);
            LocalCartBean cart = new LocalCartBean();
            cart.order_sn = sn;
            carts.create(cart);
        }
        TestSupport.launch(ManageActivity.class);
        List<LocalCartBean> left = db.getLastDao(LocalCartBean.class).queryForAll();
        assertEquals(1, left.size());
        assertEquals(recent, left.get(0).order_sn);
        // Only the cart row of the old order is removed; both order rows stay.
        assertEquals(2, db.getLastDao(LocalOrderBean.class).queryForAll().size());
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() throws Exception {
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(manage.getString(R.string.str_tips0), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window lapse, so the next press counts as a first
        // press again and shows a second toast.
        Thread.sleep(2100);
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(manage.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // This press comes within two seconds of the last, so the activity finishes and
        // CommonFileds.activities is emptied.
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(manage.isFinishing());
        assertTrue(CommonFileds.activities.isEmpty());
    }

    /** The page shown in the manage area. */
    private static Class<?> page(ManageActivity manage) {
        for (Fragment fragment : manage.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment whose view sits directly in the manage container counts,
            // which skips other visible fragments; null means none is shown there.
            if (fragment.isVisible() && ((View) fragment.getView().getParent()).getId() == R.id.manage) {
                return fragment.getClass();
            }
        }
        return null;
    }
}
