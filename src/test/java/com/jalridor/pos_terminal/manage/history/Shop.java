package com.jalridor.pos_terminal.manage.history;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ClosePosRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsPartRequest;
import com.jalridor.pos_terminal.order.bean.CreateOrderRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Makes shifts, sales and refunds of store 1 on the shop server stand-in through the app's
 * APIService, as the till and the refunds screen do, and works the back office of store 1.
 */
final class Shop {
    static final int TILL1 = 11, TILL2 = 12, CASH = 1, CARD = 2;
    private final APIService api;
    private final String sid, user;

    /**
     * Logging in comes first, so the session id and user id read next belong to this login; every
     * request below sends both.
     */
    Shop() throws IOException {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        sid = TestSupport.session("session_id");
        user = TestSupport.session("id_user");
        api = TestSupport.api();
    }

    /** Opens a shift on the POS; returns its id. */
    int open(int pos) throws IOException {
        return TestSupport.openPos(pos, 1).pos_history_id;
    }

    void close(int pos, int shift) throws IOException {
        ClosePosRequest q = new ClosePosRequest();
        q.userid = user;
        q.stores_id = "1";
        // This request takes the POS id as text, so the int is turned into a string here.
        q.pos_id = "" + pos;
        q.pos_history_id = shift;
        api.closePOS(sid, q).execute();
    }

    /** Cashier 小王 sells goods 101 (宫保鸡丁, 38) and 201 (米饭, 2), given as goods, qty pairs; returns the order number. */
    String sell(int pos, int shift, int pay, int... goodsQty) throws IOException {
        CreateOrderRequest q = new CreateOrderRequest();
        q.userid = user;
        q.stores_id = 1;
        q.pos_id = pos;
        q.pos_history_id = shift;
        q.pay_id = pay;
        q.pos_cashier_userid = 201;
        q.pos_charge = 1000;
        q.list = new ArrayList<>();
        // goodsQty is read in pairs. sell(TILL1, shift, CASH, 101, 2, 201, 1) sells two of 101 and
        // one of 201. An odd length throws ArrayIndexOutOfBoundsException on the last goods.
        for (int k = 0; k < goodsQty.length; k += 2) {
            CreateOrderRequest.CartGoods g = new CreateOrderRequest.CartGoods();
            g.goods_id = goodsQty[k];
            // The item id is the goods id times ten plus one, so 101 gives 1011 and 201 gives
            // 2011. Any goods other than 101 gets 201's name and price.
            g.goods_itemid = g.goods_id * 10 + 1;
            g.goods_name = g.goods_id == 101 ? "宫保鸡丁" : "米饭";
            g.base_price = g.goods_id == 101 ? 38 : 2;
            g.goods_qty = goodsQty[k + 1];
            q.list.add(g);
        }
        return api.createOrder(sid, q).execute().body().user_order_sn;
    }

    void refund(String sn, int goods, int qty) throws IOException {
        RefundsPartRequest q = new RefundsPartRequest();
        q.userid = user;
        q.stores_id = 1;
        q.parent_order_sn = sn;
        q.list = new ArrayList<>();
        // This builds the item id and price the same way sell does, so the refund names the line
        // that was sold.
        q.list.add(new RefundsPartRequest.RefundsBeanPart(goods, goods * 10 + 1, goods == 101 ? 38 : 2, qty));
        api.refundsPart(sid, q).execute();
    }

    /** The app's APIService, but each reply is kept in held; running an entry delivers it, so replies can come in any order. */
    @SuppressWarnings("unchecked")
    APIService holding(List<Runnable> held) {
        return (APIService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{APIService.class}, (p, m, args) -> {
            // The real api builds the real Call. Only that Call is wrapped.
            Call<Object> call = (Call<Object>) m.invoke(api, args);
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Call.class}, (c, cm, cargs) -> {
                // Every method but enqueue, such as execute, cancel or clone, goes straight to the
                // real call.
                if (!cm.getName().equals("enqueue")) {
                    return cm.invoke(call, cargs);
                }
                // The request runs at once on the calling thread, so the server sees requests in
                // the order they are issued. Only the delivery is deferred. onFailure is never
                // called. An IOException reaches the enqueue caller wrapped in
                // UndeclaredThrowableException, since enqueue declares none.
                Response<Object> reply = call.execute();
                // The callback is handed the wrapping Call it was enqueued on, not the real one.
                held.add(() -> ((Callback<Object>) cargs[0]).onResponse((Call<Object>) c, reply));
                return null;
            });
        });
    }

    /** Starts the back office and enters store 1 (中餐厅). */
    static ManageActivity backOffice() throws Exception {
        ManageActivity manage = TestSupport.launch(ManageActivity.class);
        RecyclerView stores = manage.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> stores.getChildCount() > 0);
        // The first row of the store list is taken to be store 1.
        stores.getChildAt(0).findViewById(R.id.tv_status).performClick();
        TestSupport.waitFor(() -> manage.getManageFragment() != null && manage.getManageFragment().getView() != null);
        return manage;
    }

    /** Taps a row of the left menu (2 shifts, 3 orders, 4 refunds) and returns the screen shown. */
    static View menu(ManageActivity manage, int row) {
        ListView left = manage.getManageFragment().getView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> left.getChildCount() > row);
        left.getChildAt(row).performClick();
        TestSupport.waitFor(() -> true);
        Fragment[] screens = {manage.getManageFragment().fragmentConversation, manage.getManageFragment().fragmentOrderList,
                manage.getManageFragment().fragmentRefunds};
        // Rows 2, 3 and 4 map to indexes 0, 1 and 2. Any other row throws
        // ArrayIndexOutOfBoundsException.
        return screens[row - 2].getView();
    }

    /** The list of a screen, once it holds the count of rows and has laid them out. */
    static RecyclerView rows(View screen, int count) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // The adapter can report the count before the list has laid out any row. A count of 0 has
        // no row to wait for.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == count && (count == 0 || rows.getChildCount() > 0));
        return rows;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the filter and picks the row with the label in the SelectPopupWindow it opens. */
    static void pick(View screen, int filter, String label) {
        screen.findViewById(filter).performClick();
        TestSupport.waitFor(() -> popup() != null && popup().isShowing());
        ListView list = popup().getContentView().findViewById(R.id.listView);
        // Rows are built fresh through getView, so rows scrolled out of sight are found too. Each
        // row view must itself be a TextView.
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            if (label.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, k, k);
                return;
            }
        }
        // A label missing from the list fails the test.
        throw new AssertionError("no " + label);
    }

    /** Taps the date field, turns its MyDatePickerDialog to the day and confirms. */
    static void date(View screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }
}
