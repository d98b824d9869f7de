/*
 * Drives the two calling screens end to end over a real loopback socket. Each test registers a 500
 * ms ready sound and brings the screen up, then turns it. It connects as a queue client and sends
 * one JSON message of wait numbers, then checks both grids, the reply line, the cell animation,
 * the sound and the spoken text. It then restarts the server with the reset row and checks that
 * BACK finishes the screen, clears the caller flag, shuts speech down and closes the port.
 * MealMenuTest reuses the static helpers.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pickup-number displays, fed by a queue client on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CallingMachineTest {

    @After
    public void stopServer() {
        // Runs even when an assertion fails midway, so the singleton's server on its fixed port
        // does not outlive the test.
        NettyTcpServer.getInstance().disconnect();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void landscapeDisplay() throws Exception {
        display(CallingMachineHActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void portraitDisplay() throws Exception {
        display(CallingMachineNewActivity.class);
    }

    private void display(Class<? extends Activity> screen) throws Exception {
        // MediaInfo gives the ready sound a duration of 500 ms and a preparation delay of 0, so
        // the shadow player can play it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalridor.pos_terminal/" + R.raw.ready),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> rings = new ArrayList<>();
        // Keeps the shadow of every MediaPlayer the screen creates, so the ring can still be
        // checked after release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(shadow));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        waitFor(() -> ShadowToast.showedToast("服务开启"));
        // Kept to prove that this first instance is shut down once the screen is recreated.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // turned without BACK: the old screen lets go of speech and server, the new one takes the messages
        Activity activity = controller.recreate().get();
        assertTrue(shadowOf(first).isShutdown());
        waitFor(() -> "服务开启".equals(ShadowToast.getTextOfLatestToast()));
        try (Socket queue = connect("127.0.0.1")) {
            waitFor(() -> ShadowToast.showedToast("/127.0.0.1:" + queue.getLocalPort() + " 建立连接"));
            // New wait number 12 of type 2, in a list where 11 and 12 are of type 2 and 13 is of
            // type 1.
            send(queue, "{\"new_wait_num\":\"12\",\"new_wait_num_type\":\"2\",\"list\":[{\"wait_num\":\"11\",\"type\":\"2\"},"
                    + "{\"wait_num\":\"12\",\"type\":\"2\"},{\"wait_num\":\"13\",\"type\":\"1\"}]}");
            Thread.sleep(500); // handled on the network thread by now; the grids' lists change on the UI thread only
            // Still empty after 500 ms, which proves the grid changes only when the main looper
            // runs.
            assertEquals(0, count(activity.findViewById(R.id.gridView_ready)));
            // Shows the new number 12 ahead of 11.
            waitFor(() -> texts(activity.findViewById(R.id.gridView_ready)).equals(Arrays.asList("12", "11")));
            // The screen acknowledges the message with this line.
            assertEquals("i got it", reader(queue).readLine());
            // The type 1 entry, 13, goes to the other grid.
            assertEquals(Arrays.asList("13"), texts(activity.findViewById(R.id.gridView)));
            ViewGroup ready = activity.findViewById(R.id.gridView_ready);
            // Only the first cell, holding the new number, carries an animation.
            assertFalse(shadowOf(ready.getChildAt(0)).getAnimations().isEmpty());
            assertTrue(shadowOf(ready.getChildAt(1)).getAnimations().isEmpty());
            // 1.5 s of looper time is more than the 500 ms ring, so the player has finished and
            // been released by now.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertEquals(R.raw.ready, rings.get(0).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.END, rings.get(0).getState()); // played through, then released
            // The new number 12 is spoken as its two digits.
            assertEquals("请1 2号取餐", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        }
        // Closing the socket at the end of the try block makes the server toast the disconnect.
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith(" 断开连接"));

        // The reset row must bring the server up again, as shown by a fresh start toast and an
        // accepted connection.
        NettyTcpServer.getInstance().disconnect(); // the server went down: reset starts it again
        activity.findViewById(R.id.ll_reset_server).performClick();
        waitFor(() -> "服务开启".equals(ShadowToast.getTextOfLatestToast()));
        connect("127.0.0.1").close();

        // BACK finishes the screen, clears the flag, shuts speech down and stops the server, so a
        // new connection is refused.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertNull(SessionManager.getInstance(activity).getValue("flag_is_need_to_type"));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertThrows(ConnectException.class, () -> connect("127.0.0.1"));
    }

    /** Idles the main looper until the condition holds, while netty's threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep plus 20 ms looper time, giving the network
        // threads time to work; the assert below fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A client on loopback, from the given local address (any of 127/8). */
    static Socket connect(String fromIp) throws Exception {
        // Binds the local end to fromIp on any free port, so the server sees that address as the
        // client's.
        Socket socket = new Socket("127.0.0.1", NettyTcpServer.PORT, InetAddress.getByName(fromIp), 0);
        // A read gives up with SocketTimeoutException after 10 seconds instead of hanging the
        // test.
        socket.setSoTimeout(10000);
        return socket;
    }

    static void send(Socket socket, String line) throws Exception {
        // Each message is one newline-terminated UTF-8 line.
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static BufferedReader reader(Socket socket) throws Exception {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Items in the adapter of a GridView or a RecyclerView. */
    static int count(View grid) {
        // Reads the adapter's item count, not the visible children; RecyclerView and AdapterView
        // expose it differently.
        return grid instanceof RecyclerView ? ((RecyclerView) grid).getAdapter().getItemCount()
                : ((AdapterView<?>) grid).getAdapter().getCount();
    }

    /** Texts of the cells of a grid, in screen order. */
    static List<String> texts(ViewGroup grid) {
        List<String> texts = new ArrayList<>();
        // Counts only the laid-out children, and each cell must hold a tv_name TextView.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            texts.add(((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        }
        return texts;
    }
}
