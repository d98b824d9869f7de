/*
 * Walks one order through choosing its member on SelectMemberActity, first from the order page and
 * then from the pay page, against the shop server. Robolectric only records the till's request for
 * the member screen, so the test builds that screen from the recorded intent, works it, and uses
 * returnTo to hand its result back to the till. Along the way it checks search results, the status
 * and cards shown for a member, that deleted or abnormal members cannot be set, that choosing the
 * current member again removes it, and that the paid order reaches the server with the member as
 * buyer.
 */
package com.jalridor.pos_terminal.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;
import com.jalridor.pos_terminal.order.fragment.PayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.order.TillPayTest.add;
import static com.jalridor.pos_terminal.order.TillPayTest.choose;
import static com.jalridor.pos_terminal.order.TillPayTest.click;
import static com.jalridor.pos_terminal.order.TillPayTest.pay;
import static com.jalridor.pos_terminal.order.TillPayTest.text;
import static com.jalridor.pos_terminal.order.TillTest.click;
import static com.jalridor.pos_terminal.order.TillTest.openTill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the order's member (SelectMemberActity) from the order and pay pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TillPayMemberTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for the test and stopped in tearDown; the final assertion reads
        // the orders it received.
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchShowsDetailsSetsAndRemovesTheMemberOfTheOrder() throws Exception {
        OrderActivity till = openTill(11);
        add(till, "可乐");
        click(choose(till), R.id.ll_member);
        // The till's request to open the member screen is only recorded, so the screen is built
        // from that request's intent to receive what the till sent.
        ShadowActivity.IntentForResult asked = shadowOf(till).getNextStartedActivityForResult();
        SelectMemberActity members = Robolectric.buildActivity(SelectMemberActity.class, asked.intent).setup().get();
        ListView list = members.findViewById(R.id.lv_members);
        // Waiting for all four members keeps the searches below from racing the first load.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);

        // Two keys in a row: only the reply to the newer search is shown.
        EditText search = members.findViewById(R.id.et);
        search.setText("王");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
        search.setText("刘");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && "刘芳".equals(((MemberResponse.MemberBean) list.getAdapter().getItem(0)).fullname));
        // A real pause followed by settle gives a late reply to 王 time to arrive, and the list
        // still holding only 刘芳 shows that reply was dropped.
        Thread.sleep(500);
        TillTest.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("刘芳", ((MemberResponse.MemberBean) list.getAdapter().getItem(0)).fullname);
        // No match: a toast says so and the earlier results stay listed.
        search.setText("nobody");
        TestSupport.waitFor(() -> members.getString(R.string.str_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(list.isShown());
        assertFalse(members.findViewById(R.id.tv_prompt).isShown());

        // Clearing the search brings all four members back.
        search.setText("");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && list.isShown());
        TillTest.settle();
        // A deleted member and an abnormal one each show their status, but the set button stays
        // unclickable for both.
        click(list, "陈已删");
        assertEquals(members.getString(R.string.str_deleted), shown(members, R.id.tv_status));
        assertFalse(members.findViewById(R.id.tv_set).isClickable());
        click(list, "赵异常");
        assertEquals(members.getString(R.string.str_abnormal), shown(members, R.id.tv_status));
        assertFalse(members.findViewById(R.id.tv_set).isClickable());
        // A normal member shows full details and two cards, one effective and one expired, and the
        // button offers to set the member.
        click(list, "王小明");
        assertEquals(members.getString(R.string.str_normal), shown(members, R.id.tv_status));
        assertEquals("13811110001", shown(members, R.id.tv_phone));
        assertEquals("M0001", shown(members, R.id.tv_member_id));
        assertEquals("男", shown(members, R.id.tv_gender));
        assertEquals("1990-05-20", shown(members, R.id.tv_birthday));
        ListView cards = members.findViewById(R.id.lv_card);
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals(members.getString(R.string.str_effective), cardStatus(cards, 0));
        assertEquals(members.getString(R.string.str_expired), cardStatus(cards, 1));
        assertEquals(members.getString(R.string.str_set_member), shown(members, R.id.tv_set));
        assertTrue(members.findViewById(R.id.tv_set).isClickable());
        // Setting the member finishes the screen, but its result reaches the till only through
        // returnTo.
        members.findViewById(R.id.tv_set).performClick();
        returnTo(till, asked, members);
        assertEquals("王小明", text(choose(till), R.id.tv_member));

        // From the pay page: the chosen member is shown and choosing it again removes it.
        click(choose(till), R.id.ll_pay);
        PayFragment pay = pay(till);
        assertEquals("王小明", text(pay, R.id.tv_member));
        click(pay, R.id.ll_member);
        asked = shadowOf(till).getNextStartedActivityForResult();
        // Built from the new request, the screen opens on the current member, with its button
        // turned to cancel.
        SelectMemberActity again = Robolectric.buildActivity(SelectMemberActity.class, asked.intent).setup().get();
        assertEquals("王小明", shown(again, R.id.tv_member_name));
        assertEquals(again.getString(R.string.str_cancel_member), shown(again, R.id.tv_set));
        again.findViewById(R.id.tv_set).performClick();
        returnTo(till, asked, again);
        // Cancelling clears memberBean, and both pages fall back to the select prompt.
        assertNull(choose(till).customerBean.memberBean);
        assertEquals(till.getString(R.string.str_select_member), text(pay, R.id.tv_member));
        assertEquals(till.getString(R.string.str_select_member), text(choose(till), R.id.tv_member));

        // Set once more, then the order goes to the server with the member as buyer.
        click(pay, R.id.ll_member);
        asked = shadowOf(till).getNextStartedActivityForResult();
        SelectMemberActity third = Robolectric.buildActivity(SelectMemberActity.class, asked.intent).setup().get();
        ListView thirdList = third.findViewById(R.id.lv_members);
        TestSupport.waitFor(() -> thirdList.getAdapter().getCount() == 4 && thirdList.isShown());
        TillTest.settle();
        click(thirdList, "刘芳");
        third.findViewById(R.id.tv_set).performClick();
        returnTo(till, asked, third);
        assertEquals("刘芳", text(pay, R.id.tv_member));
        // Paying by bank card submits the order, and waiting for isPaySuccess makes sure the
        // server holds it before orders() is read.
        click(pay.getView().findViewById(R.id.listView), "银行卡");
        click(pay, R.id.tv_right);
        TestSupport.waitFor(pay::isPaySuccess);
        // This test makes only one order, so index 0 is that order.
        assertEquals("刘芳", server.orders().get(0).bean.get("buyer_name").getAsString());
    }

    /** Hands the finished member screen's result back to the till. */
    private static void returnTo(OrderActivity till, ShadowActivity.IntentForResult asked, SelectMemberActity members) {
        // The member screen must have finished after its button was tapped. Its result code and
        // intent are then delivered to the till under the original request's intent, and settle
        // lets the till refresh both pages.
        assertTrue(members.isFinishing());
        Intent result = shadowOf(members).getResultIntent();
        shadowOf(till).receiveResult(asked.intent, shadowOf(members).getResultCode(), result);
        TillTest.settle();
    }

    private static String cardStatus(ListView cards, int position) {
        // Asking the adapter for a row with no view to reuse gives a fresh row, so the status can
        // be read even for a row that has not been laid out.
        View row = cards.getAdapter().getView(position, null, cards);
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
