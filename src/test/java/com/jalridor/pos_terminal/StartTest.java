package com.jalridor.pos_terminal;

import android.content.Intent;

import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.log.LoginActivity;
import com.jalridor.pos_terminal.manage.ManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash leads to Login without a session and to Manage with one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {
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
    public void withoutSessionLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void withSessionManage() throws Exception {
        // The login stores its session through SessionManager before the splash runs.
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(ManageActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    /** Runs the splash from a fresh start and returns what it started; the server setting is applied. */
    private Intent afterSplash() {
        // Resets baseUrl to the default, so the next assertion proves that the splash applies the
        // stored server setting itself.
        CommonFileds.baseUrl = CommonFileds.normalBaseUrl;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(server.baseUrl(), CommonFileds.baseUrl);
        // At 1900 ms nothing is started yet; 100 ms more, 2 s in all, starts the next screen and
        // finishes the splash, so the delay lies between 1.9 and 2 seconds.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }
}
