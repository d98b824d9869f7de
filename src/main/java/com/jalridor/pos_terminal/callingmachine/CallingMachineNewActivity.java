/*
 * Runs the same TCP-fed pickup display, with numbers split into preparing and ready lists and
 * shown in two four-column RecyclerView grids. Each JSON message is parsed, applied to the shared
 * lists on the UI thread and answered to the first connected client. A newly ready number gets a
 * ring, a highlight and a spoken call only while isAsking is true. The flag is cleared when an
 * announcement starts and set again by the utterance listener's onDone or onError, or when speak
 * refuses the request. Leaving the screen stops the server and shuts speech down, and
 * RecyclerViewGridLayoutManager lays out both grids.
 */
package com.jalridor.pos_terminal.callingmachine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class CallingMachineNewActivity extends BaseActivity implements View.OnClickListener, NettyServerListener<String> {
	private Context ctx;
	private SessionManager sessionManager;

	private ListView one_listview;
	private ListView two_listview;
	private ListView three_listview;

	private ServerdListViewAdapter one_adapter;
	private ServerdListViewAdapter two_adapter;
	private ServerdListViewAdapter three_adapter;

	private ListView listView;

	private List<String> three_list;
	private List<String> preparing_list;
	private List<String> ready_list;

	private AskMachineBean askMachineBean;

	private RecyclerView gridView;
	private RecyclerView gridView_ready;
	private CallingMachineAdapter grid_adapter;
	private CallingMachineAdapter grid_adapter_ready;

	private LinearLayout ll_one;
	private LinearLayout ll_hidden;
	private LinearLayout ll_reset_server;
	private LinearLayout ll_preparing;

	int ringRes = 0;

	List<ClientChanel> clientChanelArray = new ArrayList<>();

	private ImageView iv_back;

	private TextToSpeech mSpeech = null;
	private Map<String, Boolean> changColorMap = new HashMap<>();
	Gson gson = new Gson();
	/**
	 * True when no spoken call is pending. Example: numbers 12 and then 13 arrive as newly ready
	 * before 12 has been spoken; 13 still appears in the ready grid but gets no ring, highlight or
	 * spoken call.
	 */
	private boolean isAsking = true;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String wait_num = (String) msg.obj;
			// Inserts a space around every character and trims, e.g. "305" becomes "3 0 5".
			wait_num = wait_num.replace("", " ").trim();
			// speech may already be shut down when leaving the screen
			if (mSpeech == null) {
				return;
			}
			// Progress callbacks only fire for a request that has an utterance id, so this passes
			// "" instead of null. Without callbacks, onDone would never reset isAsking and the
			// screen would go silent after the first call.
			// A refused request (e.g. the engine failed to start) gets no callback, so the gate
			// opens here.
			if (mSpeech.speak("请" + wait_num + "号取餐", TextToSpeech.QUEUE_FLUSH, null, "") == TextToSpeech.ERROR) {
				isAsking = true;
			}
		}
	};
	private boolean is_go = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_calling_machine_new);
		sessionManager = SessionManager.getInstance(this);

		ctx = this;
		ringRes = R.raw.ready;
		mSpeech = new TextToSpeech(ctx, new TTSListener());
		// Reopens the announcement gate when an utterance finishes or fails; onStart needs no
		// action.
		mSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {

			}

			@Override
			public void onDone(String utteranceId) {
				isAsking = true;
			}

			@Override
			public void onError(String utteranceId) {
				isAsking = true;
			}
		});

		// These lists must exist before the adapters below are created with them.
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
		// Four columns per grid; the custom manager prints an IndexOutOfBoundsException raised
		// during layout instead of letting it propagate.
		gridView_ready.setLayoutManager(new RecyclerViewGridLayoutManager(this, 4));
		// The adapters keep references to ready_list and preparing_list. doneRefeshPage changes these
		// lists in place, so no new adapter is needed.
		grid_adapter_ready = new CallingMachineAdapter(ctx, ready_list, "0");
		gridView_ready.setAdapter(grid_adapter_ready);

		// 正在准备中
		gridView = findViewById(R.id.gridView);
		gridView.setLayoutManager(new RecyclerViewGridLayoutManager(this, 4));
		grid_adapter = new CallingMachineAdapter(ctx, preparing_list, "1");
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
	 * Starts the singleton server with this activity as its listener, but only when the server is
	 * not running; otherwise it shows a toast and leaves the current listener in place.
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
			// Default handling still runs after back().
			case KeyEvent.KEYCODE_BACK:
				this.back();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the session flag to "caller" on every resume; back clears it to null before
		// stopping the server.
		sessionManager.putSessionInfo("flag_is_need_to_type", "caller");
	}

	private void back() {
		sessionManager.putSessionInfo("flag_is_need_to_type", null);
		stopTcpServer();
		finish();
	}

	/**
	 * Runs from both back and onDestroy; nulling mSpeech makes a second call skip shutdown and
	 * makes mHandler drop a delayed call still pending.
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
	 * Marks waitNum true only if it is absent, then passes the map to the ready adapter; the map
	 * was cleared just before, so it holds this one number.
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
		// While an earlier message is still being applied, this sleeps one second on the calling
		// thread and then applies the message anyway.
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
		// A null result still clears both grids and redraws them empty, with no announcement and
		// no reply to the client.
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
							// Type "1" goes to preparing and "2" to ready, and any other type is
							// dropped; e.g. A/2, B/1, C/2 give ready [A, C] and preparing [B].
							if ("1".equals(waitNumBean.type)) {
								preparing_list.add(waitNumBean.wait_num);
							} else if ("2".equals(waitNumBean.type)) {
								ready_list.add(waitNumBean.wait_num);
							}
						}
					}

					// Reversal puts the last listed number first, so ready [A, C] is shown as [C,
					// A].
					Collections.reverse(preparing_list);
					Collections.reverse(ready_list);
					// Both conditions must hold: the new number is of type "2" and no call is
					// pending. The gate is closed before the ring, so it stays closed until
					// onDone, onError or a refused speak reopens it.
					if ("2".equals(bean.new_wait_num_type) && isAsking) {
						isAsking = false;
						CommonUtils.playSound(ctx, ringRes);
						Message msg = Message.obtain();
						msg.obj = bean.new_wait_num;
						setChangeColorValue(bean.new_wait_num);
						// The spoken call is posted 1500 ms after the ring is triggered; the
						// handler may find mSpeech already null and skip it.
						mHandler.sendMessageDelayed(msg, 1500);

					}
					//给客户端回复信息
					sendMsgToClient("i got it");
				}
				// Redraws both grids after the lists and highlight map are settled, then lets the
				// next message through.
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
		// Without a started server, a toast is shown; with no connected client, it returns with no
		// message. Only the client at index 0 ever receives replies.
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

		// The channel is selected on the singleton server before sendMsgToSelectedClient writes to
		// it; the listener only logs the outcome.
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

		// The short id stored here is the key onChannelDisConnect later uses to find and remove
		// this entry.
		String remoteAddr = channel.remoteAddress().toString();
		final ClientChanel clientChanel = new ClientChanel(remoteAddr, channel,
				channel.id().asShortText());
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
			// Removes only the first matching entry, breaks out of the loop at once and posts the
			// toast to the UI thread.
			for (int i = 0; i < clientChanelArray.size(); i++) {

				final ClientChanel clientChanel = clientChanelArray.get(i);
				// Clients are matched by channel short id, under the list's lock.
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

	/**
	 * Logs only whether the engine started; announcements are attempted either way, and a refused
	 * speak reopens the gate.
	 */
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

	/**
	 * GridLayoutManager whose only change is in onLayoutChildren, used for both grids.
	 */
	public class RecyclerViewGridLayoutManager extends GridLayoutManager {

		public RecyclerViewGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		/**
		 * The constructor this activity uses; GridLayoutManager lays out vertically by default.
		 */
		public RecyclerViewGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		public RecyclerViewGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
			super(context, spanCount, orientation, reverseLayout);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
}
