/*
 * A single test: it opens a store, selects the store-manage menu item, and checks that the web
 * view loads the store page URL. It also checks that CookieManager holds PHPSESSID set to the
 * session id for that URL.
 */
package com.jalridor.pos_terminal.manage.fragment;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.manage.fragment.UpdateDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The backstage page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StoreManageTest {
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
    public void backstageLoadsTheStorePageWithTheSessionCookie() throws Exception {
        ManageActivity manage = UpdateDataTest.openStore();
        ManageFragment menu = manage.getManageFragment();
        // The menu handler is called directly instead of tapping the left list. The fragment then
        // appears asynchronously, which is why there is a wait.
        menu.getLeftItemClick(ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE);
        await(() -> menu.storeManageFragment != null && menu.storeManageFragment.isVisible());
        WebView web = menu.storeManageFragment.webView;
        String url = "https://shop.example/statichtml/bjmovie01/estores/Store#Index/storesList";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The cookie value must match session_id exactly, so the web page shares the app's login
        // session.
        assertEquals("PHPSESSID=" + SessionManager.getInstance(manage).getValue("session_id"),
                CookieManager.getInstance().getCookie(url));
    }
}
