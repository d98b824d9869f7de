/*
 * Checks the stored caller flag. The first test takes CallingMachineNewActivity through its
 * lifecycle and reads the flag_is_need_to_type session value after each step. The second test
 * stores that flag with store 1 and an open POS, runs the splash and follows the started screens
 * to CallingMachineHActivity. The after hook disconnects the TCP server singleton and stops the
 * shop server only when a test started one.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.Manifest;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.WelcomeActivity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The `caller` flag that StoreFragment and
 * PosFragment read at the next start is set while a calling screen shows, stays when the app
 * goes away without BACK, and BACK clears it; with it set, a fresh start reopens the store and
 * the calling screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class CallerFlagTest {
    private ShopServer server;

    @After
    public void stopServer() {
        NettyTcpServer.getInstance().disconnect();
        // Null when the test did not call TestSupport.start, as in the first test.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void callerFlagLastsUntilBack() {
        ActivityController<CallingMachineNewActivity> screen = Robolectric.buildActivity(CallingMachineNewActivity.class).setup();
        SessionManager session = SessionManager.getInstance(screen.get());
        assertEquals("caller", session.getValue("flag_is_need_to_type"));
        // Pausing and stopping, as when the app goes to the background, leave the flag set.
        screen.pause().stop();
        assertEquals("caller", session.getValue("flag_is_need_to_type"));
        screen.start().resume();
        // Only the BACK key clears it.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(session.getValue("flag_is_need_to_type"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void startWithCallerFlagReopensStoreAndCallingScreen() throws Exception {
        server = TestSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        // Signs POS 14 of type 6 in for store 1 before the restart; the test expects status 2 in
        // the reply.
        assertEquals(2, TestSupport.openPos(14, 6).status);
        // what the calling screen of store 1 left when the app was killed
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.putStoreId(1);
        session.putSessionInfo("flag_is_need_to_type", "caller");

        WelcomeActivity welcome = TestSupport.launch(WelcomeActivity.class);
        // Two seconds of main looper time carry the splash past its delay, so it has started
        // ManageActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ManageActivity manage = TestSupport.next(welcome);
        // Manage restores the store and POS through server calls; each round idles the looper for
        // another 100 ms until Manage has started a screen.
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Peeking leaves the intent in place for TestSupport.next below to launch.
            return shadowOf(manage).peekNextStartedActivity() != null;
        });
        // The store comes from the stored store id 1, and the POS is the one opened above, 14.
        assertEquals(1, CommonFileds.currentStore.stores_id);
        assertEquals(14, CommonFileds.currentPos.pos_id);
        assertTrue(TestSupport.next(manage) instanceof CallingMachineHActivity);
    }
}
