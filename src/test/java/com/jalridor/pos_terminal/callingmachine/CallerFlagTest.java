package com.jalridor.pos_terminal.callingmachine;

import android.view.KeyEvent;

import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 2, the part on this side of the shop server: the `caller` flag that StoreFragment and
 * PosFragment read at the next start is set while a calling screen shows, stays when the app
 * goes away without BACK, and BACK clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class CallerFlagTest {

    @After
    public void stopServer() {
        NettyTcpServer.getInstance().disconnect();
    }

    @Test
    public void callerFlagLastsUntilBack() {
        ActivityController<CallingMachineNewActivity> screen = Robolectric.buildActivity(CallingMachineNewActivity.class).setup();
        SessionManager session = SessionManager.getInstance(screen.get());
        assertEquals("caller", session.getValue("flag_is_need_to_type"));
        screen.pause().stop();
        assertEquals("caller", session.getValue("flag_is_need_to_type"));
        screen.start().resume();
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(session.getValue("flag_is_need_to_type"));
    }
}
