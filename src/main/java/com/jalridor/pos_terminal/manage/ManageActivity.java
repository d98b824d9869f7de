/*
 * Runs the main POS management screen. It has a title bar showing the signed-in user, a fragment
 * area that switches between a store picker and a per-store management fragment, and an optional
 * presentation on a second display. onCreate wires things in a fixed order: initValue builds the
 * dialogs, the image loader and the first fragment transaction; initTitle binds the title views;
 * initService creates the Retrofit APIService and reads the session values that getNewVersion,
 * logOut and the fragments then use. The activity publishes itself through
 * CommonFileds.manageActivity and shares the current store, the second display and the open
 * activity list with other code through CommonFileds. Startup also removes cart rows of expired
 * local orders and runs a silent version check.
 */
package com.jalridor.pos_terminal.manage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.SecondaryScreenDislay;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.FileUtils;
import com.jalridor.pos_terminal.common.PermissionConstants;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.EditionUpdateDialog;
import com.jalridor.pos_terminal.custom.dialog.HelpDialog;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.custom.popup.SettingPopupWindow;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.log.bean.LogoutRequest;
import com.jalridor.pos_terminal.log.bean.LogoutResponse;
import com.jalridor.pos_terminal.manage.bean.BaseResponse;
import com.jalridor.pos_terminal.manage.bean.GetNewVersionRequest;
import com.jalridor.pos_terminal.manage.bean.GetNewVersionResult;
import com.jalridor.pos_terminal.manage.bean.InsertCrashLogRequest;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.jalridor.pos_terminal.manage.fragment.ManageFragment;
import com.jalridor.pos_terminal.manage.fragment.StoreFragment;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.orderstystem.AboutActivity;
import com.jalridor.pos_terminal.print.MyPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 主界面：默认显示店铺选择界面 StoreFragment，选择店铺后切换到管理界面 ManageFragment。
 */
public class ManageActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = ManageActivity.class.getSimpleName();
	private TextView tv_new;// 更新显示

	private FragmentManager fragmentManager;
	/**
	 * Reassigned on each fragment switch because a FragmentTransaction can be committed only once;
	 * commit() always commits whatever this field holds.
	 */
	private FragmentTransaction transaction;

	private TextView tv_title_store;// 返回店铺选择
	private TextView tv_title_pos;// 当前店铺名称
	private ImageView iv_title_user;// 用户头像
	private ImageView iv_title_checker;// 审核状态
	private TextView tv_title_username;// 用户昵称
	private ImageView iv_title_setting;// 设置按钮
	
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public HelpDialog helpDialog;
	private PromptDialog promptDialog;// 退出登录确认框
	public WaitDialog waitDialog;// 等待提示框
	private EditionUpdateDialog updateDialog;// 版本更新提示框

	private SessionManager sessionManager;

	private String sessionId;
	private String userId;
	private String userIcon;

	/**
	 * Time in ms of the last back press that showed the exit hint. 0 means none yet, so the first
	 * press always counts as more than 2000 ms after the previous one.
	 */
	private long clickTime = 0;

	public String printerset_me_str;
	public String net_me_str;
	public String wifi_me_str;
	public String mem_me_str;

	public String ps = "";
	public String pf = "";

	public String str_printer_me = "";
	public String str_bad_net;
	private String str_tips0;
	public String str_ask_fail;
	private String str_sure_logout;// 确认要退出登录？
	private String maxmemory;
	private String totalmemory;
	private String freememory;

	private StoreFragment storeFragment;// 店铺选择界面
	private ManageFragment manageFragment;// 管理界面

	private InputMethodManager inputMethodManager;

	private SettingPopupWindow popupWindow;

	private DataBaseHelper dataBaseHelper;

	// 在 Store ，Manage 的界面都能用的，主要是生成了一个 retrofit
	private APIService mAPIService;
	
	public LinearLayout ll_title;
	public View openPosView;
	
	public boolean isNeedToOpenPos = false;
	
	public LinearLayout ll_practice;
	public TextView tv_practice;
	
	public LinearLayout ll_search;
	public TextView tv_search;
	public TextView tv_cancel;
	public TextView tv_copy;

	/**
	 * Drives the blinking dev-server banner. It stays null when the base URL has no "dev", which
	 * is why onDestroy checks it before cancelling.
	 */
	Timer timer = null;

	/**
	 * Setup order matters. initValue runs first because it creates waitDialog and the transaction
	 * used below. initTitle comes before initService because initService writes the user name and
	 * avatar into title views. initService comes before the fragment because StoreFragment
	 * receives mAPIService. When CommonUtils.isNeedRestart reports true, setup stops right after
	 * the layout is set, so none of the fields below are initialised.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage);
		if (CommonUtils.isNeedRestart(this)) {
			return;
		}
		// Published globally so other screens can reach this activity; the copy action in onClick
		// also takes its clipboard service and Toast context from here.
		CommonFileds.manageActivity = this;
		
		// Checks the write permissions under request code 9; setup continues whatever this check
		// returns.
		CommonUtils.isPermissionsAllGranted(this,
                PermissionConstants.permArray_write,
                9);

		initValue();
		initTitle();
		initService();
		// The same WaitDialog instance is handed to StoreFragment and is also dismissed by the
		// getNewVersion callbacks.
		waitDialog.showDialog(null, true);// 显示“加载中”提示框
		storeFragment = new StoreFragment(this,mAPIService ,waitDialog);
		transaction.add(R.id.main_fragment, storeFragment);
		commit();

		deleteOverTimeOrders();

		initPromptDialog2();

		helpDialog = new HelpDialog(this, sessionManager);

		// Passing true makes the check silent: no offline toast and no update dialog, only the
		// blinking tv_new marker when an update is needed.
		getNewVersion(true);

	}

	/**
	 * isAsked records that the overlay question was answered or the presentation was shown.
	 * isNeedAskAgain is set when the user went to settings, so onResume rechecks the permission on
	 * return without prompting again.
	 */
	private boolean isAsked = false;
	private boolean isNeedAskAgain = false;
	private PromptDialog promptDialog2;

	/**
	 * Confirm sends the user to system settings to grant the overlay permission and flags a
	 * recheck for the next onResume. Cancel marks the question answered, so onResume stops trying
	 * for this activity instance.
	 */
	private void initPromptDialog2() {
		promptDialog2 = new PromptDialog(this,getString(R.string.str_set_display));
		promptDialog2.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int from) {
				isAsked = true;
				isNeedAskAgain = true;
				CommonUtils.goToSettings(ManageActivity.this);
			}
			
			@Override
			public void cancel() {
				isNeedAskAgain = false;
				isAsked = true;
			}
		});
	}

	/**
	 * Measures this process's Java heap in megabytes. Each Runtime byte count is divided by
	 * 1024*1024, so a maxMemory of 268435456 bytes gives 256.0, and each value is passed to
	 * getScaleFloat with scale 2. mem_me_str ends in the form m:<max>|u:<total>|f:<free>, for
	 * example m:256.0|u:30.5|f:12.25, where u is the heap currently allocated. It runs on every
	 * onResume so the string stays current.
	 */
	public void getMemUsed() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int mem = am.getMemoryClass();
		System.out.println("memory: " + mem);
		float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
		float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
		float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
		Log.e("mem", "maxMemory: " + maxMemory);
		Log.e("mem", "totalMemory: " + totalMemory);
		Log.e("mem", "freeMemory: " + freeMemory);
		maxMemory = CommonUtils.getScaleFloat(maxMemory, 2);
		totalMemory = CommonUtils.getScaleFloat(totalMemory, 2);
		freeMemory = CommonUtils.getScaleFloat(freeMemory, 2);
		mem_me_str = maxmemory + ":" + maxMemory + "|";
		mem_me_str += totalmemory + ":" + totalMemory + "|";
		mem_me_str += freememory + ":" + freeMemory;
		mem_me_str = "m:" + maxMemory + "|";
		mem_me_str += "u:" + totalMemory + "|";
		mem_me_str += "f:" + freeMemory;
	}

	/**
	 * Tries to show the customer-facing presentation on displays[1]. It runs only while the
	 * overlay question is unanswered or a settings visit is pending, only on API 23 and later, and
	 * only with at least two displays. Trace: a first resume without permission shows
	 * promptDialog2. After confirm and return, isNeedAskAgain is true, so the permission is
	 * rechecked but the prompt is not shown twice. After cancel, both checks stop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMemUsed();

		if (!isAsked || isNeedAskAgain) {
			DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
			Display[] displays = dm.getDisplays();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (displays.length >= 2) {
					if (Settings.canDrawOverlays(this)) {
						try {
							// The flags are set before the presentation is created, so a failure
							// inside this try block is not retried on later resumes.
							isAsked = true;
							isNeedAskAgain = false;
							CommonFileds.secondaryScreenDislay = new SecondaryScreenDislay(this, displays[1]);
							// From Android 11 a presentation's window type is fixed by its window
							// context, and setting another one makes show() throw.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
								CommonFileds.secondaryScreenDislay.getWindow().setType((WindowManager.LayoutParams
										.TYPE_SYSTEM_ALERT));
							}
							CommonFileds.secondaryScreenDislay.show();
							CommonUtils.updateDisplay(null,false);
						} catch (Exception e) {
							// Any failure while creating or showing the presentation clears the
							// shared reference, so code that checks it for null sees no second
							// screen.
							CommonFileds.secondaryScreenDislay = null;
						}
					} else if (!isNeedAskAgain) {
						promptDialog2.showDialog(PromptDialog.DialogType.TYPE_CONFIRM);
					}
				}
			}
		}
	}

	/**
	 * 初始化各个变量
	 */
	private void initValue() {
		// Builds the state the rest of the activity depends on: the database helper used by
		// deleteOverTimeOrders, the global image loader, localised strings, the shared WaitDialog,
		// the first fragment transaction, and the popup and dialogs.
		dataBaseHelper = DataBaseHelper.getInstance(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Memory cache is 20971520 bytes (20 MB) and disc cache is 104857600 bytes (100 MB).
		configuration = new ImageLoaderConfiguration.Builder(this).memoryCacheSize(20971520).// 内存设置
				discCacheSize(104857600).// 磁盘设置
				build();

		// Images are cached on disk only and decoded as RGB_565, two bytes per pixel instead of
		// four for ARGB_8888, and subsampled by an integer factor to cut memory further.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(
						ImageScaleType.IN_SAMPLE_INT).build();

		// ImageLoader is a process-wide singleton and is given the configuration above before
		// loadImage uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);

		// 初始化字符串（多语言）
		str_bad_net = getString(R.string.str_bad_net);
		str_ask_fail = getString(R.string.str_ask_fail);
		str_sure_logout = getString(R.string.str_sure_logout);
		str_tips0 = getString(R.string.str_tips0);
		maxmemory = getString(R.string.maxmemory);
		totalmemory = getString(R.string.totalmemory);
		freememory = getString(R.string.freememory);

		waitDialog = new WaitDialog(this);
		fragmentManager = getSupportFragmentManager();
		// First transaction; onCreate commits it after adding StoreFragment.
		transaction = fragmentManager.beginTransaction();

		initPopupWindow();
		initPromptDialog();
		initEditionUpdateDialog();

	}

	/**
	 * 初始化网络请求的接口
	 */
	private void initService() {
		// 网络访问超时
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(3, TimeUnit.MINUTES)
				.connectTimeout(3,TimeUnit.MINUTES)
				.writeTimeout(3,TimeUnit.MINUTES)
				.build();

		// Every call through mAPIService shares one OkHttp client whose connect, read and write
		// timeouts are three minutes each. JSON bodies are converted with Gson against
		// CommonFileds.baseUrl.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(CommonFileds.baseUrl)
				.addConverterFactory(GsonConverterFactory.create())//配置默认的Gson转换工厂
				.client(client)//设置client
				.build();

		mAPIService = retrofit.create(APIService.class);

		// 获取当前用户信息
		sessionManager = SessionManager.getInstance(this);

		// The session id goes with the version and logout calls; userId is stamped on each crash
		// log request.
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");
		userIcon = sessionManager.getUserDetails().get("icon");
		String viewUserName = sessionManager.getUserDetails().get("viewUserName");
		tv_title_username.setText(viewUserName);
		// The avatar is skipped when the session has no icon URL, because loadImage returns on
		// null or blank.
		loadImage(userIcon, iv_title_user);

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		// 色块高度
		View view_title = findViewById(R.id.view_title);
		// Forces the coloured title block to maxTitleHeight, creating layout params when the view
		// has none.
		ViewGroup.LayoutParams viewTitlelayoutParams = view_title.getLayoutParams();
		if (viewTitlelayoutParams == null) {
			viewTitlelayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					maxTitleHeight);
			view_title.setLayoutParams(viewTitlelayoutParams);
		} else if (viewTitlelayoutParams.height != maxTitleHeight) {
			viewTitlelayoutParams.height = maxTitleHeight;
		}

		tv_new = (TextView) findViewById(R.id.tv_new);

		LinearLayout ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
		ImageView iv_title_flag = (ImageView) findViewById(R.id.iv_title_flag);
		TextView tv_title_login = (TextView) findViewById(R.id.tv_title_login);// 暂时没有作用
		tv_title_pos = (TextView) findViewById(R.id.tv_title_pos);
		tv_title_store = (TextView) findViewById(R.id.tv_title_store);

		LinearLayout ll_title_user = (LinearLayout) findViewById(R.id.ll_title_user);
		LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
		iv_title_user = (ImageView) findViewById(R.id.iv_title_user);// 用户头像
		iv_title_checker = (ImageView) findViewById(R.id.iv_title_checker);// 审核状态
		tv_title_username = (TextView) findViewById(R.id.tv_title_username);
		iv_title_setting = (ImageView) findViewById(R.id.iv_title_setting);

		iv_title_setting.setImageResource(R.drawable.icon_spread);

		// 控制显示界面
		iv_title_setting.setVisibility(View.VISIBLE);
		// 默认显示店铺选择界面
		ll_title_left.setVisibility(View.VISIBLE);
		// The initial state matches the store picker: the store name and back-to-store labels stay
		// hidden until changeFragment shows a store.
		iv_title_flag.setVisibility(View.GONE);
		tv_title_login.setVisibility(View.GONE);
		tv_title_pos.setVisibility(View.GONE);
		tv_title_store.setVisibility(View.GONE);
		ll_title_user.setVisibility(View.VISIBLE);
		iv_title_checker.setVisibility(View.GONE);
		// 隐藏不用的界面
		ll_title_right.setVisibility(View.GONE);

		// Both title labels share one params object with a 3 dp top margin and a 2 dp right
		// margin, converted to pixels for this screen's density.
		int margin = CommonUtils.dp2px(this, 2);
		int margin_top = CommonUtils.dp2px(this, 3);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, margin_top, margin, 0);
		tv_title_pos.setLayoutParams(layoutParams);
		tv_title_store.setLayoutParams(layoutParams);

		// 添加点击响应
		addClickListener(tv_title_pos);
		// Through onClick, tv_title_store leads back to the store picker and ll_title_user opens
		// the settings popup.
		addClickListener(tv_title_store);
		addClickListener(ll_title_user);
		
		// Tapping the dev banner reveals ll_search, which shows the base URL with cancel and copy
		// actions.
		ll_practice = findViewById(R.id.ll_practice);
		ll_practice.setOnClickListener(this);
		tv_practice = findViewById(R.id.tv_practice);
		
		ll_search = findViewById(R.id.ll_search);
		tv_search = findViewById(R.id.tv_search);
		tv_cancel = findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_copy = findViewById(R.id.tv_copy);
		tv_copy.setOnClickListener(this);
		
		ll_title = findViewById(R.id.ll_title);

		// 显示服务器标志
		setFontWaver();
	}

	private void setFontWaver() {

		// Always filled with the base URL so the copy action in onClick can put it on the
		// clipboard.
		tv_search.setText(CommonFileds.baseUrl);
		// Servers whose base URL contains "dev" get a banner whose text blinks red every 500 ms.
		// onDestroy cancels the timer.
		if (CommonFileds.baseUrl.contains("dev")) {
			ll_practice.setVisibility(View.VISIBLE);
			timer = new Timer();
			// The first tick comes after 1 ms and then every 500 ms, so one full hide-and-show
			// cycle takes one second.
			timer.schedule(new RequestTimerTask(), 1, 500);
		} else {
			ll_practice.setVisibility(View.GONE);
		}
	}

	/**
	 * The Timer runs on its own thread, so each tick posts the colour change to the UI thread. The
	 * change flag alternates transparent and red and is only touched there.
	 */
	class RequestTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (change) {
						change = false;
						tv_practice.setTextColor(android.graphics.Color.TRANSPARENT);
					} else {
						change = true;
						tv_practice.setTextColor(android.graphics.Color.RED);
					}
				}
			});
		}
	}
	
	/**
	 * True after a tick turned the text red; the next tick makes it transparent.
	 */
	boolean change = false;

	/**
	 * Switches between the store picker and the management screen. Passing storeFragment hides it,
	 * shows the management fragment (creating one if needed) and puts the current store name in
	 * the title. Passing any other fragment hides that fragment and shows storeFragment again. A
	 * non-null storeBean that is a different object from CommonFileds.currentStore becomes the
	 * current store and discards the old ManageFragment, so a fresh one is built for that store.
	 */
	public void changeFragment(Fragment fragment, StoreBean storeBean) {

		// A new transaction is needed because the previous one has already been committed.
		transaction = fragmentManager.beginTransaction();

		if (storeBean != null && storeBean != CommonFileds.currentStore) {
			CommonFileds.currentStore = storeBean;
			if (manageFragment != null) {
				transaction.remove(manageFragment);
				manageFragment = null;
			}
		}

		if (fragment == storeFragment) {
			// 隐藏店铺选择界面
			transaction.hide(fragment);
			// 显示管理界面
			if (manageFragment == null) {
				manageFragment = new ManageFragment(this,mAPIService,waitDialog);
				transaction.add(R.id.main_fragment, manageFragment);
			} else {
				transaction.show(manageFragment);
			}
			// Relies on CommonFileds.currentStore being set; concatenating with an empty string
			// turns a null name into the text "null" instead of throwing.
			tv_title_pos.setText(CommonFileds.currentStore.stores_name + "");
			tv_title_pos.setVisibility(View.VISIBLE);
			tv_title_store.setVisibility(View.VISIBLE);
		} else {
			// 隐藏当前界面(目前只有管理界面)
			transaction.hide(fragment);
			// 显示店铺选择界面
			transaction.show(storeFragment);
			tv_title_pos.setVisibility(View.GONE);
			tv_title_store.setVisibility(View.GONE);
		}

		commit();

	}

	/**
	 * Marks the view clickable so plain layouts such as ll_title_user receive taps, all routed to
	 * onClick.
	 */
	private void addClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(this);
	}

	
	/**
	 * Dispatches by view id. tv_title_store passes manageFragment to changeFragment, which takes
	 * the branch that hides it and shows storeFragment. ll_title_user anchors the settings popup.
	 * The banner, cancel and copy ids drive the base-URL panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_store:
			changeFragment(manageFragment, null);
			break;
		case R.id.ll_title_user:
			popupWindow.showPopupWindow(view, iv_title_setting);
			break;
		case R.id.ll_practice:
			ll_search.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_cancel:
			ll_search.setVisibility(View.GONE);
			break;
		case R.id.tv_copy:
			// Uses the older android.text.ClipboardManager API, whose setText takes plain text.
			ClipboardManager cm = (ClipboardManager) CommonFileds.manageActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(tv_search.getText().toString());
			Toast.makeText(CommonFileds.manageActivity, "复制成功", Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
		}
	}

	/**
	 * 初始化账号点击弹出菜单
	 */
	private void initPopupWindow() {
		// Created once. Its menu items open About, the help dialog, the logout confirmation, or a
		// manual version check that shows its own progress and errors.
		if (popupWindow == null) {
			popupWindow = new SettingPopupWindow(this);
			popupWindow.setOnMyListener(new SettingPopupWindow.OnMyListener() {
				@Override
				public void onViewClick(View view) {
					switch (view.getId()) {
					case R.id.tv_about:
						Intent intent = new Intent(ManageActivity.this, AboutActivity.class);
						startActivity(intent);
						break;
					case R.id.tv_help:
						helpDialog.showDialog();
						break;
					case R.id.tv_logout:
						promptDialog.showDialog(str_sure_logout,
								PromptDialog.DialogType.TYPE_CONFIRM);
						break;
					case R.id.tv_update:
						getNewVersion(false);
						break;
					default:
						break;
					}
				}
			});

		}
	}

	/**
	 * 初始化提示框
	 */
	private void initPromptDialog() {
		// Reused for logout confirmation, with the message supplied each time it is shown; only
		// confirm acts, by calling logOut.
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this, "");
			promptDialog.setOnListener(new PromptDialog.OnListener() {
				@Override
				public void confirm(int from) {
					logOut();
				}

				@Override
				public void cancel() {

				}
			});
		}
	}

	/**
	 * 初始化版本更新提示框
	 */
	private void initEditionUpdateDialog() {
		// Shown only from a manual version check with the server's need flag, message, download
		// URL and version.
		updateDialog = new EditionUpdateDialog(this);
	}

	// 点击两次 “物理返回按钮” 才能退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back inside the store-management web view when that fragment is visible
		// and has history. Otherwise two presses within 2000 ms exit. With clickTime 10000, a
		// press at 11500 (1500 ms later) finishes every other tracked activity, clears
		// CommonFileds.activities and finishes this one. A press at 12500 (2500 ms later) only
		// shows the hint and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (manageFragment != null && manageFragment.storeManageFragment != null &&
					manageFragment.storeManageFragment.isVisible() && manageFragment
					.storeManageFragment.webView.canGoBack()) {
				manageFragment.storeManageFragment.webView.goBack();
				return false;
			}

			long now_time = System.currentTimeMillis();
			long space = now_time - clickTime;
			if (space > 2000) {
				clickTime = now_time;
				Toast.makeText(this, str_tips0, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				for (Activity activity : CommonFileds.activities) {
					if (activity != this) {
						activity.finish();
					}
				}
				CommonFileds.activities.clear();
				this.finish();
			}
		}

		// Reached after the exit branch and for every other key, so default handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	// 获取新版本信息，看看需不需要升级？
	private void getNewVersion(final boolean isAutoUpdate) {
		// Asks the server whether a newer build exists for this app's version code. Manual checks
		// (isAutoUpdate false) stop with a toast when offline, show the wait dialog, and report
		// through updateDialog or an error toast. Automatic checks skip the network test and only
		// reveal tv_new with a blinking animation when the result is successful and need is true.
		if (!CommonUtils.isNetworkConnected(this) && !isAutoUpdate) {
			Toast.makeText(this, str_bad_net, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!isAutoUpdate) {
			waitDialog.showDialog(null, false);
		}
		// The request carries the installed version code and scopeid "12", and is sent with the
		// session id.
		GetNewVersionRequest getNewVersionRequest = new GetNewVersionRequest();
		//目前的版本号，这个字段值为数字
		getNewVersionRequest.v = CommonUtils.getVersionCode(this);
		//应用范围
		getNewVersionRequest.scopeid = "12";
		Call<GetNewVersionResult> call = mAPIService.getNewVersion(sessionId,getNewVersionRequest);
		call.enqueue(new Callback<GetNewVersionResult>() {
			@Override
			public void onResponse(Call<GetNewVersionResult> call, Response<GetNewVersionResult> response) {
				waitDialog.dismiss();
				if (!isAutoUpdate) {
					if (response != null) {
						GetNewVersionResult getNewVersionResult = response.body();

						if (getNewVersionResult != null && getNewVersionResult.isSuccess) {
							updateDialog.showDialog(getNewVersionResult.need,
									getNewVersionResult.message, getNewVersionResult.url,
									getNewVersionResult.v);
						} else {
							// An unsuccessful or empty body shows the HTTP status message after
							// the generic failure text.
							Toast.makeText(ManageActivity.this,
									str_ask_fail + "\n" + response.message(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ManageActivity.this, str_ask_fail, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (response != null) {
						GetNewVersionResult getNewVersionResult = response.body();
						if (getNewVersionResult != null && getNewVersionResult.isSuccess) {

							if (getNewVersionResult.need) {
								tv_new.setVisibility(View.VISIBLE);
								AlphaAnimation alphaAnimation = alphaAnimation();
								tv_new.startAnimation(alphaAnimation);
							}
						}
					}
				}

			}

			@Override
			public void onFailure(Call<GetNewVersionResult> call, Throwable t) {
				// Network failures stay silent for automatic checks.
				waitDialog.dismiss();
				if (!isAutoUpdate) {
					Toast.makeText(ManageActivity.this, str_ask_fail + "\n" + t.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Fades from full opacity to 0.1 over one second on an accelerating curve, then jumps back to
	 * full and repeats without end; used for the tv_new marker.
	 */
	public AlphaAnimation alphaAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		return alphaAnimation;
	}

	// 退出登录
	private void logOut() {
		// Needs a connection; otherwise it only shows a toast. The request token is the MD5 of
		// timestamp=<login_time_stamp>&user_login_sn=<sn>&now=<now>, where now is the current time
		// in whole seconds; for example, 5000123 ms gives now 5000.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, str_bad_net, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		waitDialog.showDialog(null, false);
		LogoutRequest logoutRequest = new LogoutRequest();
		logoutRequest.user_login_sn = sessionManager.getUserDetails()
				.get("user_login_sn");
		String login_time_stamp = sessionManager.getUserDetails().get("login_time_stamp");
		logoutRequest.now = System.currentTimeMillis() / 1000 + "";
		String tokenSource = "timestamp=" + login_time_stamp + "&user_login_sn=" + logoutRequest
				.user_login_sn + "&now=" + logoutRequest.now;
		logoutRequest.api_token = CommonUtils.string2MD5(tokenSource);

		Call<LogoutResponse> call = mAPIService.logout(sessionId, logoutRequest);
		call.enqueue(new Callback<LogoutResponse>() {
			@Override
			public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
				waitDialog.dismiss();
				if (response != null) {
					LogoutResponse logoutResponse = response.body();
					// The server message is always toasted first. Only error code -9 or a
					// successful response go on to reLogin; other replies stay on this screen.
					if (logoutResponse != null) {
						Toast.makeText(ManageActivity.this, "" + logoutResponse.message,
								Toast.LENGTH_SHORT).show();
						// error 为 -9 或退出成功时，重新登录
						if (logoutResponse.error == -9 || logoutResponse.isSuccess) {
							CommonUtils.reLogin(ManageActivity.this);
						}
					} else {
						Toast.makeText(ManageActivity.this,
								str_ask_fail + "\n" + response.message(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ManageActivity.this, str_ask_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Call<LogoutResponse> call, Throwable t) {
				waitDialog.dismiss();
				Toast.makeText(ManageActivity.this, str_ask_fail + "\n" + t.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 加载图片
	public void loadImage(String url, ImageView iv) {
		// Returns without touching the view when the URL is null or blank, so the view keeps its
		// current image. Otherwise loading runs through the shared ImageLoader with the disk-only
		// options.
		if (url == null || url.trim().length() == 0)
			return;
		imageLoader.displayImage(url, iv, options, null, null);
	}

	/**
	 * Callers begin a fresh transaction before calling this, since each transaction can be
	 * committed only once.
	 */
	private void commit() {
		transaction.commit();
	}



	// 删除超时订单对应的购物车数据
	private void deleteOverTimeOrders() {
		// Treats each local order's order_sn as a millisecond timestamp: an order with order_sn T
		// counts as expired once now reaches T + CommonFileds.ORDER_OVERTIME. A failed query is
		// swallowed and leaves the list empty.
		long now = System.currentTimeMillis();
		Dao orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
		List<Long> orderList = new ArrayList<>();
		if (orderDao != null) {
			try {
				List<LocalOrderBean> orders = orderDao.queryBuilder().query();
				if (orders != null && orders.size() > 0) {
					for (LocalOrderBean orderBean : orders) {
						if (now >= orderBean.order_sn + CommonFileds.ORDER_OVERTIME) {
							orderList.add(orderBean.order_sn);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		// Only the LocalCartBean rows whose order_sn is in the expired list are removed, in one IN
		// delete; the order rows stay. No delete is issued for an empty list, and a failed delete
		// is swallowed.
		if (orderList.size() > 0) {
			Dao cartDao = dataBaseHelper.getLastDao(LocalCartBean.class);
			if (cartDao != null) {
				try {
					DeleteBuilder deleteBuilder = cartDao.deleteBuilder();
					deleteBuilder.where().in("order_sn", orderList);
					deleteBuilder.delete();
				} catch (Exception e) {

				}
			}
		}
	}

	// 点击任意地方 隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// On each ACTION_DOWN it finds the search field of the visible screen and hides the soft
		// keyboard when CommonUtils.isShouldHideInput says the touch warrants it, then dispatches
		// normally.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			EditText editText = getEditText();
			if (CommonUtils.isShouldHideInput(editText, motionEvent)) {
				inputMethodManager.hideSoftInputFromWindow(editText
						.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(motionEvent);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(motionEvent)) {
			return true;
		}
		// Reached only when no view in the window consumed a non-down event.
		return onTouchEvent(motionEvent);
	}

	// 刷新 POS 列表
	public void refreshPosList() {
		// Empties the POS list and notifies the adapter before asking the fragment to reload, so
		// the old rows are cleared from view first. It does nothing until a ManageFragment with a
		// POS page exists.
		if (manageFragment != null && manageFragment.fragmentPos != null) {
			manageFragment.fragmentPos.posBeans.clear();
			manageFragment.fragmentPos.posAdapter.notifyDataSetChanged();
			manageFragment.fragmentPos.refreshPosList(false);

		}
	}

	// 获取当前显示界面中的输入框
	private EditText getEditText() {
		// Returns the search field of whichever management page is visible, checking the POS list,
		// the order list, the conversation page's order list and the refunds page, in that order.
		// Returns null when the management fragment is absent or hidden, or when the conversation
		// page shows something other than its order list.
		if (manageFragment != null && manageFragment.isVisible()) {
			if (manageFragment.fragmentPos != null && manageFragment.fragmentPos.isVisible()) {
				return manageFragment.fragmentPos.et_search;
			} else if (manageFragment.fragmentOrderList != null && manageFragment
					.fragmentOrderList.isVisible()) {
				return manageFragment.fragmentOrderList.et_sn;
			} else if (manageFragment.fragmentConversation != null && manageFragment
					.fragmentConversation.isVisible()) {
				if (manageFragment.fragmentConversation.orderListFragment != null &&
						manageFragment.fragmentConversation.orderListFragment.isVisible()) {
					return manageFragment.fragmentConversation.orderListFragment.et_sn;
				}

			} else if (manageFragment.fragmentRefunds != null && manageFragment.fragmentRefunds
					.isVisible()) {
				return manageFragment.fragmentRefunds.et_search;
			}
		}
		return null;
	}

	/**
	 * Null until changeFragment first shows the management screen.
	 */
	public ManageFragment getManageFragment() {
		return manageFragment;
	}

	/**
	 * Releases what outlives the activity: the printer broadcast receiver, the second-display
	 * presentation and the banner timer. unregisterReceiver throws when the receiver is not
	 * registered, which is why that step is wrapped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			//注销打印机的广播
			unregisterReceiver(MyPrinter.getInstance(this).receiver);
		} catch (Exception e) {
		}
		if (CommonFileds.secondaryScreenDislay != null) {
			CommonFileds.secondaryScreenDislay.dismiss();
			// Clearing the shared reference keeps other code from using a dismissed presentation.
			CommonFileds.secondaryScreenDislay = null;
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 开始上传崩溃日志
	 */
	public void uploadCrashInfoLog(PosBean posBean) {
		// Does nothing when offline. Otherwise every entry in the crash log folder becomes one
		// request, and each is sent on its own, so one failed upload does not stop the others.
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		List<InsertCrashLogRequest> insertCrashLogRequestList = gotCreashInfoRequest(posBean);
		for (InsertCrashLogRequest request : insertCrashLogRequestList) {
			insertCrashLog(request);
		}
	}

	/**
	 * listFiles returns null when the folder does not exist or cannot be read, which gives an
	 * empty list. Each request carries the POS id, user id, file name, version code, the whole
	 * file content and the absolute path that insertCrashLog uses to delete the file.
	 */
	private ArrayList<InsertCrashLogRequest> gotCreashInfoRequest(PosBean posBean) {
		ArrayList<InsertCrashLogRequest> insertCrashLogRequestList = new ArrayList<>();
		File crashInfoLogFile = new File(CommonFileds.crashInfoLogPath);
		File[] crashInfoLogFileList = crashInfoLogFile.listFiles();
		if (crashInfoLogFileList != null) {
			for (int i = 0; i < crashInfoLogFileList.length; i++) {
				File singleLogCrashInfoFile = crashInfoLogFileList[i];
				String fileName = singleLogCrashInfoFile.getName();
				InsertCrashLogRequest singleLogCrashInfoRequest = new InsertCrashLogRequest();
				singleLogCrashInfoRequest.pos_id = posBean.pos_id;
				singleLogCrashInfoRequest.userid = userId;
				singleLogCrashInfoRequest.log_name = fileName;
				singleLogCrashInfoRequest.app_version = CommonUtils.getVersionCode(this);
				String fileContent = FileUtils.getFileContent(singleLogCrashInfoFile);
				singleLogCrashInfoRequest.log_content = fileContent;
				singleLogCrashInfoRequest.filePath = singleLogCrashInfoFile.getAbsolutePath();
				insertCrashLogRequestList.add(singleLogCrashInfoRequest);
			}
		}
		return insertCrashLogRequestList;
	}

	/**
	 * A file is deleted only when the server answers with status 1. Any other reply or a failure
	 * keeps it on disk, so the next uploadCrashInfoLog sends it again.
	 */
	private void insertCrashLog(final InsertCrashLogRequest request) {
		Gson gson = new Gson();
		gson.toJson(request);
		Call<BaseResponse> insertUserPosCall = mAPIService.insertCrashLog(request);
		insertUserPosCall.enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse = response.body();
				if (baseResponse != null && baseResponse.status == 1) {
					Log.e(TAG, "记录成功");
					//删除已上传的日志文件
					FileUtils.delFile(request.filePath);
				} else {
					Log.e(TAG, "记录失败");
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				Log.e(TAG, "记录失败");
			}
		});

	}

}
