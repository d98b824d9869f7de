/*
 * Tests for the POS panel, which UpdateDataTest.openStore leaves showing with five POS entries.
 * card finds a POS by name in the fragment's posBeans and scrolls to it, and open taps that POS's
 * open button and returns the class of the activity it started. The tests cover the labels,
 * colours and search on the list, the in-use state, and refresh. They also check that opening
 * before today's data update runs the update first and then starts the screen for each kind of
 * POS. The last test checks that closing a POS deletes only that shift's local orders and carts.
 */
package com.jalridor.pos_terminal.manage.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.callingmachine.CallingMachineHActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.orderstystem.SelectMealCardOrOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.manage.fragment.UpdateDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The POS panel, opening and closing a POS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PosPanelTest {
    private ShopServer server;
    private ManageActivity manage;
    /**
     * The tests read and change this fragment's posBeans and posAdapter directly.
     */
    private PosFragment pos;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        manage = UpdateDataTest.openStore();
        // openStore has already waited for five posBeans, so fragmentPos is non-null at this
        // point.
        pos = manage.getManageFragment().fragmentPos;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The card of the named POS, scrolled into view. */
    private View card(String name) {
        RecyclerView list = pos.getView().findViewById(R.id.recyclerView);
        int i = 0;
        // This is a linear scan by name. A name that is not listed runs past the end, and get then
        // throws IndexOutOfBoundsException.
        while (!pos.posBeans.get(i).pos_name.equals(name)) {
            i++;
        }
        // The index is copied into an effectively final variable so the lambda below can capture
        // it.
        int at = i;
        list.scrollToPosition(at);
        await(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private static TextView text(View card, int id) {
        return card.findViewById(id);
    }

    /** Taps the POS's open button and returns the screen it started. */
    private String open(String name) {
        text(card(name), R.id.tv_open).performClick();
        // peek leaves the intent queued and get removes it. This way, repeated open calls each
        // return the activity that their own tap started.
        await(() -> shadowOf(manage).peekNextStartedActivity() != null);
        Intent next = shadowOf(manage).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void listShowsStatesSearchesAndRefreshes() {
        assertEquals("收银机", text(card("收银台1"), R.id.tv_pos_type).getText().toString());
        assertEquals(manage.getString(R.string.str_terminal), text(card("自助点餐机"), R.id.tv_pos_type).getText().toString());
        assertEquals("开班", text(card("收银台1"), R.id.tv_open).getText().toString());
        // An openable till shows white text, while the admin machine shows 0xFF3F3F3F. Its button
        // is styled differently.
        assertEquals(0xFFFFFFFF, text(card("收银台1"), R.id.tv_open).getCurrentTextColor());
        assertEquals(0xFF3F3F3F, text(card("管理机"), R.id.tv_open).getCurrentTextColor());
        assertEquals(View.INVISIBLE, card("收银台1").findViewById(R.id.tv_close).getVisibility());

        // a POS in use by someone else does nothing
        pos.posBeans.get(2).history_status = 3;
        pos.posAdapter.notifyDataSetChanged();
        assertEquals("使用中", text(card("自助点餐机"), R.id.tv_open).getText().toString());
        text(card("自助点餐机"), R.id.tv_open).performClick();
        // An always-true condition still idles the looper once, so any reaction to the click would
        // have run before the two asserts.
        await(() -> true);
        assertFalse(manage.isNeedToOpenPos);
        assertTrue(pos.isVisible());

        pos.et_search.setText("收银");
        await(() -> pos.posBeans.size() == 2);
        pos.et_search.setText("不存在");
        TextView prompt = pos.getView().findViewById(R.id.tv_prompt);
        // A search with no match leaves an empty list and a prompt that starts with the not-found
        // text and a newline.
        await(() -> prompt.getText().toString().startsWith("未找到终端\n"));
        pos.et_search.setText("");
        await(() -> pos.posBeans.size() == 5);
        // Clearing the search reloads all five entries from the server, so the local status edit
        // at index 2 is gone and it reads 0 again.
        assertEquals(0, pos.posBeans.get(2).history_status);

        // The dialog captured before the tap is the same one that refresh shows and then hides, so
        // its isShowing can track the request.
        Dialog wait = ShadowDialog.getLatestDialog();
        pos.getView().findViewById(R.id.tv_update).performClick();
        assertTrue(wait.isShowing());
        await(() -> !wait.isShowing());
        assertEquals(5, pos.posBeans.size());
    }

    @Test
    public void openingBeforeTodaysUpdateUpdatesThenOpensEachKindsScreen() {
        DataBaseHelper db = DataBaseHelper.getInstance(manage);
        // No update has run today, so opening the till first runs the update, which the next
        // assert confirms.
        assertFalse(db.isTodayUpdate());
        assertEquals(OrderActivity.class.getName(), open("收银台1"));
        assertTrue(db.isTodayUpdate());
        // Till 1 has pos id 11 on the test server and becomes CommonFileds.currentPos once it is
        // opened.
        assertEquals(11, CommonFileds.currentPos.pos_id);
        View card = card("收银台1");
        // An open POS shows the reopen label and makes its close button and cash area visible.
        assertEquals("重新开班", text(card, R.id.tv_open).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_close).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_cash).getVisibility());

        assertEquals(SelectMealCardOrOrderActivity.class.getName(), open("自助点餐机"));
        assertEquals(CallingMachineHActivity.class.getName(), open("叫号屏"));
    }

    @Test
    public void closingDeletesTheShiftsLocalOrdersAndCarts() throws Exception {
        DataBaseHelper db = DataBaseHelper.getInstance(manage);
        long now = new Date().getTime();
        db.createDao(GoodsBean.class, now);
        open("收银台1");
        // pos_history_id of the POS just opened identifies the current shift.
        int shift = CommonFileds.currentPos.pos_history_id;
        Dao<LocalOrderBean, Integer> orders = db.createDao(LocalOrderBean.class, now);
        Dao<LocalCartBean, Integer> carts = db.createDao(LocalCartBean.class, now);
        // One order and one cart are created for this shift and one each for shift + 1. This way
        // the close can be shown to delete only the closing shift's rows.
        for (int id : new int[]{shift, shift + 1}) {
            LocalOrderBean order = new LocalOrderBean();
            order.pos_history_id = id;
            orders.create(order);
            LocalCartBean cart = new LocalCartBean();
            cart.pos_history_id = id;
            carts.create(cart);
        }

        card("收银台1").findViewById(R.id.tv_close).performClick();
        // Closing asks for confirmation, and nothing is deleted until the confirm button is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // A completed close clears CommonFileds.currentPos.
        await(() -> CommonFileds.currentPos == null);
        // Only the shift + 1 rows remain in both tables, one order and one cart.
        assertEquals(shift + 1, orders.queryForAll().get(0).pos_history_id);
        assertEquals(1, orders.countOf());
        assertEquals(shift + 1, carts.queryForAll().get(0).pos_history_id);
        assertEquals(1, carts.countOf());
        View card = card("收银台1");
        assertEquals("开班", text(card, R.id.tv_open).getText().toString());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.tv_close).getVisibility());
        // After the close, the card goes back to the open label, hides the close button and shows
        // the time area.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_time).getVisibility());
    }
}
