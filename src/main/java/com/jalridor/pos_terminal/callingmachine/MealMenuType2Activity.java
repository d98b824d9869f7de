/*
 * Shows a one-list meal menu from JSON, and runs the shared Netty TCP server with this screen as
 * its listener. Creation draws the JSON saved under "meal_edit_json", then starts the server. A
 * "downLoadIP##<ip>" message sends the saved JSON to clients whose address holds that ip. Any
 * other message is new menu JSON that updateData parses, saves and draws. Connected channels live
 * in clientChanelArray, which is changed only while synchronized on it. The server is disconnected
 * on the back key and in onDestroy.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.callingmachine.adapter.MealMenuType2Adapter;
import com.jalridor.pos_terminal.callingmachine.bean.MealMenuBean;
import com.jalridor.pos_terminal.callingmachine.bean.MenuType2Bean;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.tcpserver.bean.ClientChanel;
import com.jalridor.pos_terminal.tcpserver.netty.NettyServerListener;
import com.jalridor.pos_terminal.tcpserver.netty.NettyTcpServer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.List;

public class MealMenuType2Activity extends BaseActivity implements NettyServerListener<String> {
    private TextView tv_type2Other, tv_type_2_title;
    private RecyclerView rv_type_2_menu;
    private SessionManager sessionManager;
    private String msg;
    Gson gson = new Gson();
    /**
     * Written by connect and disconnect callbacks and scanned for requests, always while
     * synchronized on this list.
     */
    List<ClientChanel> clientChanelArray = new ArrayList<>();
    private MealMenuBean mealMenuBean;
    /**
     * Handed to the adapter in initView and refilled in place, so the adapter keeps seeing current
     * rows.
     */
    private ArrayList<MenuType2Bean> menuType2Beans = new ArrayList<>();
    private MealMenuType2Adapter mealMenuType2Adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_menu_type2);
        sessionManager = SessionManager.getInstance(this);
        msg = sessionManager.getValue("meal_edit_json");
        // Must run before updateData, whose UI-thread block uses the title views and the adapter.
        initView();
        if (msg != null) {
            updateData(msg);
        }
        startServer();
    }

    /**
     * Gson throws on malformed JSON. A non-null result is saved back as the stored menu, so it is
     * redrawn on the next creation and sent to clients that ask. The global text size starts at
     * "0" and takes text_size1 only when that is non-empty. It is set before the redraw, so rows
     * bound afterwards use it.
     */
    private void updateData(String json) {
        mealMenuBean = gson.fromJson(json, MealMenuBean.class);
        if (mealMenuBean != null) {
            sessionManager.putSessionInfo("meal_edit_json", json);
            CommonFileds.textSize = "0";
            if (mealMenuBean.text_size1 != null && !"".equals(mealMenuBean.text_size1)) {
                CommonFileds.textSize = mealMenuBean.text_size1;
            }
            // The list view reads the adapter's list, so it changes only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuType2Beans.clear();
                    if (mealMenuBean.menuType2Beans != null) {
                        for (int i = 0; i < mealMenuBean.menuType2Beans.size(); i++) {
                            MenuType2Bean menuType2Bean = mealMenuBean.menuType2Beans.get(i);
                            // A row is kept when any of its three texts is non-empty. Example:
                            // meal name "", menu name null and explain "x" is kept; all three
                            // empty or null is dropped.
                            if ((menuType2Bean.goods_meal_name != null && !"".equals(menuType2Bean.goods_meal_name)) ||
                                    (menuType2Bean.goods_menu_name != null && !"".equals(menuType2Bean.goods_menu_name)) ||
                                    (menuType2Bean.goods_explain != null && !"".equals(menuType2Bean.goods_explain))) {
                                menuType2Beans.add(menuType2Bean);
                            }
                        }
                    }
                    tv_type_2_title.setText(mealMenuBean.menutype2Title);
                    tv_type2Other.setText(mealMenuBean.type2Other);
                    mealMenuType2Adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void startServer() {
        NettyTcpServer server = NettyTcpServer.getInstance();
        // The server is a singleton; only a server not yet running gets this screen as listener
        // and is started.
        if (!server.isServerStart()) {
            server.setListener(this);
            server.start();
        } else {
            Toast.makeText(this, "服务已经开启了", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        tv_type_2_title = (TextView) findViewById(R.id.tv_type_2_title);
        rv_type_2_menu = (RecyclerView) findViewById(R.id.rv_type_2_menu);
        tv_type2Other = (TextView) findViewById(R.id.tv_type2Other);
        rv_type_2_menu.setLayoutManager(new LinearLayoutManager(this));
        mealMenuType2Adapter = new MealMenuType2Adapter(this, menuType2Beans);
        rv_type_2_menu.setAdapter(mealMenuType2Adapter);
    }

    private void back() {
        stopTcpServer();
        finish();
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
        // super still runs after back(), so default back handling follows.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The started check lets both back() and onDestroy() call this.
     */
    private void stopTcpServer() {
        if (NettyTcpServer.getInstance().isServerStart()) {
            NettyTcpServer.getInstance().disconnect();
        }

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
            updateData(message);
        }
    }

    public void sendMsgToClient(String message, final ClientChanel clientChanel) {
        if (!NettyTcpServer.getInstance().isServerStart()) {
            Toast.makeText(getApplicationContext(), "未连接,请先连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // The target channel is set on the shared server just before each send; the write result
        // is only logged.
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

    @Override
    public void onStartServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MealMenuType2Activity.this, "服务开启", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStopServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MealMenuType2Activity.this, "服务关闭", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onChannelConnect(Channel channel) {
        // The address string is matched by downLoadIP requests, and the short id by disconnect
        // handling.
        String clientIp = channel.remoteAddress().toString();
        final ClientChanel clientChanel = new ClientChanel(clientIp, channel, channel.id().asShortText());
        synchronized (clientChanelArray) {
            clientChanelArray.add(clientChanel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MealMenuType2Activity.this, clientChanel.getClientIp() + " 建立连接", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onChannelDisConnect(Channel channel) {
        synchronized (clientChanelArray) {
            for (int i = 0; i < clientChanelArray.size(); i++) {
                final ClientChanel clientChanel = clientChanelArray.get(i);
                // The first entry with the same short id is removed, and the loop breaks at once,
                // so removing during the loop skips nothing.
                if (clientChanel.getShortId().equals(channel.id().asShortText())) {
                    clientChanelArray.remove(clientChanel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MealMenuType2Activity.this, clientChanel.getClientIp() + " 断开连接", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
        }
    }
}
