/*
 * Robolectric tests that drive ManageActivity against a local ShopServer, which is started before
 * each test and stopped after it. The first test covers the store list: card contents, search,
 * pull-down refresh, the inactive store, and entering stores. Entering the store whose id is
 * already in the session keeps the local order tables; entering a different store stores its id
 * and clears them. The other two tests show that a user with a single active store is taken into
 * it without a tap, and that an expired session sends the app back to login with the session
 * wiped. card, text and pullDown are static helpers that the tests share.
 */
package com.jalridor.pos_terminal.manage;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.log.LoginActivity;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The store list of the back office home, and the forced re-login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StoreListTest {
    /**
     * Each test gets its own server, and tearDown stops it so that no listener carries over into
     * the next test.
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
    public void cardsSearchRefreshAndOpenStores() throws Exception {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Store 1 is recorded as the stored store, and a LocalOrderBean table signed 1 is created.
        // Later, entering store 1 can be shown to keep this table and entering store 2 to drop it.
        session.putStoreId(1);
        DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.createDao(LocalOrderBean.class, 1L);
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // The server lists three stores for this user, so the adapter count reaching 3 means the
        // first load has been bound.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        View card = card(list, 0);
        assertEquals("中餐厅", text(card, R.id.tv_store_name));
        assertEquals("张店长", text(card, R.id.tv_store_creator));
        assertEquals("2024-03-01 10:00:00", text(card, R.id.tv_create_time));
        // The logo arrives after the text is bound, so the test polls for a drawable instead of
        // asserting at once.
        TestSupport.waitFor(() -> ((ImageView) card.findViewById(R.id.iv_store_logo)).getDrawable() != null);

        ((EditText) manage.findViewById(R.id.et_search)).setText("茶");
        // The filter runs as the search text changes, with no search button. Only one of the three
        // stores matches, and clearing the text brings all three back.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("港式茶餐厅", text(card(list, 0), R.id.tv_store_name));
        ((EditText) manage.findViewById(R.id.et_search)).setText("");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        // an inactive store only says it is being built
        card(list, 2).findViewById(R.id.tv_status).performClick();
        assertEquals(manage.getString(R.string.str_building), ShadowToast.getTextOfLatestToast());
        assertNull(CommonFileds.currentStore);

        // pull-down asks the server again and redraws the cards
        ((TextView) card(list, 0).findViewById(R.id.tv_store_name)).setText("");
        pullDown(manage.findViewById(R.id.xRefreshView));
        TestSupport.waitFor(() -> "中餐厅".equals(text(card(list, 0), R.id.tv_store_name)));

        // the stored store keeps the local tables
        card(list, 0).findViewById(R.id.tv_status).performClick();
        // Entering a store shows the manage fragment, whose title carries the store name.
        TestSupport.waitFor(() -> manage.getManageFragment() != null && manage.getManageFragment().isVisible());
        assertEquals(1, CommonFileds.currentStore.stores_id);
        assertEquals("中餐厅", ((TextView) manage.findViewById(R.id.tv_title_pos)).getText().toString());
        // The table is still there because store 1 matches the stored id.
        assertNotNull(db.getLastDao(LocalOrderBean.class));

        // back to the list and into another store: its id is stored and the tables are cleared
        manage.findViewById(R.id.tv_title_store).performClick();
        TestSupport.waitFor(() -> !manage.getManageFragment().isVisible());
        card(list, 1).findViewById(R.id.tv_status).performClick();
        TestSupport.waitFor(() -> manage.getManageFragment() != null && manage.getManageFragment().isVisible());
        assertEquals("港式茶餐厅", ((TextView) manage.findViewById(R.id.tv_title_pos)).getText().toString());
        assertEquals(2, session.getStoreId());
        // getLastDao returns null here, meaning that no LocalOrderBean table survived the switch
        // to store 2.
        assertNull(db.getLastDao(LocalOrderBean.class));
    }

    @Test
    public void singleActiveStoreOpensByItself() throws Exception {
        // This user has exactly one active store (id 4), so the manage fragment opens on its own
        // with no card tap.
        TestSupport.login("solo", "abcdef12");
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        TestSupport.waitFor(() -> manage.getManageFragment() != null && manage.getManageFragment().isVisible());
        assertEquals("面馆", ((TextView) manage.findViewById(R.id.tv_title_pos)).getText().toString());
        assertEquals(4, CommonFileds.currentStore.stores_id);
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // The session id is replaced before launch, so the first request the activity makes is
        // refused by the server.
        session.putSessionInfo("session_id", "expired");
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        // The activity finishes itself once it has handled the refusal.
        TestSupport.waitFor(manage::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        // After the refusal the session is logged out, its id is removed, and the static
        // CommonFileds.manageActivity reference is cleared.
        assertFalse(session.isLogin());
        assertNull(session.getValue("session_id"));
        assertNull(CommonFileds.manageActivity);
    }

    /** The card at that position, scrolled into view. */
    static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A RecyclerView creates view holders only for laid-out positions, so
        // findViewHolderForAdapterPosition returns null until the scroll has been laid out.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with that id must be a TextView, otherwise the cast throws.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags the list down by 300 px and lets go. */
    static void pullDown(View view) {
        // All four events share down time t and are spaced 20 ms apart (t, t+20, t+40, t+60). y
        // goes 10 → 200 → 310, then the UP comes at 310, so the release happens with no further
        // movement after the 300 px drag. x stays at 100.
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 200, 310, 310};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            // dispatchTouchEvent has already returned by this point, so the event goes back to the
            // pool before the next one is obtained.
            event.recycle();
        }
    }
}
