/*
 * Refreshes the store's local data from the server in three steps: goods categories, then goods
 * with their set-meal and attribute details, then the checker list. A full update shows
 * AskDataDialog and chains the steps through Retrofit callbacks and the Handler, while the
 * goods-only and checker-only buttons use WaitDialog and report by toast. Whether AskDataDialog is
 * showing decides, in every callback, if an outcome becomes a toast or a status on the dialog.
 * Each goods run writes its rows into tables keyed by one created_sign timestamp, and old tables
 * are deleted only after the new set has committed. The fragment also reads and writes static
 * state in CommonFileds: current store, checker cache, current checker and the pending open-POS
 * click.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.AskDataDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.order.bean.AttrGoodsBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GetCheckerResponse;
import com.jalridor.pos_terminal.order.bean.GoodsAttrBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryResponse;
import com.jalridor.pos_terminal.order.bean.GoodsResponse;
import com.jalridor.pos_terminal.order.bean.SomeRequest;

import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更新数据的fragment
 */
public class UpdateDataFragment extends BasePosFragment implements View.OnClickListener {
    /**
     * Supplies resources, the shared strings str_bad_net and str_ask_fail, the help dialog and the
     * manage fragment used by the dialog's success callback.
     */
    private ManageActivity context;
    private ImageView iv_help;
    private TextView tv_update_all, tv_update_goods, tv_update_checker;
    /**
     * Only the three-argument constructor sets this and the other injected fields; the no-argument
     * constructor leaves them null.
     */
    private APIService mAPIService;
    private DataBaseHelper dataBaseHelper;
    private SessionManager sessionManager;
    /**
     * Read once at construction and sent unchanged with every category, goods and checker request.
     */
    private String sessionId, userId;
    /**
     * Shared with ManageActivity; shown by the goods-only and checker-only buttons and dismissed
     * on every network, HTTP and status outcome.
     */
    private WaitDialog waitDialog;
    private String str_update_complete_goods, str_update_complete_checker, str_please_wait;
    /**
     * Its isShowing state marks a full update in progress, which switches callbacks from toasts to
     * setLoadStatus calls.
     */
    private AskDataDialog askDataDialog;

    public UpdateDataFragment() {
    }

    /**
     * Loads session values and the completion strings up front, so callbacks that run later only
     * read fields.
     */
    public UpdateDataFragment(ManageActivity context, APIService apiService, WaitDialog dialog) {
        this.context = context;
        this.mAPIService = apiService;
        this.waitDialog = dialog;
        dataBaseHelper = DataBaseHelper.getInstance(context);
        sessionManager = SessionManager.getInstance(context);
        // Both values come from the map returned by getUserDetails, under the keys "session_id"
        // and "id_user".
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        Resources resources = context.getResources();
        str_update_complete_goods = resources.getString(R.string.str_update_complete_goods);
        str_update_complete_checker = resources.getString(R.string.str_update_complete_checker);
        str_please_wait = resources.getString(R.string.str_please_wait);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_update_data, container, false);
        // init and initView must both run before the automatic click below, because that click
        // needs askDataDialog and the click listener on tv_update_all.
        init();
        initView(view);

        // When ManageActivity has asked to open the POS, a full update starts as soon as the view
        // exists, without a user tap.
        if (CommonFileds.manageActivity.isNeedToOpenPos) {
            tv_update_all.performClick();
        }

        return view;
    }

    private void init() {
        askDataDialog = new AskDataDialog(context);
        askDataDialog.setOnClickListener(new AskDataDialog.OnClickListener() {
            @Override
            public void tryAgain(boolean isGoodsCategory, boolean isAll) {
                //请求网络前确认网络连接
                if (!CommonUtils.isNetworkConnected(context)) {
                    // The dialog is left as it was when offline, so the user can press retry
                    // again.
                    Toast.makeText(context, context.str_bad_net, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isGoodsCategory) {
                    askDataDialog.reset(true);
                    getGoodsCategory();
                } else {
                    askDataDialog.reset(false);
                    getCheckers();
                }
            }

            @Override
            public void loadSuccess() {
                // Switches the manage panel to the list item first; message 2 then replays the
                // open-POS click 500 ms later.
                context.getManageFragment().getLeftItemClick(ManageLeftBean.LeftItemType.TYPE_LIST);
                handler.sendEmptyMessageDelayed(2, 500);
            }
        });
    }

    /**
     * what 1 means goods were saved, -1 means saving categories or goods failed or no goods came,
     * and 2 means the pending open-POS click should be replayed. Whether goods succeed or fail,
     * the dialog flow still goes on to fetch the checkers when they are not fetched yet; a
     * goods-only update ends with a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first argument true reports the goods part; getCheckers passes false for
                    // the checker part.
                    askDataDialog.setLoadStatus(true, true);
                    if (!askDataDialog.isShowing()) {
                        // A goods-only update gets a completion toast here; during a full update
                        // the dialog shows the status instead.
                        Toast.makeText(context, str_update_complete_goods, Toast.LENGTH_SHORT).show();
                    } else if (askDataDialog.isShowing() && askDataDialog.isTwoFail()) {
                        getCheckers();
                    }
                    break;
                case -1:
                    // Also reached from addGoodsCategory and addGoods failures, so the dialog
                    // marks goods as failed in every local storage failure.
                    askDataDialog.setLoadStatus(true, false);
                    if (!askDataDialog.isShowing()) {
                        Toast.makeText(context, context.str_ask_fail, Toast.LENGTH_SHORT).show();
                    } else if (askDataDialog.isTwoFail()) {
                        getCheckers();
                    }
                    break;
                case 2:
                    // openPosView is cleared after the click so a second message 2 cannot open the
                    // POS twice.
                    if (CommonFileds.manageActivity.openPosView != null) {
                        CommonFileds.manageActivity.openPosView.performClick();
                        CommonFileds.manageActivity.openPosView = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Example: with the flag set, showing the fragment again starts a full update, and hiding
        // it clears the flag so a later show does not repeat it.
        if (CommonFileds.manageActivity.isNeedToOpenPos) {
            if (hidden) {
                CommonFileds.manageActivity.isNeedToOpenPos = false;
            } else {
                tv_update_all.performClick();
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The three update views are made clickable explicitly, so performClick works on them even if
     * the layout leaves them unclickable.
     */
    private void initView(View view) {
        iv_help = view.findViewById(R.id.iv_help);
        tv_update_all = view.findViewById(R.id.tv_update_all);
        tv_update_goods = view.findViewById(R.id.tv_update_goods);
        tv_update_checker = view.findViewById(R.id.tv_update_checker);
        iv_help.setOnClickListener(this);//帮助
        tv_update_all.setClickable(true);
        tv_update_goods.setClickable(true);
        tv_update_checker.setClickable(true);
        tv_update_all.setOnClickListener(this);//更新全部：商品分类、商品信息以及服务员列表
        tv_update_goods.setOnClickListener(this);//从服务器获取商品分类和商品信息
        tv_update_checker.setOnClickListener(this);//从服务器获取服务员信息列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_all: //更新全部
                //请求网络前确认网络连接
                if (!CommonUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, context.str_bad_net, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the first request, so every callback of this run sees
                // isShowing true and reports to the dialog.
                askDataDialog.showDialog();
                getGoodsCategory();
                break;
            case R.id.tv_update_goods://仅商品
                // AskDataDialog is not shown here, so the callbacks and the Handler report the
                // goods-only result by toast.
                waitDialog.showDialog(null, true);
                getGoodsCategory();
                break;
            case R.id.tv_update_checker://仅服务员
                // The checker-only path skips the category and goods requests and leaves the goods
                // tables as they are.
                waitDialog.showDialog(null, true);
                getCheckers();
                break;
            case R.id.iv_help: //帮助
                context.helpDialog.showDialog();
                break;
        }
    }

    /**
     * 从服务器获取商品分类
     */
    public void getGoodsCategory() {
        //请求网络前确认网络连接
        if (!CommonUtils.isNetworkConnected(context)) {
            // The network check is repeated here because retry and the goods-only button call this
            // method directly.
            waitDialog.dismiss();
            Toast.makeText(context, context.str_bad_net, Toast.LENGTH_SHORT).show();
            return;
        }


        SomeRequest someRequest = new SomeRequest();
        someRequest.userid = userId;
        // CommonFileds.currentStore must be non-null before any of the three requests is built, or
        // this dereference throws.
        someRequest.stores_id = CommonFileds.currentStore.stores_id;

        Call<GoodsCategoryResponse> call = mAPIService.getGoodsCategory(sessionId, someRequest);
        call.enqueue(new Callback<GoodsCategoryResponse>() {
            @Override
            public void onResponse(Call<GoodsCategoryResponse> call, Response<GoodsCategoryResponse> response) {
                // Only an HTTP success with a parsed body is read for its status; every other
                // response goes to the failure branch at the end.
                if (response.isSuccessful() && response.body() != null) {

                    GoodsCategoryResponse res = response.body();
                    if (res.status == -5) {//用户信息失效
                        // Status -5 ends the flow and sends the user to log in again; the dialog's
                        // status is not updated on this path.
                        waitDialog.dismiss();
                        Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (res.status == -1) {//请求失败
                        waitDialog.dismiss();
                        if (!askDataDialog.isShowing()) {
                            Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                        } else {
                            // Marks goods as failed; isTwoFail then decides whether the checker
                            // request should still be sent in this run.
                            askDataDialog.setLoadStatus(true, false);
                            if (askDataDialog.isTwoFail()) getCheckers();
                        }
                    } else {
                        // One millisecond timestamp tags the category table and all five
                        // goods-related tables of this run, so they can be dropped together.
                        long created_sign = System.currentTimeMillis();
                        // The category insert runs on the calling thread and finishes before the
                        // goods request goes out, so the goods step can rely on the category table
                        // for this created_sign. A failed insert fails the goods step instead.
                        if (addGoodsCategory(res.list, created_sign)) {
                            getGoods(created_sign);
                        } else {
                            waitDialog.dismiss();
                            // Failures are routed through the Handler so the dialog status and
                            // toast follow the same rules as a failed goods save.
                            handler.sendEmptyMessage(-1);
                        }
                    }

                } else {//请求失败
                    // HTTP errors and empty bodies both land here; response.message() gives the
                    // status text for the toast.
                    waitDialog.dismiss();
                    if (!askDataDialog.isShowing()) {
                        Toast.makeText(context, response.message() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        askDataDialog.setLoadStatus(true, false);
                        if (askDataDialog.isTwoFail()) getCheckers();
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsCategoryResponse> call, Throwable t) {
                waitDialog.dismiss();
                // Network exceptions and timeouts are reported with the Throwable's message.
                if (!askDataDialog.isShowing()) {
                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();
                } else {
                    askDataDialog.setLoadStatus(true, false);
                    if (askDataDialog.isTwoFail()) getCheckers();
                }
            }
        });
    }

    /**
     * 从服务器获取商品信息
     */
    public void getGoods(long created_sign) {
        // Sends the same user and store as the category request; created_sign comes from
        // getGoodsCategory and ties both steps to one set of tables.
        SomeRequest someRequest = new SomeRequest();
        someRequest.userid = userId;
        someRequest.stores_id = CommonFileds.currentStore.stores_id;
        Call<GoodsResponse> call = mAPIService.getGoods(sessionId, someRequest);
        call.enqueue(new Callback<GoodsResponse>() {
            @Override
            public void onResponse(Call<GoodsResponse> call, Response<GoodsResponse> response) {
                // The wait dialog closes on every response, but on success the save runs later on
                // a background thread.
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    GoodsResponse res = response.body();
                    if (res.status == -5) {//用户信息失效
                        Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (res.status == -1) {//请求失败
                        // A failed goods fetch drops the categories already stored for this run.
                        // Without that, a half-done update would be left behind next to the old
                        // data.
                        dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
                        if (!askDataDialog.isShowing()) {
                            Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                        } else {
                            askDataDialog.setLoadStatus(true, false);
                            if (askDataDialog.isTwoFail()) getCheckers();
                        }
                    } else {
                        // Success here only starts the save; the result arrives later through the
                        // Handler as message 1 or -1.
                        addGoods(res.list, created_sign);
                    }
                } else {//请求失败
                    // Each failure branch of this request drops the categories stored earlier in
                    // this run, leaving the previous tables in use.
                    dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
                    if (!askDataDialog.isShowing()) {
                        Toast.makeText(context, response.message() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        askDataDialog.setLoadStatus(true, false);
                        if (askDataDialog.isTwoFail()) getCheckers();
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsResponse> call, Throwable t) {
                waitDialog.dismiss();
                dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
                if (!askDataDialog.isShowing()) {
                    Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();
                } else {
                    askDataDialog.setLoadStatus(true, false);
                    if (askDataDialog.isTwoFail()) getCheckers();
                }
            }
        });
    }


    /**
     * 从服务器获取服务员列表
     */
    public void getCheckers() {
        //最先清空缓存里的数据
        CommonFileds.checkerBeans.clear();
        //请求网络前确认网络连接
        if (!CommonUtils.isNetworkConnected(context)) {
            // The in-memory checker cache was cleared above, so an offline return here leaves
            // CommonFileds.checkerBeans empty.
            waitDialog.dismiss();
            Toast.makeText(context, context.str_bad_net, Toast.LENGTH_SHORT).show();
            return;
        }

        SomeRequest someRequest = new SomeRequest();
        someRequest.userid = userId;
        someRequest.stores_id = CommonFileds.currentStore.stores_id;
        Call<GetCheckerResponse> call = mAPIService.getCheckers(sessionId, someRequest);
        call.enqueue(new Callback<GetCheckerResponse>() {
            @Override
            public void onResponse(Call<GetCheckerResponse> call, Response<GetCheckerResponse> response) {
                // Dismissed first because the checker step ends the flow in every branch below.
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    GetCheckerResponse res = response.body();
                    if (res.status == -5) {//用户信息失效
                        Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (res.status == -1) {//请求失败
                        //这里不同于商品的更新，商品的更新即使有一个接口失败，都认为是失败，服务员列表更新失败并不影响商品的使用
                        //所以无论之前两个接口成功与否，只要服务员列表更新失败，都只提示用户是服务员列表更新失败的提示，而不是全部失败的提示
                        askDataDialog.setLoadStatus(false, false);
                        Toast.makeText(context, res.msg + "", Toast.LENGTH_SHORT).show();
                    } else {//请求成功
                        // In a full update the dialog shows success, so this toast only appears
                        // for the checker-only button.
                        if (!askDataDialog.isShowing()) {
                            Toast.makeText(context, str_update_complete_checker, Toast.LENGTH_SHORT).show();
                        }
                        CommonFileds.checkerBeans.clear();
                        CommonFileds.checkerBeans.addAll(res.data);
                        // The first checker with is_default 1 becomes current; currentChecker is
                        // not reset first, so a checker chosen earlier stays when none is marked
                        // default.
                        for (CheckerBean bean : CommonFileds.checkerBeans) {
                            if (bean.is_default == 1) {
                                CommonFileds.currentChecker = bean;
                                break;
                            }
                        }
                        // The rows are stored before the fallback below changes is_default, so the
                        // stored rows keep the flag as received.
                        addCheckers(CommonFileds.checkerBeans);
                        // Example: three checkers arrive, none marked default, and no checker was
                        // chosen before; the first becomes current and gets is_default 1 in
                        // memory.
                        if (CommonFileds.currentChecker == null && CommonFileds.checkerBeans.size() > 0) {
                            CommonFileds.currentChecker = CommonFileds.checkerBeans.get(0);
                            CommonFileds.currentChecker.is_default = 1;
                        }
                        // addCheckers returns nothing, so this success status does not depend on
                        // whether the rows were stored.
                        askDataDialog.setLoadStatus(false, true);
                    }
                } else {//请求失败
                    //这里不同于商品的更新，商品的更新即使有一个接口失败，都认为是失败，服务员列表更新失败并不影响商品的使用
                    //所以无论之前两个接口成功与否，只要服务员列表更新失败，都只提示用户是服务员列表更新失败的提示，而不是全部失败的提示
                    askDataDialog.setLoadStatus(false, false);
                    Toast.makeText(context, response.message() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetCheckerResponse> call, Throwable t) {
                waitDialog.dismiss();
                //这里不同于商品的更新，商品的更新即使有一个接口失败，都认为是失败，服务员列表更新失败并不影响商品的使用
                //所以无论之前两个接口成功与否，只要服务员列表更新失败，都只提示用户是服务员列表更新失败的提示，而不是全部失败的提示
                askDataDialog.setLoadStatus(false, false);
                Toast.makeText(context, t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 存入商品分类数据到本地
     * Returns false when an insert failed; this run's category table is then dropped.
     */
    private boolean addGoodsCategory(ArrayList<GoodsCategoryBean> list, long created_sign) {
        // A null or empty list returns true without creating a table, so getGoods still runs with
        // this created_sign.
        if (list != null && list.size() > 0) {
            try {
                // Creates the DAO for the table tied to created_sign; a null DAO also falls
                // through to returning true with nothing inserted.
                Dao<GoodsCategoryBean, Integer> goodsCategoryDao = dataBaseHelper.createDao(GoodsCategoryBean.class, created_sign);
                if (goodsCategoryDao != null) {
                    AndroidDatabaseConnection connection = new AndroidDatabaseConnection(dataBaseHelper.getWritableDatabase(), true);
                    // Auto-commit is turned off and the savepoint opens a transaction, so the
                    // inserts commit together or not at all.
                    goodsCategoryDao.setAutoCommit(connection, false);
                    Savepoint savePoint = connection.setSavePoint("pointName");
                    for (GoodsCategoryBean bean : list) {
                        goodsCategoryDao.create(bean);
                    }
                    // Committing the savepoint and then the DAO connection writes the whole batch;
                    // an exception before this point reaches the catch with the transaction still
                    // open.
                    connection.commit(savePoint);
                    goodsCategoryDao.commit(connection);
                }
            } catch (Exception e) {
                rollBack();
                dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
                return false;
            }
        }
        return true;
    }

    /**
     * 存储商品数据到本地数据库中
     */
    private void addGoods(ArrayList<GoodsBean> list, long created_sign) {
        //用子线程来入库数据
        if (list != null && list.size() > 0) {
            // The goods save runs on a new thread, so its result is passed back through the
            // Handler instead of touching views here.
            new Thread() {
                @Override
                public void run() {
                    try {

                        // All five DAOs share this run's created_sign, so the catch below and the
                        // failure paths can drop exactly this run's tables.
                        Dao<GoodsBean, Integer> goodsDao = dataBaseHelper.createDao(GoodsBean.class, created_sign);
                        Dao<DietTypeBean, Integer> dietTypeDao = dataBaseHelper.createDao(DietTypeBean.class, created_sign);
                        Dao<FoodTypeBean, Integer> foodTypeDao = dataBaseHelper.createDao(FoodTypeBean.class, created_sign);
                        Dao<GoodsAttrBean, Integer> goodsAttrDao = dataBaseHelper.createDao(GoodsAttrBean.class, created_sign);
                        Dao<AttrGoodsBean, Integer> attrGoodsDao = dataBaseHelper.createDao(AttrGoodsBean.class, created_sign);
                        // Only goodsDao is checked; if it is null the thread ends without sending
                        // any message, so no goods status is reported.
                        if (goodsDao != null) {

                            // Gson turns nested lists into strings for the jsonList and jsonArr
                            // columns, since a table column holds one value.
                            Gson gson = new Gson();
                            AndroidDatabaseConnection connection = new AndroidDatabaseConnection(dataBaseHelper.getWritableDatabase(), true);
                            goodsDao.setAutoCommit(connection, false);
                            Savepoint savePoint = connection.setSavePoint("pointName");
                            // Example: goods_id 7 arrives twice as a set meal; both goods rows are
                            // inserted, the first stores the set-meal rules, and the second falls
                            // to the attribute branch.
                            List<Integer> setMealIds = new ArrayList<>();//用来判断套餐是否已经入库了
                            for (GoodsBean bean : list) {
                                goodsDao.create(bean);

                                //套餐商品需要单独入库属性信息，其他商品只需要入库增减价商品以及该商品本身的属性信息
                                //入库套餐信息
                                if (bean.is_set_meal == 1 && !setMealIds.contains(bean.goods_id)) {
                                    setMealIds.add(bean.goods_id);
                                    if (bean.sm_rule != null && bean.sm_rule.size() > 0) {
                                        for (DietTypeBean dietTypeBean : bean.sm_rule) {
                                            // Each set-meal rule is stored, and below it each
                                            // entry of its sm_rule_list, so the meal's choices can
                                            // be rebuilt from local tables.
                                            dietTypeDao.create(dietTypeBean);
                                            if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
                                                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                                                    foodTypeDao.create(foodTypeBean);
                                                }
                                            }
                                        }
                                    }
                                } else {//其他商品只需要入库属性信息
                                    // Goods with isuseattributes other than 1 store only their own
                                    // row, with no attribute or item rows.
                                    if (bean.isuseattributes == 1) {
                                        if (bean.attrlist != null && bean.attrlist.size() > 0) {
                                            for (GoodsAttrBean attrBean : bean.attrlist) {
                                                // Each attribute keeps its option list as one JSON
                                                // string in jsonList.
                                                attrBean.jsonList = gson.toJson(attrBean.list);
                                                goodsAttrDao.create(attrBean);
                                            }
                                        }
                                        if (bean.item_list != null && bean.item_list.size() > 0) {
                                            for (AttrGoodsBean itemBean : bean.item_list) {
                                                itemBean.jsonArr = gson.toJson(itemBean.attribute_arr);
                                                // Item rows get the parent's goods_id so they can be
                                                // found from their goods.
                                                itemBean.goods_id = bean.goods_id;
                                                attrGoodsDao.create(itemBean);
                                            }
                                        }
                                    }
                                }
                            }
                            // Everything above is one transaction; any exception skips the commit
                            // and leaves both the new and the old data as they were.
                            connection.commit(savePoint);
                            goodsDao.commit(connection);

                            // The old tables are dropped only after the commit, so there is always
                            // one complete set of goods data in the database.
                            dataBaseHelper.deleteOldTable(GoodsBean.class);//唯有在这里清掉旧的商品数据
                            dataBaseHelper.deleteOldTable(GoodsCategoryBean.class);//唯有在这里清掉旧的商品分类数据
                            dataBaseHelper.deleteOldTable(DietTypeBean.class);//唯有在这里清掉旧的商品信息
                            dataBaseHelper.deleteOldTable(FoodTypeBean.class);
                            dataBaseHelper.deleteOldTable(GoodsAttrBean.class);
                            dataBaseHelper.deleteOldTable(AttrGoodsBean.class);

                            // Sent only after the commit and cleanup, so the Handler's success
                            // status means the new data is in place.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // If any insert throws, the open transaction is rolled back and every
                        // table made with this created_sign is dropped, the category table
                        // included. The data from before the update stays in place and is still
                        // used.
                        rollBack();
                        dataBaseHelper.deleteTable(GoodsBean.class, created_sign);
                        dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
                        dataBaseHelper.deleteTable(DietTypeBean.class, created_sign);
                        dataBaseHelper.deleteTable(FoodTypeBean.class, created_sign);
                        dataBaseHelper.deleteTable(GoodsAttrBean.class, created_sign);
                        dataBaseHelper.deleteTable(AttrGoodsBean.class, created_sign);
                        handler.sendEmptyMessage(-1);
                    }
                }
            }.start();
        } else {
            // No goods came: the step fails like a failed goods fetch, and this run's categories
            // are dropped.
            dataBaseHelper.deleteTable(GoodsCategoryBean.class, created_sign);
            handler.sendEmptyMessage(-1);
        }

    }

    /**
     * 存入服务员数据到本地并且从本地删除上一次存入的服务员数据
     */
    private void addCheckers(List<CheckerBean> list) {
        //必须有新的数据才会删除掉旧表
        if (list != null && list.size() > 0) {
            try {
                // Checkers get their own timestamp, separate from the goods run, so this table is
                // not tied to any goods created_sign.
                Dao<CheckerBean, Integer> checkerDao = dataBaseHelper.createDao(CheckerBean.class, System.currentTimeMillis());
                if (checkerDao != null) {
                    AndroidDatabaseConnection connection = new AndroidDatabaseConnection(dataBaseHelper.getWritableDatabase(), true);
                    checkerDao.setAutoCommit(connection, false);
                    Savepoint savePoint = connection.setSavePoint("pointName");
                    for (CheckerBean bean : list) {
                        checkerDao.create(bean);
                    }
                    connection.commit(savePoint);
                    checkerDao.commit(connection);
                    // The old checker table is dropped only after the new rows commit, and only
                    // when the list had entries.
                    dataBaseHelper.deleteOldTable(CheckerBean.class);
                }
            } catch (Exception e) {
                // On failure the transaction is ended without success, so the previous checker
                // table is kept.
                rollBack();
            }
        }
    }

    /**
     * Ends the savepoint and the transaction that a failed batch left open on this thread, without
     * marking them successful, so the rows roll back and the database is released.
     */
    private void rollBack() {
        // SQLite transactions nest and each endTransaction closes one level, so the loop runs
        // until none is left open on this thread.
        while (dataBaseHelper.getWritableDatabase().inTransaction()) {
            dataBaseHelper.getWritableDatabase().endTransaction();
        }
    }

}
