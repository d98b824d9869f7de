/*
 * Runs a pickup display that hosts a TCP server and shows order numbers in two grids, preparing
 * and ready, rebuilt from each JSON message a client sends. Netty callbacks reach the listener
 * methods, and onMessageResponseServer hands each message to doneRefeshPage. On the UI thread,
 * doneRefeshPage refills the shared lists, notifies both adapters and replies to the first
 * connected client. When a message marks a new number as ready, a sound plays, that number is
 * highlighted and, 1.5 s later, mHandler speaks it through the shared TextToSpeech. Leaving the
 * screen stops the server and shuts speech down, after which mHandler skips speaking.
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
import android.widget.LinearLayout;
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

public class CallingMachineHActivity extends BaseActivity implements View.OnClickListener, NettyServerListener<String> {
	private Context ctx;
	private SessionManager sessionManager;

	/**
	 * Backing lists shared with the two grid adapters; they are cleared and refilled in place and
	 * never replaced.
	 */
	private List<String> preparing_list;
	private List<String> ready_list;

	private AskMachineBean askMachineBean;

	private GridView gridView;
	private GridView gridView_ready;
	private GridViewAdapter grid_adapter;
	private GridViewAdapter grid_adapter_ready;

	private LinearLayout ll_one;
	private LinearLayout ll_hidden;
	private LinearLayout ll_reset_server;
	private LinearLayout ll_preparing;

	int ringRes = 0;

	/**
	 * Connected clients in connection order, guarded by locking the list itself; replies go only
	 * to the entry at index 0.
	 */
	List<ClientChanel> clientChanelArray = new ArrayList<>();

	private TextToSpeech mSpeech = null;
	/**
	 * Wait numbers to highlight in the ready grid; cleared on every refresh, so at most the newest
	 * ready number is marked.
	 */
	private Map<String, Boolean> changColorMap = new HashMap<>();
	Gson gson = new Gson();
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String wait_num = (String) msg.obj;
			// Replacing the empty string inserts a space around every character, e.g. "A12"
			// becomes " A 1 2 " and, after trim, "A 1 2".
			wait_num = wait_num.replace("", " ").trim();
			// speech may already be shut down when leaving the screen
			if (mSpeech == null) {
				return;
			}
			// QUEUE_FLUSH drops any speech still queued or playing, so a newer call cuts off an
			// older one.
			mSpeech.speak("请" + wait_num + "号取餐", TextToSpeech.QUEUE_FLUSH, null);
		}
	};
	/**
	 * False from when a message starts being applied until the UI runnable in doneRefeshPage
	 * finishes and sets it back to true.
	 */
	private boolean is_go = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_calling_machine_h);
		sessionManager = SessionManager.getInstance(this);

		ctx = this;
		ringRes = R.raw.ready;
		// The engine starts asynchronously; TTSListener only logs whether it succeeded, and
		// speaking does not wait for it.
		mSpeech = new TextToSpeech(ctx, new TTSListener());

		ready_list = new ArrayList<>();
		preparing_list = new ArrayList<>();

		ll_one = findViewById(R.id.ll_one);
		ll_one.setOnClickListener(this);

		ll_hidden = findViewById(R.id.ll_hidden);
		ll_hidden.setOnClickListener(this);

		ll_preparing = findViewById(R.id.ll_preparing);

		ll_reset_server = findViewById(R.id.ll_reset_server);
		ll_reset_server.setOnClickListener(this);

		//准备好的
		gridView_ready = findViewById(R.id.gridView_ready);
		grid_adapter_ready = new GridViewAdapter(ctx, ready_list, "0");
		gridView_ready.setAdapter(grid_adapter_ready);

		// 正在准备中
		gridView = findViewById(R.id.gridView);
		grid_adapter = new GridViewAdapter(ctx, preparing_list, "1");
		gridView.setAdapter(grid_adapter);
		//开启服务端
		startServer();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
				//开启服务端
				startServer();
				break;
		}

	}

	/**
	 * Registers this activity as the singleton server's listener and starts the server only when
	 * it is not already running; otherwise it just shows a toast and keeps the existing listener.
	 */
	private void startServer() {
		NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
		if (!nettyTcpServer.isServerStart()) {
			nettyTcpServer.setListener(this);
			nettyTcpServer.start();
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
		switch (keyCode) {
			// The super call still runs afterwards, so the default
			// back handling follows back().
			case KeyEvent.KEYCODE_BACK:
				this.back();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the session flag to "caller" each time the screen comes back; back clears the same
		// key to null.
		sessionManager.putSessionInfo("flag_is_need_to_type", "caller");
	}

	private void back() {
		// The flag is cleared first, then the server and speech are stopped, then the activity
		// finishes.
		sessionManager.putSessionInfo("flag_is_need_to_type", null);
		stopTcpServer();
		finish();
	}

	/**
	 * Called from both back and onDestroy; because mSpeech is set to null, a second call skips the
	 * speech part, and mHandler drops any delayed call still pending.
	 */
	private void stopTcpServer() {
		NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
		if (nettyTcpServer.isServerStart()) {
			nettyTcpServer.disconnect();
		}
		if (mSpeech != null) {
			mSpeech.stop();
			mSpeech.shutdown();
			mSpeech = null;
		}
	}

	/**
	 * Adds waitNum with true only if it is absent, then passes the whole map to the ready adapter.
	 */
	private void setChangeColorValue(String waitNum) {
		if (changColorMap.get(waitNum) == null) {
			changColorMap.put(waitNum, true);
		}
		grid_adapter_ready.setValue(changColorMap);
	}

	/*
	 * 服务端回复信息
	 * */
	@Override
	public void onMessageResponseServer(String message, String channelId) {
		// If an earlier message is still being applied (is_go false), this waits one second on the
		// calling thread and then applies the message without checking is_go again.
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

	private void doneRefeshPage(String message) {
		// If parsing yields null, the lists are still cleared and both grids are redrawn empty,
		// with no sound and no reply.
		askMachineBean = gson.fromJson(message, AskMachineBean.class);
		final AskMachineBean bean = askMachineBean;
		// The grids read the lists and the highlight map, so they change only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changColorMap.clear();
				ready_list.clear();
				preparing_list.clear();
				if (bean != null) {
					if (bean.list != null && bean.list.size() > 0) {
						for (AskMachineBean.WaitNumBean waitNumBean : bean.list) {
							// Type "1" goes to preparing and "2" to ready; any other type is
							// dropped. E.g. entries A/1, B/2, C/1 give preparing [A, C] and ready
							// [B].
							if ("1".equals(waitNumBean.type)) {
								preparing_list.add(waitNumBean.wait_num);
							} else if ("2".equals(waitNumBean.type)) {
								ready_list.add(waitNumBean.wait_num);
							}
						}
					}

					// Reversed so that the last entry in the message shows first: preparing [A, C]
					// becomes [C, A].
					Collections.reverse(preparing_list);
					Collections.reverse(ready_list);
					if ("2".equals(bean.new_wait_num_type)) {

						// The ring is triggered at once, and the spoken call follows 1500 ms later
						// through mHandler.
						CommonUtils.playSound(ctx, ringRes);
						Message msg = Message.obtain();
						msg.obj = bean.new_wait_num;
						setChangeColorValue(bean.new_wait_num);
						mHandler.sendMessageDelayed(msg, 1500);
					}
					//给客户端回复信息
					sendMsgToClient("i got it");
				}
				// Both grids redraw only after the lists and highlight map are final; is_go opens
				// after that.
				grid_adapter.notifyDataSetChanged();
				grid_adapter_ready.notifyDataSetChanged();
				is_go = true;
			}
		});
	}


	/*
	 * 给客户端发消息
	 * */
	public void sendMsgToClient(String msg) {
		// Without a started server, a toast is shown; with no client connected, the method returns
		// silently.
		if (!NettyTcpServer.getInstance().isServerStart()) {
			Toast.makeText(getApplicationContext(), "未连接,请先连接", Toast.LENGTH_SHORT).show();
			return;
		}

		ClientChanel clientChanel;
		synchronized (clientChanelArray) {
			if (clientChanelArray.size() == 0) {
				return;
			}
			clientChanel = clientChanelArray.get(0);
		}

		// Selects the first client's channel on the singleton server and then writes to it; the
		// listener only logs whether the write succeeded.
		NettyTcpServer.getInstance().selectChannel(clientChanel.getChannel());

		/**
		 * 给客户端channel发送消息
		 */
		NettyTcpServer.getInstance().sendMsgToSelectedClient(msg, new ChannelFutureListener() {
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
	public void onChannelConnect(Channel channel) {

		// ClientChanel keeps the remote address, the channel and its short id; onChannelDisConnect
		// matches on that id.
		String remoteAddr = channel.remoteAddress().toString();
		final ClientChanel clientChanel = new ClientChanel(remoteAddr, channel,
				channel.id().asShortText());
		// The list is locked while a client is added, and while it is searched or read elsewhere.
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
	public void onChannelDisConnect(Channel channel) {

		synchronized (clientChanelArray) {
			// Stops at the first match, so one entry at most is removed per disconnect; the toast
			// is posted to the UI thread.
			for (int i = 0; i < clientChanelArray.size(); i++) {

				final ClientChanel clientChanel = clientChanelArray.get(i);
				if (clientChanel.getShortId().equals(channel.id().asShortText())) {
					clientChanelArray.remove(clientChanel);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ctx, clientChanel.getClientIp() + " 断开连接", Toast.LENGTH_LONG).show();

						}
					});

					break;
				}

			}
		}

	}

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
}
