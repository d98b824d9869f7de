/*
 * Checks the menu boards opened from SelectMealMenuActivity. board() opens one board, turns it,
 * sends it a menu JSON over loopback and checks its title, its stored JSON and its first two rows.
 * back() checks that BACK stops the TCP server. The first test also has a second client ask for
 * the menu back. The second test binds each row adapter to one empty bean on an hdpi screen and
 * checks its text size. The socket and waiting helpers come from CallingMachineTest.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuOneAdapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuTwoAdapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuType2Adapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealType3HotAdapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealType3NomalAdapter;
import com.jalridor.pos_terminal.callingmachine.bean.MealMenuBean;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.orderstystem.SelectMealMenuActivity;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.net.Socket;
import java.net.SocketTimeoutException;

import static com.jalridor.pos_terminal.callingmachine.CallingMachineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The three menu boards, fed and read back by an editor client on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MealMenuTest {
    /**
     * Type 1 menu: text size 5, two titles and three goods; the first is marked isCheck and the
     * last has an empty name.
     */
    static final String TYPE1 = "{\"text_size\":\"5\",\"menuTitle\":\"今日菜单\",\"menuTitle1\":\"面食\",\"meanBean1s\":["
            + "{\"goods_name\":\"牛肉面\",\"goods_price\":\"25\",\"isCheck\":true},{\"goods_name\":\"炒饭\",\"goods_price\":\"18\"},{\"goods_name\":\"\"}]}";
    /**
     * Type 2 menu, sized through text_size1 with the value 2.
     */
    static final String TYPE2 = "{\"text_size1\":\"2\",\"menutype2Title\":\"套餐\",\"menuType2Beans\":["
            + "{\"goods_menu_name\":\"A餐\",\"goods_price\":\"30\",\"isCheck\":true},{\"goods_meal_name\":\"B餐\"}]}";
    /**
     * Type 3 menu with no size field, one normal row and one hot row.
     */
    static final String TYPE3 = "{\"menutype3Title\":\"饮品\",\"menuType3NomalBeans\":[{\"goods_name_and_price\":\"奶茶 12\",\"isCheck\":true}],"
            + "\"menuType3HotBeans\":[{\"goods_name\":\"咖啡\",\"goods_hot_price\":\"15\",\"goods_cool_price\":\"16\"}]}";

    @After
    public void stopServer() {
        // Disconnects only when the last board was left open; back() has already stopped the
        // server for the others.
        if (NettyTcpServer.getInstance().isServerStart()) {
            NettyTcpServer.getInstance().disconnect();
        }
    }

    @Test
    public void boardsShowStoreAndSendTheMenu() throws Exception {
        SelectMealMenuActivity chooser = Robolectric.setupActivity(SelectMealMenuActivity.class);
        // Sent sizes give row text of 40.5 px here at mdpi for type 1 and type 3, and 42.5 px for
        // type 2.
        Activity board = board(chooser, R.id.tv_type_1, TYPE1, R.id.tv_title, "今日菜单", R.id.rv_menu1, R.id.tv_goods_name, 40.5f);
        assertEquals("面食", ((TextView) board.findViewById(R.id.tv_title1)).getText().toString());
        // ll_stype_2 stays GONE on a type 1 board.
        assertEquals(View.GONE, board.findViewById(R.id.ll_stype_2).getVisibility());
        // Two clients from different loopback addresses; only the one named after downLoadIP##
        // should get the menu back.
        try (Socket editor = connect("127.0.0.1"); Socket other = connect("127.0.0.12")) {
            // Waits until the second connection is accepted before sending the request.
            waitFor(() -> ShadowToast.showedToast("/127.0.0.12:" + other.getLocalPort() + " 建立连接"));
            send(editor, "downLoadIP##127.0.0.1");
            // The board replies with exactly the JSON it was sent.
            assertEquals(TYPE1, reader(editor).readLine());
            // The other client receives nothing within 500 ms.
            other.setSoTimeout(500);
            BufferedReader otherIn = reader(other);
            assertThrows(SocketTimeoutException.class, otherIn::readLine);
        }
        // Each board is closed before the next one opens and starts its own server.
        back(board);
        back(board(chooser, R.id.tv_type_3, TYPE3, R.id.tv_type3_title, "饮品", R.id.rv_normal, R.id.tv_type_3_nornal, 40.5f));
        // The type 2 board stays open; the after hook stops its server.
        board(chooser, R.id.tv_type_2, TYPE2, R.id.tv_type_2_title, "套餐", R.id.rv_type_2_menu, R.id.tv_menu_name, 42.5f);
    }

    /** On a dense screen the rows' text is scaled by the density once. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-hdpi")
    public void rowTextIsScaledOnce() {
        // TestSupport's reset leaves textSize alone, so it is fixed here for all five adapters.
        CommonFileds.textSize = "0";
        // Empty objects give each list one bean with every field at its default.
        MealMenuBean menu = new Gson().fromJson("{\"meanBean1s\":[{}],\"menuBean2s\":[{}],\"menuType2Beans\":[{}],"
                + "\"menuType3NomalBeans\":[{}],\"menuType3HotBeans\":[{}]}", MealMenuBean.class);
        Context context = RuntimeEnvironment.getApplication();
        // At hdpi density 1.5 the expected sizes are 53, 53, 68, 60.5 and 60.5 px, each scaled
        // once.
        assertEquals(53f, size(new MealMenuOneAdapter(context, menu.meanBean1s), R.id.tv_goods_name), 0.01f);
        assertEquals(53f, size(new MealMenuTwoAdapter(context, menu.menuBean2s), R.id.tv_goods_meal_price), 0.01f);
        assertEquals(68f, size(new MealMenuType2Adapter(context, menu.menuType2Beans), R.id.tv_price), 0.01f);
        assertEquals(60.5f, size(new MealType3NomalAdapter(context, menu.menuType3NomalBeans), R.id.tv_type_3_nornal), 0.01f);
        assertEquals(60.5f, size(new MealType3HotAdapter(context, menu.menuType3HotBeans), R.id.tv_type_3_cool_price), 0.01f);
    }

    private static <H extends RecyclerView.ViewHolder> float size(RecyclerView.Adapter<H> adapter, int textId) {
        // The parent only serves inflation, and the row is never attached; view type 0.
        H row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(textId)).getTextSize();
    }

    /**
     * Opens a board from the chooser, sends it a menu and checks the title, the stored menu and
     * the rows: the first sold out (struck through) at the sent size, the second not.
     */
    private Activity board(Activity chooser, int type, String menu, int titleId, String title, int listId, int nameId,
                           float size) throws Exception {
        // The click only records the started intent, so it is read back and launched by hand.
        chooser.findViewById(type).performClick();
        Intent open = shadowOf(chooser).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        waitFor(() -> "服务开启".equals(ShadowToast.getTextOfLatestToast()));
        // The recreated board must take over the server, shown by a second start toast.
        Activity board = controller.recreate().get(); // turned without BACK: the new board takes the messages
        waitFor(() -> "服务开启".equals(ShadowToast.getTextOfLatestToast()));
        try (Socket editor = connect("127.0.0.1")) {
            send(editor, menu);
            Thread.sleep(500); // handled on the network thread by now; the rows change on the UI thread only
            // Nothing reaches the list before the main looper runs.
            assertEquals(0, count(board.findViewById(listId)));
            waitFor(() -> title.equals(((TextView) board.findViewById(titleId)).getText().toString()));
        }
        // The board stores the raw JSON under meal_edit_json.
        assertEquals(menu, SessionManager.getInstance(board).getValue("meal_edit_json"));
        ViewGroup rows = board.findViewById(listId);
        waitFor(() -> rows.getChildCount() > 0);
        TextView first = rows.getChildAt(0).findViewById(nameId);
        // The first row, sent with isCheck true, has showDeleteLine 0, and the next row has 1.
        assertEquals(0, (int) ReflectionHelpers.getField(first, "showDeleteLine"));
        assertEquals(size, first.getTextSize(), 0.01f);
        // The type 3 normal list has a single row, so this check is skipped for it.
        if (rows.getChildCount() > 1) {
            assertEquals(1, (int) ReflectionHelpers.getField(rows.getChildAt(1).findViewById(nameId), "showDeleteLine"));
        }
        return board;
    }

    private static void back(Activity board) {
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // BACK must also stop the TCP server.
        assertFalse(NettyTcpServer.getInstance().isServerStart());
    }
}
