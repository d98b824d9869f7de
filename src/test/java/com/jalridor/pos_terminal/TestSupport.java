package com.jalridor.pos_terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.AppStatusManager;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.LogInPreference;
import com.jalridor.pos_terminal.common.Preference;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.log.bean.LoginRequest;
import com.jalridor.pos_terminal.log.bean.LoginResponse;
import com.jalridor.pos_terminal.manage.bean.OpenPosRequest;
import com.jalridor.pos_terminal.manage.bean.OpenPosResponse;
import com.jalridor.pos_terminal.manage.bean.StoreRequest;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.bean.SomeRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing; every test starts with clean app statics (see onSetupApplicationState).
 * Typical use:
 * <pre>
 * &#64;Before public void setUp() throws Exception { server = TestSupport.start(); }
 * &#64;After public void tearDown() { server.stop(); }
 * </pre>
 * then {@link #login} for a session, {@link #launch}/{@link #next} for screens and {@link #waitFor}
 * after anything that calls the server.
 */
public final class TestSupport implements TestEnvironmentLifecyclePlugin {
    /** A seeded account (stubs/server/shop-data.json) with the stores 1 (active), 2 (active) and 3 (inactive). */
    public static final String USER = "demo", PASSWORD = "123456";

    /**
     * Robolectric calls this (META-INF/services) in its sandbox before each test. It clears the
     * app's static state left by earlier tests and loads Retrofit's Android platform, which Retrofit
     * only picks when java.vm.name is "Dalvik": on the host JVM its replies would otherwise come on
     * OkHttp threads instead of the main looper.
     */
    @Override
    public void onSetupApplicationState() {
        // These are statics, so they outlive one test. Left as they are, a later test would start
        // with an earlier test's stores, carts or cashiers.
        CommonFileds.activities.clear();
        CommonFileds.checkerBeans.clear();
        CommonFileds.choosedGoodsBeans.clear();
        CommonFileds.card_lists.clear();
        CommonFileds.manageActivity = null;
        CommonFileds.currentStore = null;
        CommonFileds.currentPos = null;
        CommonFileds.currentChecker = null;
        CommonFileds.goodsBeanTemp = null;
        CommonFileds.secondaryScreenDislay = null;
        CommonFileds.baseUrl = CommonFileds.normalBaseUrl;
        AppStatusManager.getInstance().setAppStatus(-1);
        // Kept so the finally block restores the real VM name even when a field lookup below
        // fails.
        String vm = System.getProperty("java.vm.name");
        try {
            // The singleton is unset before it is closed, so the next getInstance builds a fresh
            // helper instead of handing out a closed one.
            DataBaseHelper db = (DataBaseHelper) clearStatic(DataBaseHelper.class, "instance");
            if (db != null) {
                db.close();
            }
            clearStatic(SessionManager.class, "sessionManager");
            clearStatic(LogInPreference.class, "preference");
            // Must be set before retrofit2.Platform is first initialized in this sandbox. Once
            // initialized, Class.forName does nothing more and the chosen platform stays.
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
        } catch (ReflectiveOperationException e) {
            // Fields are looked up by name, so renaming one in the app makes every test fail here.
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Starts the shop server stand-in on a free loopback port and points the app at it with its own
     * setting (sendMsg "practice", and CommonFileds.baseUrl as WelcomeActivity sets it). The app
     * status is 2, as after the splash.
     */
    public static ShopServer start() throws IOException {
        AppStatusManager.getInstance().setAppStatus(2);
        ShopServer server = ShopServer.start(0);
        // Screens that read the setting at start get it from the preference. baseUrl is also set
        // directly because most tests run no splash to copy it.
        new Preference(RuntimeEnvironment.getApplication(), "sendMsg").putString("practice", server.baseUrl());
        CommonFileds.baseUrl = server.baseUrl();
        return server;
    }

    /** Logs in through the server and stores the session as LoginActivity does. */
    public static LoginResponse login(String user, String password) throws IOException {
        LoginRequest request = new LoginRequest();
        request.userName = user;
        request.password = password;
        // Whole seconds as a string: 12345678 ms gives "12345".
        request.login_time_stamp = "" + System.currentTimeMillis() / 1000;
        // Retrofit's body() is null for a non-2xx reply, and that null is what gets stored and
        // returned.
        LoginResponse response = api().login(request).execute().body();
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).putSessionInfo(response);
        return response;
    }

    /** The app's APIService on the server, built as the app builds it. */
    public static APIService api() {
        // Built anew on each call, so it follows the baseUrl that start() set. Retrofit rejects a
        // base URL whose path does not end in "/".
        return new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
    }

    /** A value of the logged-in session ("session_id", "id_user", ...). */
    public static String session(String key) {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication()).getValue(key);
    }

    /** Logs in as {@link #USER} and makes its first store (1) current, as picking it in the store list does. */
    public static void enterStore() throws IOException {
        login(USER, PASSWORD);
        StoreRequest stores = new StoreRequest();
        stores.userid = session("id_user");
        // The first store of the reply; the seeded account lists store 1 first.
        CommonFileds.currentStore = api().getStoresList(session("session_id"), stores).execute().body().list.get(0);
    }

    /** Signs a POS of store 1 in for the logged-in user with openPOS, as PosFragment does. */
    public static OpenPosResponse openPos(int posId, int posType) throws IOException {
        OpenPosRequest open = new OpenPosRequest();
        open.userid = session("id_user");
        // Always store 1, whatever CommonFileds.currentStore holds.
        open.stores_id = 1;
        open.pos_id = posId;
        open.pos_type = posType;
        return api().openPOS(session("session_id"), open).execute().body();
    }

    /**
     * Does what UpdateDataFragment's update does for store 1: its categories, goods and set-meal
     * rules into new local tables, its cashiers into CommonFileds with the default one current.
     */
    public static void storeShopData() throws Exception {
        String sid = session("session_id");
        SomeRequest some = new SomeRequest();
        some.userid = session("id_user");
        some.stores_id = 1;
        DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Taken once, so every table created in this update gets the same sign.
        long sign = System.currentTimeMillis();
        db.createDao(GoodsCategoryBean.class, sign).create(api().getGoodsCategory(sid, some).execute().body().list);
        Dao<GoodsBean, Integer> goods = db.createDao(GoodsBean.class, sign);
        Dao<DietTypeBean, Integer> rules = db.createDao(DietTypeBean.class, sign);
        Dao<FoodTypeBean, Integer> options = db.createDao(FoodTypeBean.class, sign);
        for (GoodsBean bean : api().getGoods(sid, some).execute().body().list) {
            goods.create(bean);
            // Goods without set-meal rules have a null sm_rule.
            if (bean.sm_rule != null) {
                for (DietTypeBean rule : bean.sm_rule) {
                    rules.create(rule);
                    // Each rule's option list is saved as a whole right after the rule itself.
                    options.create(rule.sm_rule_list);
                }
            }
        }
        for (CheckerBean checker : api().getCheckers(sid, some).execute().body().data) {
            CommonFileds.checkerBeans.add(checker);
            // If several cashiers are marked default, the last one wins. If none is,
            // currentChecker keeps its earlier value, which is null after setup.
            if (checker.is_default == 1) {
                CommonFileds.currentChecker = checker;
            }
        }
    }

    /** Creates an activity for the intent and brings it up (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // Unchecked: a T that does not match the intent's class fails with a ClassCastException at
        // the caller.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) throws ClassNotFoundException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Brings up the activity that {@code from} started last, or returns null if it started none. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so calling next again on the same activity
        // will not return it a second time.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /**
     * Runs the main looper, where Retrofit delivers the server's replies, in short steps until the
     * condition holds; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A real-time limit, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs only tasks that are already due and does not advance the clock. Delayed
            // posts need idleMainLooper with a duration, as the callers' conditions do.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // 10 ms of real time lets OkHttp's threads post their replies.
            LockSupport.parkNanos(10_000_000);
        }
    }

    /**
     * Returns the old value so the caller can release it.
     */
    private static Object clearStatic(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
