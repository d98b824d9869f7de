/*
 * Shows a meal menu in two sections from JSON, and runs the shared Netty TCP server with this
 * screen as its listener. On creation the JSON saved under "meal_edit_json" is drawn before the
 * server starts. Each incoming message is either a "downLoadIP##<ip>" request, answered by sending
 * the saved JSON to matching clients, or new menu JSON that updateData parses, saves and redraws.
 * Connected channels are kept in clientChanelArray: onChannelConnect adds them and
 * onChannelDisConnect removes them, both while synchronized on the list. The server is
 * disconnected on the back key and again in onDestroy.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuOneAdapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuTwoAdapter;
import com.jalridor.pos_terminal.callingmachine.bean.MealMenuBean;
import com.jalridor.pos_terminal.callingmachine.bean.MenuBean1;
import com.jalridor.pos_terminal.callingmachine.bean.MenuBean2;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.orderstystem.view.MealRecyclerView;
import com.jalridor.pos_terminal.tcpserver.bean.ClientChanel;
import com.jalridor.pos_terminal.tcpserver.netty.NettyServerListener;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.List;

public class MealMenuActivity extends BaseActivity implements NettyServerListener<String> {
    private TextView tv_title, tv_title1, tv_other, tv_other1, tv_title2, tv_other2;
    private MealRecyclerView rv_menu1, rv_menu2;
    private View line_2, line_3;
    private SessionManager sessionManager;
    private LinearLayout ll_stype_1, ll_stype_2;
    private String msg;
    /**
     * Written from server callbacks and read while answering requests; every change and scan
     * synchronizes on this list.
     */
    List<ClientChanel> clientChanelArray = new ArrayList<>();
    private MealMenuBean mealMenuBean;
    /**
     * Both lists are handed to the adapters in initView and refilled in place by updateData, so
     * the adapters always see the current rows; assigning new list objects would leave the
     * adapters on the old ones.
     */
    private ArrayList<MenuBean1> menuBean1s = new ArrayList<>();
    private ArrayList<MenuBean2> menuBean2s = new ArrayList<>();
    private MealMenuOneAdapter mealMenuOneAdapter;
    private MealMenuTwoAdapter mealMenuTwoAdapter;
    Gson gson = new Gson();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_menu);
        sessionManager = SessionManager.getInstance(this);
        msg = sessionManager.getValue("meal_edit_json");
        // Must run before updateData, whose UI-thread block uses the views and adapters created
        // here.
        initView();
        if (msg != null) {
            updateData(msg);
        }
        startServer();
    }

    private void initView() {
        ll_stype_1 = (LinearLayout) findViewById(R.id.ll_stype_1);
        ll_stype_2 = (LinearLayout) findViewById(R.id.ll_stype_2);
        line_2 = findViewById(R.id.line_2);
        line_3 = findViewById(R.id.line_3);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_other1 = (TextView) findViewById(R.id.tv_other1);
        tv_other2 = (TextView) findViewById(R.id.tv_other2);
        rv_menu1 = (MealRecyclerView) findViewById(R.id.rv_menu1);
        rv_menu1.setLayoutManager(new LinearLayoutManager(this));
        mealMenuOneAdapter = new MealMenuOneAdapter(this, menuBean1s);
        rv_menu1.setAdapter(mealMenuOneAdapter);
        rv_menu2 = (MealRecyclerView) findViewById(R.id.rv_menu2);
        rv_menu2.setLayoutManager(new LinearLayoutManager(this));
        mealMenuTwoAdapter = new MealMenuTwoAdapter(this, menuBean2s);
        rv_menu2.setAdapter(mealMenuTwoAdapter);
    }

    private void startServer() {
        NettyTcpServer server = NettyTcpServer.getInstance();
        // The server is a singleton. Only when it is not yet running does this screen become its
        // listener and start it; otherwise only a toast is shown and setListener is not called.
        if (!server.isServerStart()) {
            server.setListener(this);
            server.start();
        } else {
            Toast.makeText(this, "服务已经开启了", Toast.LENGTH_SHORT).show();
        }
    }

    private void back() {
        stopTcpServer();
        finish();


    }


    /**
     * The started check lets back() and onDestroy() both call this.
     */
    private void stopTcpServer() {
        if (NettyTcpServer.getInstance().isServerStart()) {
            NettyTcpServer.getInstance().disconnect();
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

        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键：关闭服务并退出
            back();
        }
        // super still runs after back(), so the default back handling follows.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onMessageResponseServer(String message, String channelId) {
        if (message.startsWith("downLoadIP")) {
            String[] parts = message.split("##");
            String ip = parts[1];
            if (clientChanelArray.size() == 0) {
                return;
            }
            synchronized (clientChanelArray) {
                for (int j = 0; j < clientChanelArray.size(); j++) {
                    ClientChanel clientChanel = clientChanelArray.get(j);
                    String clientIp = clientChanel.getClientIp();
                    if (clientIp.contains("/" + ip + ":")) {
                        sendMsgToClient(sessionManager.getValue("meal_edit_json"), clientChanel);
                    }
                }
            }
        } else {
            // Any other message is taken as menu JSON.
            updateData(message);
        }
    }

    public void sendMsgToClient(String message, final ClientChanel clientChanel) {
        if (!NettyTcpServer.getInstance().isServerStart()) {
            Toast.makeText(getApplicationContext(), "未连接,请先连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Choosing the target and sending are two calls on the shared server, so the target is
        // server state set just before each send. The write result is only logged.
        NettyTcpServer.getInstance().selectChannel(clientChanel.getChannel());
        NettyTcpServer.getInstance().sendMsgToSelectedClient(message, new ChannelFutureListener() {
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

    /**
     * Gson throws on malformed JSON. A non-null result is saved back under "meal_edit_json", so it
     * is redrawn on the next creation and sent to clients that ask. The global text size is reset
     * to "0" and replaced only by a non-empty text_size: an empty text_size gives "0". It is set
     * before the redraw, so rows bound afterwards read the new value.
     */
    private void updateData(String json) {
        mealMenuBean = gson.fromJson(json, MealMenuBean.class);
        if (mealMenuBean != null) {
            sessionManager.putSessionInfo("meal_edit_json", json);
            CommonFileds.textSize = "0";
            if (mealMenuBean.text_size != null && !"".equals(mealMenuBean.text_size)) {
                CommonFileds.textSize = mealMenuBean.text_size;
            }
            // The list views read the adapters' lists, so they change only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rows are rebuilt from scratch. Items with a null or empty goods_name are
                    // dropped, so three items with one nameless item give two rows.
                    menuBean1s.clear();
                    menuBean2s.clear();
                    if (mealMenuBean.meanBean1s != null && mealMenuBean.meanBean1s.size() > 0) {
                        for (int i = 0; i < mealMenuBean.meanBean1s.size(); i++) {
                            MenuBean1 menuBean1 = mealMenuBean.meanBean1s.get(i);
                            if (menuBean1.goods_name != null && !"".equals(menuBean1.goods_name)) {
                                menuBean1s.add(menuBean1);
                            }
                        }
                    }
                    if (mealMenuBean.menuBean2s != null && mealMenuBean.menuBean2s.size() > 0) {
                        for (int i = 0; i < mealMenuBean.menuBean2s.size(); i++) {
                            MenuBean2 menuBean2 = mealMenuBean.menuBean2s.get(i);
                            if (menuBean2.goods_name != null && !"".equals(menuBean2.goods_name)) {
                                menuBean2s.add(menuBean2);
                            }
                        }
                    }
                    tv_title.setText(mealMenuBean.menuTitle);
                    tv_title1.setText(mealMenuBean.menuTitle1);
                    tv_title2.setText(mealMenuBean.menuTitle2);
                    tv_other.setText(mealMenuBean.other);
                    tv_other1.setText(mealMenuBean.other1);
                    // other1 and other2 are shown only when non-empty; other is always shown.
                    if (mealMenuBean.other1 != null && !"".equals(mealMenuBean.other1)) {
                        tv_other1.setVisibility(View.VISIBLE);
                    } else {
                        tv_other1.setVisibility(View.GONE);
                    }
                    tv_other2.setText(mealMenuBean.other2);
                    if (mealMenuBean.other2 != null && !"".equals(mealMenuBean.other2)) {
                        tv_other2.setVisibility(View.VISIBLE);
                    } else {
                        tv_other2.setVisibility(View.GONE);
                    }
                    // A section with no rows is hidden together with its divider line.
                    if (menuBean1s.size() == 0) {
                        ll_stype_1.setVisibility(View.GONE);
                        line_2.setVisibility(View.GONE);
                    } else {
                        ll_stype_1.setVisibility(View.VISIBLE);
                        line_2.setVisibility(View.VISIBLE);
                    }
                    if (menuBean2s.size() == 0) {
                        ll_stype_2.setVisibility(View.GONE);
                        line_3.setVisibility(View.GONE);
                    } else {
                        ll_stype_2.setVisibility(View.VISIBLE);
                        line_3.setVisibility(View.VISIBLE);
                    }
                    // Called after both lists are refilled so the lists redraw from the new rows.
                    mealMenuOneAdapter.notifyDataSetChanged();
                    mealMenuTwoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStartServer() {
        // Posted to the UI thread, as every server callback here that shows a toast is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MealMenuActivity.this, "服务开启", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStopServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MealMenuActivity.this, "服务关闭", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onChannelConnect(Channel channel) {
        // This address string is what downLoadIP requests are matched against, and the short id is
        // what removal matches on.
        String clientIp = channel.remoteAddress().toString();
        final ClientChanel clientChanel = new ClientChanel(clientIp, channel, channel.id().asShortText());
        synchronized (clientChanelArray) {
            clientChanelArray.add(clientChanel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MealMenuActivity.this, clientChanel.getClientIp() + " 建立连接", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onChannelDisConnect(Channel channel) {
        synchronized (clientChanelArray) {
            for (int i = 0; i < clientChanelArray.size(); i++) {
                final ClientChanel clientChanel = clientChanelArray.get(i);
                // Channels match by short id. Only the first match is removed, and the loop breaks
                // at once, so removing inside the loop cannot skip an entry.
                if (clientChanel.getShortId().equals(channel.id().asShortText())) {
                    clientChanelArray.remove(clientChanel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MealMenuActivity.this, clientChanel.getClientIp() + " 断开连接", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
        }
    }
}
