/*
 * Tests the server mode dialog that the gear opens from LoginActivity, and the shop button that
 * undoes it. Picking a mode sets CommonFileds.baseUrl, stores it under "practice" in the "sendMsg"
 * preferences and shows the mode banner. The shop button restores normalBaseUrl, stores that value
 * and hides the banner. The server's reply data is edited through reflection to cover a reply that
 * lacks its modes.
 */
package com.jalridor.pos_terminal.log;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The server mode dialog from the gear, and the shop button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ServerModeTest {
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
    public void pickModeThenShop() throws Exception {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        login.findViewById(R.id.ll_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.model_listview);
        // The mode list fills from an asynchronous request, so the test waits for its two rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("练习模式", ((TextView) row.findViewById(R.id.tv_version)).getText().toString());

        // The practice entry is expected to point at this server's base URL written with localhost
        // instead of 127.0.0.1.
        String practice = server.baseUrl().replace("127.0.0.1", "localhost");
        list.performItemClick(row, 1, 1);
        assertFalse(dialog.isShowing());
        // The chosen URL becomes the live base URL at once and is also persisted, so a later start
        // keeps the mode.
        assertEquals(practice, CommonFileds.baseUrl);
        assertEquals(practice, new Preference(login, "sendMsg").getString("practice"));
        View banner = login.findViewById(R.id.ll_model_status);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("你正处于练习模式", ((TextView) login.findViewById(R.id.tv_model)).getText().toString());

        // a reply without its modes leaves the list empty
        ReflectionHelpers.<JsonObject>getField(server, "data").remove("modes");
        login.findViewById(R.id.ll_set).performClick();
        ListView empty = ShadowDialog.getLatestDialog().findViewById(R.id.model_listview);
        // The progress indicator hides once the request has finished, so the empty count is read
        // only after that.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().findViewById(R.id.iv_pb).isShown());
        assertEquals(0, empty.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        login.findViewById(R.id.ll_shop).performClick();
        // The shop button resets both the live URL and the stored one to normalBaseUrl.
        assertEquals(CommonFileds.normalBaseUrl, CommonFileds.baseUrl);
        assertEquals(CommonFileds.normalBaseUrl, new Preference(login, "sendMsg").getString("practice"));
        assertEquals(View.GONE, banner.getVisibility());
        // on the shop's own server a new login screen shows no mode banner
        assertEquals(View.GONE, TestSupport.launch(LoginActivity.class).findViewById(R.id.ll_model_status).getVisibility());
    }
}
