/*
 * Tests the popup menu under the title's user area in ManageActivity: about, help, app update and
 * logout. setUp starts the server, logs in, launches the activity and waits for its waitDialog to
 * close, in that order, since the activity loads from the server with the logged-in session. The
 * helper menu opens the popup and clicks an entry. openUpdate waits for the update dialog. The
 * update test also sets the package manager's signatures and archive info, which control whether a
 * finished download is kept and sent to the installer.
 */
package com.jalridor.pos_terminal.manage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.EditionUpdateDialog;
import com.jalridor.pos_terminal.custom.dialog.HelpDialog;
import com.jalridor.pos_terminal.log.LoginActivity;
import com.jalridor.pos_terminal.orderstystem.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shopserver.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account menu under the title's user area. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountMenuTest {
    private ShopServer server;
    private ManageActivity manage;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        manage = TestSupport.launch(ManageActivity.class);
        // Menu clicks made while the initial loading dialog is up would be tested against a page
        // still loading.
        TestSupport.waitFor(() -> !manage.waitDialog.isShowing());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aboutAndHelp() throws Exception {
        menu(R.id.tv_about);
        AboutActivity about = TestSupport.next(manage);
        String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
        // The about text must carry app version 45 and the webview kernel line.
        assertTrue(text, text.contains("app版本号： 45") && text.contains("webview内核"));

        menu(R.id.tv_help);
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String url = shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("doc_name=POS_APP"));
        // The help page's URL gets a PHPSESSID cookie equal to the stored session id, so the web
        // page sees the same login.
        assertEquals("PHPSESSID=" + SessionManager.getInstance(manage).getValue("session_id"), CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void updateDownloadsAndInstallsOnlyTheSameApp() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "pos/app/pos_terminal.apk");
        // a download that is not this app's package is deleted
        EditionUpdateDialog dialog = openUpdate();
        // The dialog shows the update notes from the server's version reply.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().startsWith("1. 修复已知问题\n2. 优化收银速度"));
        dialog.findViewById(R.id.tv_update).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        // With no archive info registered for the path, the download is not taken as this app, so
        // it fails and the file is removed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(manage.getString(R.string.str_load_failed)));
        assertFalse(apk.exists());

        // the platform reads the download as this app with its signature: it goes to the installer
        Signature signature = new Signature(new byte[]{1, 2, 3});
        // Giving the installed app and the downloaded archive the same package name and signature
        // is what lets the check pass.
        shadowOf(manage.getPackageManager()).getInternalMutablePackageInfo(manage.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = manage.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(manage.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // a download cancelled midway does not go on into the dialog shown again
        openUpdate().findViewById(R.id.tv_update).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        dialog.show();
        // Waiting a second and draining the main looper gives a download still running the chance
        // to finish and close the dialog; it must stay open.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        openUpdate().findViewById(R.id.tv_update).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        // A complete download leaves the progress bar at 100 and a success toast.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress());
        assertEquals(manage.getString(R.string.str_load_success), ShadowToast.getTextOfLatestToast());
        // The saved file must match the server's pos_terminal-46.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ShopServer.DIR, "pos_terminal-46.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's file provider, with read permission
        // granted, rather than a file path.
        assertEquals("content://com.jalridor.pos_terminal.fileprovider/pos_app/pos_terminal.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void logoutAsksThenReturnsToLogin() throws Exception {
        menu(R.id.tv_logout);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(manage.getString(R.string.str_sure_logout), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        // Logout finishes the activity asynchronously, so the test waits before checking the toast
        // and the login screen.
        TestSupport.waitFor(manage::isFinishing);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(manage).isLogin());
    }

    /** Opens the account menu from the title and picks an entry. */
    private void menu(int id) {
        manage.findViewById(R.id.ll_title_user).performClick();
        // The popup is found through the application's shadow, since the activity holds no
        // reference the test can reach.
        PopupWindow popup = shadowOf(manage.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        // Each entry is expected to close the popup before acting.
        assertFalse(popup.isShowing());
    }

    private EditionUpdateDialog openUpdate() {
        menu(R.id.tv_update);
        // The update dialog appears only after the version check, so the latest dialog is polled
        // until it is an EditionUpdateDialog and showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditionUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (EditionUpdateDialog) ShadowDialog.getLatestDialog();
    }
}
