/*
 * Tests the self-order terminal's payment flow under Robolectric, from an order created through
 * the API to the payment method screen, the PayMe page and the result screen. Each setUp starts a
 * ShopServer through TestSupport and runs openTerminal, which fills the static
 * CommonFileds.currentPos that order() and payMe() read. Tests then check the server's copy of an
 * order with stored(sn). They also flip an order to paid or failed on the server and move
 * main-looper time with advance() to drive PayMe's polling and its two-minute expiry.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.bean.OpenPosResponse;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.orderstystem.bean.SwitchPayment;
import com.jalridor.pos_terminal.orderstystem.bean.TemimalCreateOrderRequest;
import com.jalridor.pos_terminal.orderstystem.bean.TeminalCreateOrderResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.orderstystem.KioskOrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment method, PayMe and the result screen, from a terminal order made on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskPayTest {
    /**
     * A new server is created for every test and stopped in tearDown, so orders never carry over
     * between tests.
     */
    private ShopServer server;
    /**
     * Supplies the "id_user" and "session_id" values that every API call here sends; it is read
     * after openTerminal has logged in.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        // Must run before any test body, since order() and payMe() read currentPos and
        // currentStore rather than taking them as arguments.
        openTerminal();
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and signs store 1's self-order terminal (13) in, as PosFragment does before it opens the terminal home. */
    static void openTerminal() throws Exception {
        TestSupport.enterStore();
        // The pos_history_id and pos_list from this response are copied onto currentPos below, so
        // later orders belong to this opened session of terminal 13.
        OpenPosResponse opened = TestSupport.openPos(13, 3);
        // A fresh PosBean replaces whatever an earlier test left in the static field.
        CommonFileds.currentPos = new PosBean();
        CommonFileds.currentPos.pos_id = 13;
        CommonFileds.currentPos.is_terminal = 1;
        CommonFileds.currentPos.pos_history_id = opened.pos_history_id;
        CommonFileds.currentPos.pos_list = opened.pos_list;
    }

    /** A terminal order of one goods (38.00), made through create_terminal_order_2 as the cart does. */
    private TeminalCreateOrderResponse order() throws Exception {
        // Every field comes from the static store and pos or the session, so this only works after
        // openTerminal has run.
        TemimalCreateOrderRequest request = new TemimalCreateOrderRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = session.getValue("id_user");
        request.pos_id = CommonFileds.currentPos.pos_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.pos_cashier_userid = 201;
        // The order price string matches the one line below: base_price 38 times qty 1 gives
        // 38.00.
        request.pos_order_price = "38.00";
        request.is_print = "0";
        TemimalCreateOrderRequest.CartGoods goods = new TemimalCreateOrderRequest.CartGoods();
        goods.goods_id = 101;
        goods.goods_itemid = 1011;
        goods.goods_name = "宫保鸡丁";
        goods.base_price = 38;
        goods.goods_qty = 1;
        goods.goods_type_id = "1";
        request.list = new ArrayList<>();
        request.list.add(goods);
        // execute() runs the request synchronously on the test thread, so the order exists on the
        // server once this returns.
        TeminalCreateOrderResponse created = TestSupport.api().TemimalCreateOrder2(session.getValue("session_id"), request).execute().body();
        // Every later step starts from a fresh order whose pay_status is 3, so a different initial
        // state fails here instead of further on.
        assertEquals(3, created.pay_status);
        return created;
    }

    /** Opens the payment method screen with the extras ShoppingCartActivity passes. */
    private static ActivityController<PaymentMehtodActivity> payment(TeminalCreateOrderResponse created) {
        // setup() takes the activity through create, start and resume; org_price carries
        // total_price, which the screen shows as "38.00".
        return Robolectric.buildActivity(PaymentMehtodActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaymentMehtodActivity.class)
                .putExtra("user_order_id", created.user_order_id).putExtra("user_order_sn", created.user_order_sn)
                .putExtra("org_price", created.total_price)).setup();
    }

    private ShopServer.Order stored(String sn) {
        // Linear search over the server's orders by sn; get() throws if no order has that sn, so
        // the waitFor checks below assume the order was created.
        return server.orders().stream().filter(o -> o.sn().equals(sn)).findFirst().get();
    }

    @Test
    public void choosingAQrPayTypeSwitchesTheOrderAndEnablesPay() throws Exception {
        TeminalCreateOrderResponse created = order();
        PaymentMehtodActivity screen = payment(created).get();
        // The payable line joins the string resource, a space and the price formatted to two
        // decimals.
        assertEquals(screen.getString(R.string.accounts_payable) + " 38.00", ((TextView) screen.findViewById(R.id.tv_need_pay_money)).getText().toString());
        RecyclerView methods = screen.findViewById(R.id.rv_payment_method);
        // Two methods are listed, and the second row is WeChat Pay, which the test picks below.
        assertEquals(2, methods.getAdapter().getItemCount());
        assertEquals("微信支付", ((TextView) methods.getChildAt(1).findViewById(R.id.tv_pay_name)).getText().toString());

        View pay = screen.findViewById(R.id.ll_pay);
        // Paying before any method is chosen only shows this toast and starts no activity.
        pay.performClick();
        assertEquals("支付方式請求失敗,請重新點擊支付方式", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        methods.getChildAt(1).performClick();
        // The pay button's animation appears only after the method switch has been answered, so
        // the test waits for it before checking the server.
        TestSupport.waitFor(() -> pay.getAnimation() != null);
        // Choosing the second row switched the stored order to pay_id 4.
        assertEquals(4, stored(created.user_order_sn).bean.get("pay_id").getAsInt());
        pay.performClick();
        // With a method chosen, pay opens PayMe carrying the order sn, the price as a double, and
        // the chosen pay id as tplpay_id.
        Intent payMe = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayMeActivity.class.getName(), payMe.getComponent().getClassName());
        assertEquals(created.user_order_sn, payMe.getStringExtra("order_sn"));
        assertEquals(38.0, payMe.getDoubleExtra("final_price", 0), 0.001);
        assertEquals(4, payMe.getIntExtra("tplpay_id", 0));
    }

    @Test
    public void backOrCancelCancelsTheOrder() throws Exception {
        TeminalCreateOrderResponse first = order();
        PaymentMehtodActivity screen = payment(first).get();
        // The top back control finishes the screen without opening anything; the cancel on the
        // server happens asynchronously, hence the wait for status 2.
        screen.findViewById(R.id.rl_pre_temp).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        TestSupport.waitFor(() -> stored(first.user_order_sn).status() == 2);

        // The attract screen is opened first so the test can see that cancel finishes it as well
        // and starts a new one.
        AdActivity attract = TestSupport.launch(AdActivity.class);
        TeminalCreateOrderResponse second = order();
        screen = payment(second).get();
        screen.findViewById(R.id.rl_cancel_order).performClick();
        assertTrue(screen.isFinishing() && attract.isFinishing());
        assertEquals(AdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> stored(second.user_order_sn).status() == 2);
    }

    /** Opens PayMe as the payment method screen does after switching the order to PayMe (3). */
    private PayMeActivity payMe(String sn) throws Exception {
        // Switches the order to pay_id 3 directly through the API, as the payment method screen
        // would, before launching PayMe with the matching tplpay_id.
        SwitchPayment.SwitchPaymentRequest payType = new SwitchPayment.SwitchPaymentRequest();
        payType.pay_id = 3;
        payType.order_sn = sn;
        payType.stores_id = CommonFileds.currentStore.stores_id;
        TestSupport.api().switchPayment(session.getValue("session_id"), payType).execute();
        PayMeActivity payMe = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), PayMeActivity.class)
                .putExtra("currency_code", "CNY").putExtra("order_sn", sn).putExtra("final_price", 38.0)
                .putExtra("userid", session.getValue("id_user")).putExtra("tplpay_id", 3));
        WebView page = payMe.findViewById(R.id.payme_webview);
        // The shadow WebView loads nothing, so onPageFinished is called by hand with the last
        // requested URL to let the activity carry on as after a real load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return payMe;
    }

    private static void advance(int seconds) {
        // With the paused main looper, idleFor runs every task scheduled within the given number
        // of seconds, which is how the polls and the expiry timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void payMeShowsTheOrderPagePollsAndOpensTheResult() throws Exception {
        String sn = order().user_order_sn;
        // A print type of "1" in the session must reach the server as the order's is_print, as
        // checked after one second below.
        session.putPrintType("1");
        PayMeActivity payMe = payMe(sn);
        assertEquals(payMe.getString(R.string.order_price) + ": 38.00", ((TextView) payMe.findViewById(R.id.tv_order_money)).getText().toString());
        // The page loaded is the server's pay-code URL ending in the order sn.
        assertEquals(server.baseUrl() + "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/" + sn,
                shadowOf((WebView) payMe.findViewById(R.id.payme_webview)).getLastLoadedUrl());

        advance(1);
        TestSupport.waitFor(() -> "1".equals(stored(sn).bean.get("is_print").getAsString()));
        // While the order is still unpaid, polling keeps PayMe open.
        assertFalse(payMe.isFinishing());
        server.markPaid(sn);
        // Three more seconds are enough for a poll to see the paid order, finish PayMe and open
        // the result screen with "paySuccess".
        advance(3);
        TestSupport.waitFor(payMe::isFinishing);
        Intent result = shadowOf(payMe).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("paySuccess", result.getStringExtra("pay_status"));

        String failed = order().user_order_sn;
        PayMeActivity failing = payMe(failed);
        // A failed payment is picked up within one second and passes "payFail" to the result
        // screen instead.
        server.markPayFailed(failed);
        advance(1);
        TestSupport.waitFor(failing::isFinishing);
        assertEquals("payFail", shadowOf(failing).getNextStartedActivity().getStringExtra("pay_status"));
    }

    @Test
    public void payMeUnpaidForTwoMinutesOffersRetry() throws Exception {
        String sn = order().user_order_sn;
        PayMeActivity payMe = payMe(sn);
        WebView page = payMe.findViewById(R.id.payme_webview);
        // At 119 seconds the retry control is still hidden; one more second reaches the 120-second
        // expiry.
        advance(119);
        assertEquals(View.GONE, payMe.findViewById(R.id.rl_retry).getVisibility());
        advance(1);
        // On expiry the WebView is hidden and the overdue notice and retry control are shown in
        // its place.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, payMe.findViewById(R.id.tv_qr_overdue).getVisibility());
        View retry = payMe.findViewById(R.id.rl_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry restores the page, hides itself again and reloads the same pay-code URL for the
        // same sn.
        retry.performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/order_sn/" + sn));
        // The back control finishes PayMe without opening a result.
        payMe.findViewById(R.id.rl_pre).performClick();
        assertTrue(payMe.isFinishing());
        assertNull(shadowOf(payMe).getNextStartedActivity());

        // Left with the back button: the poll and the expiry end with the screen.
        PayMeActivity left = payMe(order().user_order_sn);
        // Destroying the screen must stop its poll and expiry timer: a full 120 seconds later the
        // retry control has still not appeared.
        left.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
        advance(120);
        assertEquals(View.GONE, left.findViewById(R.id.rl_retry).getVisibility());
    }

    @Test
    public void resultShowsSuccessOrFailureAndLeads() throws Exception {
        // With print type "1", the success screen shows its fixed red notice rather than the
        // pay_succeed_msg text shown for "0" further down.
        session.putPrintType("1");
        AdActivity attract = TestSupport.launch(AdActivity.class);
        PaySuccessActivity done = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("pay_status", "paySuccess"));
        assertEquals(done.getString(R.string.pay_succeed), ((TextView) done.findViewById(R.id.tv_pay_success)).getText().toString());
        TextView msg = done.findViewById(R.id.tv_pay_msg);
        assertEquals("該訂單為廚房不打印訂單", msg.getText().toString());
        assertEquals(Color.RED, msg.getCurrentTextColor());
        assertEquals(R.drawable.paysucceed, shadowOf(done.findViewById(R.id.iv_pay_result_icon).getBackground()).getCreatedFromResId());
        // On success the way back to payment methods is hidden; complete finishes both this screen
        // and the attract screen and starts a new AdActivity.
        assertEquals(View.GONE, done.findViewById(R.id.ll_goback_choose_pay_type).getVisibility());
        done.findViewById(R.id.tv_complete).performClick();
        assertTrue(done.isFinishing() && attract.isFinishing());
        assertEquals(AdActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        session.putPrintType("0");
        done = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("pay_status", "paySuccess"));
        assertEquals(done.getString(R.string.pay_succeed_msg), ((TextView) done.findViewById(R.id.tv_pay_msg)).getText().toString());

        PaySuccessActivity fail = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("pay_status", "payFail"));
        assertEquals(fail.getString(R.string.pay_fail), ((TextView) fail.findViewById(R.id.tv_pay_success)).getText().toString());
        assertEquals(fail.getString(R.string.pay_fail_msg), ((TextView) fail.findViewById(R.id.tv_pay_msg)).getText().toString());
        assertEquals(R.drawable.payfail, shadowOf(fail.findViewById(R.id.iv_pay_result_icon).getBackground()).getCreatedFromResId());
        // On failure the complete row is hidden; going back to payment methods just finishes this
        // screen and starts nothing.
        assertEquals(View.GONE, fail.findViewById(R.id.ll_complete).getVisibility());
        fail.findViewById(R.id.tv_goback_choose_pay_type).performClick();
        assertTrue(fail.isFinishing());
        assertNull(shadowOf(fail).getNextStartedActivity());
    }
}
