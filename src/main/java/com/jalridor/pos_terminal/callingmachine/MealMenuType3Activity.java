/*
 * Shows a two-list menu screen and runs as a TCP server that receives menu JSON from clients. On
 * create it reads the last saved JSON from the session store and renders it, then starts the
 * shared NettyTcpServer with this activity as its listener. An incoming message that starts with
 * "downLoadIP" sends the saved JSON back to matching connected clients. Any other message replaces
 * the shown menu and is saved as the new JSON. The connect and disconnect callbacks add and remove
 * channels in clientChanelArray while holding that list's lock, and the server is stopped on the
 * back key and in onDestroy.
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
import com.jalridor.pos_terminal.callingmachine.adapter.MealType3HotAdapter;
import com.jalridor.pos_terminal.callingmachine.adapter.MealType3NomalAdapter;
import com.jalridor.pos_terminal.callingmachine.bean.MealMenuBean;
import com.jalridor.pos_terminal.callingmachine.bean.MenuType3HotBean;
import com.jalridor.pos_terminal.callingmachine.bean.MenuType3NomalBean;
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

public class MealMenuType3Activity extends BaseActivity implements NettyServerListener<String> {
    private RecyclerView rv_normal,rv_hot;
    private SessionManager sessionManager;
    private String msg;
    private MealMenuBean mealMenuBean;
    private TextView tv_type3_title,tv_type3Other;
    private MealType3NomalAdapter mealType3NomalAdapter;
    private MealType3HotAdapter mealType3HotAdapter;
    /**
     * Both lists are handed to the adapters in initView and are only cleared and refilled, never
     * reassigned, so the adapters keep seeing the current rows.
     */
    private ArrayList<MenuType3NomalBean> menuType3NomalBeans =new ArrayList<>();
    private ArrayList<MenuType3HotBean> menuType3HotBeans =new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Filled and emptied from the server's channel callbacks; every access that walks or changes
     * it holds a lock on the list itself.
     */
    List<ClientChanel> clientChanelArray = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_menu_type3);
        sessionManager = SessionManager.getInstance(this);
        msg = sessionManager.getValue("meal_edit_json");
        // Must run before updateData: when called on the UI thread, the posted runnable runs at
        // once and needs the adapters and text views.
        initView();
        if (msg!=null){
            updateData(msg);
        }
        startServer();

    }

    /**
     * Parses the JSON into a MealMenuBean and, if Gson gives a non-null result, saves it and
     * rebuilds both lists. It is called from onCreate and from the server callback, so the list
     * work is posted to the UI thread.
     */
    private void updateData(String msg) {
        mealMenuBean = gson.fromJson(msg,MealMenuBean.class);
        // Gson returns null for a null or empty string, so nothing is saved or redrawn in that
        // case.
        if (mealMenuBean==null)
            return;

        // Saved only after a successful parse, so the next launch and later "downLoadIP" replies
        // use this same menu.
        sessionManager.putSessionInfo("meal_edit_json",msg);

        // This static string is read by every adapter at bind time as a size offset. It is reset
        // to "0" so a menu without text_size2 does not keep the previous menu's offset. Because it
        // is set before notifyDataSetChanged, the new rows bind with the new size.
        CommonFileds.textSize = "0";
        if (mealMenuBean.text_size2!=null&&!"".equals(mealMenuBean.text_size2)){
            CommonFileds.textSize = mealMenuBean.text_size2;
        }
        // The list views read the adapters' lists, so they change only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuType3NomalBeans.clear();
                menuType3HotBeans.clear();
                if (mealMenuBean.menuType3NomalBeans!=null){
                    for (int i = 0;i<mealMenuBean.menuType3NomalBeans.size();i++){
                        MenuType3NomalBean type3NomalBean = mealMenuBean.menuType3NomalBeans.get(i);
                        // Rows with a null or empty goods_name_and_price are dropped, so blank
                        // entries in the JSON leave no gaps.
                        if (type3NomalBean.goods_name_and_price!=null&&!"".equals(type3NomalBean.goods_name_and_price)){
                            menuType3NomalBeans.add(type3NomalBean);
                        }
                    }
                }
                if (mealMenuBean.menuType3HotBeans!=null){
                    for (int i = 0;i<mealMenuBean.menuType3HotBeans.size();i++){
                        MenuType3HotBean type3HotBean = mealMenuBean.menuType3HotBeans.get(i);
                        // Same filter for the hot list, keyed on goods_name.
                        if (type3HotBean.goods_name!=null&&!"".equals(type3HotBean.goods_name)){
                            menuType3HotBeans.add(type3HotBean);
                        }
                    }
                }
                tv_type3_title.setText(mealMenuBean.menutype3Title);
                tv_type3Other.setText(mealMenuBean.type3Other);
                mealType3NomalAdapter.notifyDataSetChanged();
                mealType3HotAdapter.notifyDataSetChanged();
            }
        });

    }

    private void initView() {
        tv_type3_title = findViewById(R.id.tv_type3_title);
        tv_type3Other = findViewById(R.id.tv_type3Other);
        rv_normal = findViewById(R.id.rv_normal);

        rv_normal.setLayoutManager(new LinearLayoutManager(this));
        mealType3NomalAdapter = new MealType3NomalAdapter(this,menuType3NomalBeans);
        rv_normal.setAdapter(mealType3NomalAdapter);

        rv_hot = findViewById(R.id.rv_hot);
        rv_hot.setLayoutManager(new LinearLayoutManager(this));
        mealType3HotAdapter = new MealType3HotAdapter(this,menuType3HotBeans);
        rv_hot.setAdapter(mealType3HotAdapter);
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
        if(keyCode == KeyEvent.KEYCODE_BACK)
            back();
        return super.onKeyDown(keyCode, event);
    }
    private void back() {
        stopTcpServer();
        finish();
    }
    private void stopTcpServer() {
        if (NettyTcpServer.getInstance().isServerStart()) {
            NettyTcpServer.getInstance().disconnect();
        }
    }
    /**
     * Sets the listener only when the server is not yet running. If another screen already started
     * it, that screen stays the listener and this activity gets no callbacks.
     */
    private void startServer() {
        NettyTcpServer server = NettyTcpServer.getInstance();
        if (!server.isServerStart()) {
            server.setListener(this);
            server.start();
        } else {
            Toast.makeText(this, "服务已经开启了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageResponseServer(String message, String channelId) {
        // The requested IP is the text after the first "##", e.g. "downLoadIP##A##B" gives "A".
        if (message.startsWith("downLoadIP")){
            String ip = message.split("##")[1];
            // Returns early when nobody is connected; this size check is made before the lock is
            // taken.
            if (clientChanelArray.size()==0){
                return;
            }
            synchronized (clientChanelArray) {
                for (int i = 0;i<clientChanelArray.size();i++){
                    ClientChanel clientChanel = clientChanelArray.get(i);
                    // The client IP string comes from the channel's remote address, with a slash
                    // before the IP and a colon before the port. Matching "/ip:" keeps one IP from
                    // matching inside a longer one that starts with the same digits.
                    if (clientChanel.getClientIp().contains("/" + ip + ":")){
                        sendMsgToClient(sessionManager.getValue("meal_edit_json"),clientChanel);
                    }
                }
            }

        }else {
            updateData(message);
        }
    }

    /**
     * 自己定义的发送方法
     */
    public void sendMsgToClient(String msg,ClientChanel clientChanel) {
        if (!NettyTcpServer.getInstance().isServerStart()) {
            Toast.makeText(getApplicationContext(), "未连接,请先连接", Toast.LENGTH_SHORT).show();
            return;
        }
        NettyTcpServer.getInstance().selectChannel(clientChanel.getChannel());
        NettyTcpServer.getInstance().sendMsgToSelectedClient(msg, new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {                //回调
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
                Toast.makeText(MealMenuType3Activity.this, "服务开启", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onStopServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MealMenuType3Activity.this, "服务关闭", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onChannelConnect(Channel channel) {
        // The remote address text is kept for display and for the "downLoadIP" match.
        String ip = channel.remoteAddress().toString();
        // The channel's short id is stored as the key that onChannelDisConnect matches on.
        final ClientChanel clientChanel = new ClientChanel(ip, channel,channel.id().asShortText());
        synchronized (clientChanelArray){
            clientChanelArray.add(clientChanel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = clientChanel.getClientIp() +" 建立连接";
                    Toast.makeText(MealMenuType3Activity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onChannelDisConnect(Channel channel) {
        synchronized (clientChanelArray) {
            for(int i=0;i<clientChanelArray.size();i++){
                final ClientChanel clientChanel = clientChanelArray.get(i);
                // Removes only the first entry with this short id. The break stops the loop
                // straight after the removal, so the changed list is not walked any further.
                if (clientChanel.getShortId().equals(channel.id().asShortText())) {
                    clientChanelArray.remove(clientChanel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = clientChanel.getClientIp() +" 断开连接";
                            Toast.makeText(MealMenuType3Activity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
        }
    }
}
