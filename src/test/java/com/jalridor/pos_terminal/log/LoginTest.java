/*
 * Drives LoginActivity against a ShopServer that TestSupport starts before each test and that is
 * stopped after it. Each test types a name and password, clicks login and checks the outcome. On
 * success the test checks the next screen, the SessionManager values and the remembered fields. On
 * failure it checks the toasts, the button colour and that no session exists. One test also covers
 * how session, settings and Preference values outlive a rebuilt SessionManager.
 */
package com.jalridor.pos_terminal.log;

import android.widget.EditText;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.Preference;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.ManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so one test's changes to its data cannot reach the next.
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rightCredentialsOpenManageAndRememberFillsFieldsNextTime() throws Exception {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        // Ticking remember-password before login is what makes the fields come back filled on the
        // later launch.
        login.findViewById(R.id.iv_remember_pwd).performClick();
        submit(login, TestSupport.USER, TestSupport.PASSWORD);
        // The login reply arrives asynchronously, so the test waits for the activity to finish
        // before reading where it went.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(ManageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = SessionManager.getInstance(login);
        assertTrue(session.isLogin());
        // The user id and a 32-character session id come from the server's login reply.
        assertEquals("101", session.getValue("id_user"));
        assertEquals(32, session.getValue("session_id").length());

        // after a restart: a value stored first keeps no login detail out; settings and removals persist
        session.putSessionInfoSettings(SessionManager.N_PRINT, "2");
        // Clearing the singleton forces getInstance to rebuild from stored values, which is how a
        // restart is reproduced here.
        ReflectionHelpers.setStaticField(SessionManager.class, "sessionManager", null);
        session = SessionManager.getInstance(login);
        // Writing a session value after the rebuild must not wipe the stored user id or the print
        // setting read next.
        session.putSessionInfo(SessionManager.MEAL_EDIT_JSON, "{}");
        assertEquals("101", session.getUserDetails().get(SessionManager.KEY_USERID));
        assertEquals("2", session.getSettingsDetails().get(SessionManager.N_PRINT));
        Preference pref = new Preference(login, "sendMsg");
        pref.putString("weifasong", "1");
        // deleteString removes the stored key, so a new Preference on the same name reads null.
        pref.deleteString();
        assertNull(new Preference(login, "sendMsg").getString("weifasong"));

        // A second launch shows the name and password remembered from the first.
        LoginActivity again = TestSupport.launch(LoginActivity.class);
        assertEquals(TestSupport.USER, text(again, R.id.et_name));
        assertEquals(TestSupport.PASSWORD, text(again, R.id.et_pwd));
    }

    @Test
    public void emptyNameShortAndWrongPasswordStay() throws Exception {
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        submit(login, "", TestSupport.PASSWORD);
        assertEquals(login.getString(R.string.str_login_name_not_null), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        // A five-character password leaves the button in its disabled colour and shows no toast,
        // so nothing is sent.
        submit(login, TestSupport.USER, "12345");
        assertEquals(login.getResources().getColor(R.color.color_B9C1D6), ((android.widget.TextView) login.findViewById(R.id.tv_login)).getCurrentTextColor());
        assertEquals(toasts, ShadowToast.shownToastCount());

        submit(login, TestSupport.USER, "wrong-pwd");
        // The wrong password is sent, and the failure toast appears only after the reply, hence
        // the wait.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The toast joins the app's failure string with the error text from the server's reply.
        assertEquals(login.getString(R.string.str_login_fail) + "\n\n用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance(login).isLogin());
    }

    /**
     * Fills both fields before clicking, since the button's state and the validation depend on the
     * text present at click time.
     */
    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    private static String text(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
