/*
 * Runs a pickup-number display with one grid of ready numbers and one of numbers still being
 * prepared. onCreate starts a text-to-speech engine and the shared Netty TCP server, with this
 * activity as the server's listener. Each JSON message is parsed on the calling thread, and then
 * both lists are rebuilt on the UI thread. A newly ready number rings a sound, is highlighted and
 * is read aloud 1.5 s later, and a reply goes to the first connected client. Connected channels
 * are kept in a locked list, and the back key or destruction stops the server and speech.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.callingmachine.bean.AskMachineBean;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.tcpserver.bean.ClientChanel;
import com.jalridor.pos_terminal.tcpserver.netty.NettyServerListener;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallingMachineActivity
        extends BaseActivity
        implements View.OnClickListener, NettyServerListener<String> {

    private GridView gridView;
    private GridView gridView_ready;
    private GridViewAdapter grid_adapter;
    private GridViewAdapter grid_adapter_ready;
    private Context ctx;
    int ringRes = 0;
    private List<String> ready_list;
    private List<String> preparing_list;
    private List<String> three_list;
    private ImageView iv_back;
    List<ClientChanel> clientChanelArray = new ArrayList<>();
    private TextToSpeech mSpeech = null;
    private LinearLayout ll_one;
    private LinearLayout ll_preparing;
    private LinearLayout ll_hidden;

    private Map<String, Boolean> changColorMap = new HashMap<>();
    Gson gson = new Gson();
    /**
     * Created while the activity is constructed on the main thread, so delayed speech requests run
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;


            // Space out the characters so the number is read digit by digit
            String replace = message.replace("", " ").trim();
            if (mSpeech != null) {
                // QUEUE_FLUSH drops any announcement still queued, so only the latest number is
                // spoken.
                mSpeech.speak("请" + replace + "号取餐", TextToSpeech.QUEUE_FLUSH, null);
            }

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling_machine);
        sessionManager = SessionManager.getInstance(this);
        ctx = this;
        // Played in doneRefeshPage when a number turns ready.
        ringRes = R.raw.ready;
        mSpeech = new TextToSpeech(ctx, new TTSListener());

        ready_list = new ArrayList<>();
        preparing_list = new ArrayList<>();
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_one.setOnClickListener(this);

        ll_hidden = (LinearLayout) findViewById(R.id.ll_hidden);
        ll_hidden.setOnClickListener(this);

        ll_preparing = (LinearLayout) findViewById(R.id.ll_preparing);

        ll_reset_server = (LinearLayout) findViewById(R.id.ll_reset_server);
        ll_reset_server.setOnClickListener(this);

        gridView_ready = (GridView) findViewById(R.id.gridView_ready);
        // doneRefeshPage clears and refills these two lists in place and never replaces them, so
        // notifyDataSetChanged is enough to update the grids.
        grid_adapter_ready = new GridViewAdapter(ctx, ready_list, "0");
        gridView_ready.setAdapter(grid_adapter_ready);

        gridView = (GridView) findViewById(R.id.gridView);
        grid_adapter = new GridViewAdapter(ctx, preparing_list, "1");
        gridView.setAdapter(grid_adapter);

        // The reset button calls this again later; it only starts a server that is not already
        // running.
        startServer();
    }

    private LinearLayout ll_reset_server;

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {


            // ll_one shows the preparing section and ll_hidden hides it; each does nothing if the
            // section is already in that state.
            case R.id.ll_one:

                if (ll_preparing.getVisibility() == View.GONE) {
                    ll_preparing.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_hidden:

                if (ll_preparing.getVisibility() == View.VISIBLE) {
                    ll_preparing.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_reset_server:
                startServer();

                break;

        }
    }

    private void startServer() {

        NettyTcpServer instance = NettyTcpServer.getInstance();

        // The listener is attached only when starting. An already running server keeps its earlier
        // listener, and the user just sees a toast.
        if (!instance.isServerStart()) {

            instance.setListener(this);

            instance.start();
        } else {
            Toast.makeText(ctx, "服务已经开启了", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onDestroy() {
        // Also when left without the back key, e.g. recreated: the next screen starts the server
        // as its listener.
        stopTcpServer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleanup runs, then the default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back() clears the session flag, stops the server and speech, and finishes the
            // activity. When onDestroy calls stopTcpServer again, mSpeech is already null, and
            // disconnect runs only while isServerStart reports a running server.
            back();
        }

        return super.onKeyDown(keyCode, event);
    }

    private SessionManager sessionManager;

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the session as being in caller mode while this screen is shown; back() sets the
        // same key to null.
        sessionManager.putSessionInfo("flag_is_need_to_type", "caller");
    }

    private void back() {
        sessionManager.putSessionInfo("flag_is_need_to_type", null);
        stopTcpServer();

        finish();
    }


    private ServerdListViewAdapter one_adapter;
    private ServerdListViewAdapter three_adapter;
    private ServerdListViewAdapter two_adapter;
    private ListView listView;
    private ListView two_listview;
    private ListView three_listview;
    private ListView one_listview;

    private class TTSListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                Log.i("MainActivity", "onInit: TTS引擎初始化成功");
            } else {
                Log.i("MainActivity", "onInit: TTS引擎初始化失败");
            }
        }
    }


    private void stopTcpServer() {

        if (NettyTcpServer.getInstance().isServerStart()) {
            NettyTcpServer.getInstance().disconnect();
        }
        if (mSpeech != null) {

            mSpeech.stop();
            // 关闭，释放资源
            mSpeech.shutdown();
            // Nulled so later handler messages skip speaking and a second stop call skips the
            // shutdown.
            mSpeech = null;
        }
    }


    /**
     * Adds the number only if it is absent, then hands the whole map to the ready grid's adapter.
     * doneRefeshPage clears the map first, so it holds at most the newest ready number.
     */
    private void setChangeColorValue(String contentWaitNumber) {

        if (changColorMap.get(contentWaitNumber) == null) {
            changColorMap.put(contentWaitNumber, true);
        }
        grid_adapter_ready.setValue(changColorMap);
    }


    /**
     * False while a refresh is queued on the UI thread; the refresh sets it back to true when it
     * ends.
     */
    private boolean is_go = true;

    @Override
    public void onMessageResponseServer(String message, String channelId) {


        // A message that arrives before the previous refresh has finished waits one second on the
        // calling thread. It is then processed without checking the flag again.
        if (is_go) {
            is_go = false;

            doneRefeshPage(message);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            doneRefeshPage(message);
        }
    }


    private AskMachineBean askMachineBean;

    private void doneRefeshPage(String message) {

        // The parsed bean is copied into a final local, so a later message that replaces the field
        // does not change what this runnable shows.
        askMachineBean = gson.fromJson(message, AskMachineBean.class);
        final AskMachineBean bean = askMachineBean;

        // The grids read the lists and the highlight map, so they change only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Everything is cleared first, so a null bean leaves both grids empty and nothing
                // highlighted.
                changColorMap.clear();
                ready_list.clear();
                preparing_list.clear();

                if (bean != null) {
                    if (bean.list != null && bean.list.size() > 0) {

                        for (AskMachineBean.WaitNumBean wb : bean.list) {

                            // Type "1" goes to the preparing list and "2" to the ready list;
                            // entries of any other type are dropped.
                            if ("1".equals(wb.type)) {
                                preparing_list.add(wb.wait_num);

                            } else if ("2".equals(wb.type)) {

                                ready_list.add(wb.wait_num);
                            }


                        }

                    }
                    // Reversed so the last entry in the message shows first; for example, 5, 6, 7
                    // displays as 7, 6, 5.
                    Collections.reverse(preparing_list);
                    Collections.reverse(ready_list);


                    //新的等待号
                    if("2".equals(bean.new_wait_num_type)) {

                        // The ring plays at once, and mHandler speaks the number 1500 ms later.
                        CommonUtils.playSound(ctx, ringRes);

                        Message msg = android.os.Message.obtain();
                        msg.obj = bean.new_wait_num;

                        setChangeColorValue(bean.new_wait_num);

                        mHandler.sendMessageDelayed(msg, 1500);
                    }

                    // Acknowledges each non-null parsed message, and only to the first connected
                    // client.
                    sendMsgToClient("i got it");
                }

                grid_adapter.notifyDataSetChanged();
                grid_adapter_ready.notifyDataSetChanged();

                is_go = true;
            }
        });
    }

    @Override
    public void onStartServer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, "服务开启", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onStopServer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, "服务关闭", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onChannelConnect(final Channel socketClient) {

        String remoteAddress = socketClient.remoteAddress().toString();

        // Stored with the channel's short id, which onChannelDisConnect matches to find this
        // entry.
        final ClientChanel clientChanel = new ClientChanel(remoteAddress, socketClient, socketClient.id().asShortText());

        // Every add, remove and read of the list holds its lock.
        synchronized (clientChanelArray) {
            clientChanelArray.add(clientChanel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Toast.makeText(ctx, clientChanel.getClientIp() + " 建立连接", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onChannelDisConnect(final Channel socketClient) {
        synchronized (clientChanelArray) {
            for (int i = 0; i < clientChanelArray.size(); i++) {
                final ClientChanel currentCC = clientChanelArray.get(i);
                // Only the first matching entry is removed, and the method returns at once, so the
                // loop never runs on after a removal.
                if (currentCC.getShortId().equals(socketClient.id().asShortText())) {
                    clientChanelArray.remove(currentCC);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(ctx, currentCC.getClientIp() + " 断开连接", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
            }
        }

    }





    public void sendMsgToClient(String text) {

        // doneRefeshPage calls this on the UI thread, so the toast can be shown directly.
        if (!NettyTcpServer.getInstance().isServerStart()) {
            Toast.makeText(getApplicationContext(), "未连接,请先连接", Toast.LENGTH_SHORT).show();
            return;
        }

        ClientChanel cc;
        // The first client is picked while holding the lock; the write and the logging of its
        // outcome happen after the lock is released.
        synchronized (clientChanelArray) {
            if (clientChanelArray.size() == 0){
                return;
            }
            cc = clientChanelArray.get(0);
        }
        // Selecting the channel comes first, because the send goes to whichever client is
        // selected.
        NettyTcpServer.getInstance().selectChannel(cc.getChannel());
        NettyTcpServer.getInstance().sendMsgToSelectedClient(text, new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                if (channelFuture.isSuccess()) {
                    Log.d("TAG", "Write auth successful");
                } else {
                    Log.d("TAG", "Write auth error");
                }
            }
        });

    }




}
