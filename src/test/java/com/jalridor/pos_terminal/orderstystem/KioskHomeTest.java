/*
 * Drives the terminal's home screen and the screens reached from it under Robolectric, against a
 * local ShopServer that setUp starts and tearDown stops for every test. Buttons are found by exact
 * label or id and judged by the activity they start. The settings popup is checked through
 * SessionManager, toasts and the image the attract screen shows. A small in-process content
 * provider plays the gallery so picked content URIs resolve to files. A throwaway HTTP server that
 * answers every request with 500 reaches the failure path of the meal-card page list.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.TestSupport;
import com.jalridor.pos_terminal.callingmachine.MealMenuActivity;
import com.jalridor.pos_terminal.callingmachine.MealMenuType2Activity;
import com.jalridor.pos_terminal.callingmachine.MealMenuType3Activity;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.orderstystem.utils.UriToFilePathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import shopserver.ShopServer;

import static com.jalridor.pos_terminal.orderstystem.KioskOrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terminal home, its settings popup, the meal-card pages and About. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KioskHomeTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before KioskPayTest.openTerminal puts the terminal into its
        // logged-in state.
        server = TestSupport.start();
        KioskPayTest.openTerminal();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Consumes the activity's oldest unchecked start, so checks must follow the order in which the
     * screens were started.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * findViewsWithText matches any view whose text contains the label, ignoring case, so the loop
     * clicks only exact matches. It clicks every exact match, and each match is cast to TextView.
     */
    private static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        SelectMealCardOrOrderActivity home = TestSupport.launch(SelectMealCardOrOrderActivity.class);
        // Each label is expected to start its screen directly. The menu-board label's screen is
        // then driven to check its three board types and its back button.
        tap(home, "餐卡");
        assertEquals(DownLoadHtmlActivity.class.getName(), started(home));
        tap(home, "自助点餐");
        assertEquals(AdActivity.class.getName(), started(home));
        tap(home, "菜单牌");
        SelectMealMenuActivity boards = TestSupport.next(home);
        boards.findViewById(R.id.tv_type_1).performClick();
        assertEquals(MealMenuActivity.class.getName(), started(boards));
        boards.findViewById(R.id.tv_type_2).performClick();
        assertEquals(MealMenuType2Activity.class.getName(), started(boards));
        boards.findViewById(R.id.tv_type_3).performClick();
        assertEquals(MealMenuType3Activity.class.getName(), started(boards));
        boards.findViewById(R.id.rl_pre).performClick();
        assertTrue(boards.isFinishing());
    }

    /** The gallery's side: content://media rows with their file in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by a test before the provider is registered; it is the path that every matching row
         * returns.
         */
        static String file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the _data column is offered, holding the file path.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // && binds tighter than ||. A row comes back when the URI ends in 7, or when selection
            // arguments are given and the first is 7, which covers a lookup by id. Anything else
            // gets an empty cursor, so id 8 resolves to nothing.
            if (uri.getLastPathSegment().equals("7") || args != null && args[0].equals("7")) {
                rows.addRow(new Object[]{file});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void settingsPopupTogglesKitchenPrintAndPicksTheAttractImage() throws Exception {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        SelectMealCardOrOrderActivity home = TestSupport.launch(SelectMealCardOrOrderActivity.class);
        // The menu icon opens the popup, and at first the print item shows the
        // set_kitchen_no_print label.
        home.findViewById(R.id.ic_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView print = popup.getContentView().findViewById(R.id.tv_set_print);
        assertEquals(home.getString(R.string.set_kitchen_no_print), print.getText().toString());
        // A tap stores "1" as the print type, toasts the label it showed and dismisses the popup.
        // After reopening, the label has flipped, and the next tap stores "0".
        print.performClick();
        assertEquals("1", session.getPrintType());
        assertEquals(home.getString(R.string.set_kitchen_no_print), toast());
        assertTrue(!popup.isShowing());
        home.findViewById(R.id.ic_menu).performClick();
        assertEquals(home.getString(R.string.set_kitchen_print), print.getText().toString());
        print.performClick();
        assertEquals("0", session.getPrintType());
        assertEquals(home.getString(R.string.set_kitchen_print), toast());

        // A PNG 40 pixels wide lets the attract screen's drawable be recognised by its width.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.file = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        home.findViewById(R.id.ic_menu).performClick();
        popup.getContentView().findViewById(R.id.tv_set_pic).performClick();
        // The pick must go out as ACTION_GET_CONTENT for images. The answer is a media URI with id
        // 7, which Gallery maps to the written file, and the session must keep that file path
        // rather than the URI.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picture.getPath(), session.getImageUri());
        // The first ImageUri log entry records the raw content URI.
        assertTrue(ShadowLog.getLogsForTag("ImageUri").get(0).msg.contains("content://media"));

        // A freshly launched attract screen loads the stored path, so the width check shows that
        // the picked file is displayed.
        AdActivity attract = TestSupport.launch(AdActivity.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) attract.findViewById(R.id.iv_ad)).getDrawable();
        assertEquals(40, shown.getBitmap().getWidth());
    }

    @Test
    public void pickedUrisBecomePathsOrNull() {
        Context context = RuntimeEnvironment.getApplication();
        Gallery.file = "/sdcard/DCIM/a.jpg";
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Both document authorities are registered as providers with the documents-provider intent
        // filter, so DocumentsContract treats URIs on them as document URIs.
        for (String authority : new String[]{"com.android.providers.media.documents", "com.android.externalstorage.documents"}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = info.name = info.packageName = authority;
            shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
            shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(authority, authority),
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        // File URIs give their own path. A media id goes through Gallery. The media document
        // image:7 resolves to the same row. An external-storage id under primary: is appended to
        // the external storage directory.
        assertEquals("/sdcard/b.png", UriToFilePathUtils.getFilePathByUri(context, Uri.parse("file:///sdcard/b.png")));
        assertEquals("/sdcard/DCIM/a.jpg", UriToFilePathUtils.getFilePathByUri(context, Uri.parse("content://media/external/images/media/7")));
        assertEquals("/sdcard/DCIM/a.jpg", UriToFilePathUtils.getFilePathByUri(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7")));
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/c.png", UriToFilePathUtils.getFilePathByUri(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/c.png")));
        // Each of these must give null: a media id with no row, an unknown authority, a media
        // document that is not an image, and a null URI.
        assertNull(UriToFilePathUtils.getFilePathByUri(context, Uri.parse("content://media/external/images/media/8")));
        assertNull(UriToFilePathUtils.getFilePathByUri(context, Uri.parse("content://nobody/x/1")));
        assertNull(UriToFilePathUtils.getFilePathByUri(context, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:7")));
        assertNull(UriToFilePathUtils.getFilePathByUri(context, null));
    }

    @Test
    public void mealCardPagesListOpenInX5AndReportNoneOrFailure() throws Exception {
        // The page list loads from the server in the background, so the test waits until both rows
        // are laid out before reading row 1's label.
        DownLoadHtmlActivity pages = TestSupport.launch(DownLoadHtmlActivity.class);
        RecyclerView list = pages.findViewById(R.id.rv_html);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("储值卡", ((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
        // Opening a page finishes the list and opens HtmlActivity, whose X5 WebView must load the
        // page path under the server's base URL.
        list.getChildAt(1).performClick();
        assertTrue(pages.isFinishing());
        HtmlActivity page = TestSupport.next(pages);
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.wv);
        assertEquals(server.baseUrl() + "/page/2", web.getUrl());

        // Store 3 is expected to have no pages, which brings up the no-data toast.
        CommonFileds.currentStore.stores_id = 3;
        TestSupport.launch(DownLoadHtmlActivity.class);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_no_data), toast());

        // Port 0 takes any free loopback port. The handler answers every path with 500 and no
        // body, and baseUrl is pointed at it.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        CommonFileds.baseUrl = "http://127.0.0.1:" + broken.getAddress().getPort();
        // The toast count is taken before launch so that the wait ends on a new toast, not on the
        // no-data toast still on record.
        int toasts = ShadowToast.shownToastCount();
        TestSupport.launch(DownLoadHtmlActivity.class);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_ask_fail), toast());
        broken.stop(0);

        // With no active network, the bad-network toast is expected at launch itself, with no wait
        // for a request.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        TestSupport.launch(DownLoadHtmlActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_bad_net), toast());
    }

    @Test
    public void aboutShowsDeviceOsVersionAndWebEngine() throws Exception {
        // The text joins Build's brand, model and release with app version 45 and the label for
        // the web kernel in use.
        AboutActivity about = TestSupport.launch(AboutActivity.class);
        String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
        assertEquals("手机厂商: " + Build.BRAND + "\n手机型号: " + Build.MODEL + "\n系统版本号: " + Build.VERSION.RELEASE
                + "\napp版本号： 45\nwebview内核： 系统自带内核", text);
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }
}
