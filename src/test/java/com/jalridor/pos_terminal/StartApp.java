package com.jalridor.pos_terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import com.jalridor.pos_terminal.common.Preference;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher, Robolectric as the app's host: the shop server stand-in
 * (stubs/server) on a free loopback port, set as the app's server ("practice" in sendMsg), the
 * application from the manifest, the LAUNCHER activity, the main looper run past the splash, each
 * started activity brought up in turn; prints the activity on screen and writes a PNG of its window (-Dshot=file, default
 * target/screen.png). Not a test: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Run as a test only so the Robolectric runner hosts the app. It asserts nothing and always
     * passes unless something throws.
     */
    @Test
    public void start() throws Exception {
        // Port 0 takes any free port; baseUrl() gives the address actually bound.
        ShopServer server = ShopServer.start(0);
        new Preference(RuntimeEnvironment.getApplication(), "sendMsg").putString("practice", server.baseUrl());
        System.out.println("Shop server: " + server.baseUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.jalridor.pos_terminal");
        // The first LAUNCHER activity of the package. get(0) throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Activity activity = launch(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // Set with -Dseconds, default 3. Each round idles 100 ms of looper time, so 3 seconds give
        // 30 rounds.
        long seconds = Long.getLong("seconds", 3);
        for (long i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Real time for other threads to post their work to the main looper before the next
            // round.
            Thread.sleep(20);
            // Only one started intent is taken per round. Each one found replaces the activity
            // that is watched and shot.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
        }
        System.out.println("On screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the landscape qualifiers give a window about 1280 by 800
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
