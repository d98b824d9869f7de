/*
 * Shows the store's POS terminals in a one-column grid and lets the user search, refresh, open and
 * close them through the injected API service. The list comes from getPOSList, which fills the
 * posBeans list that the PosAdapter shares and picks the global current POS. openPos and closePos
 * send a request, update the affected bean and the global current POS, and redraw the item. A
 * successful open starts the order, meal-card or calling-machine screen that matches the
 * terminal's type. A Handler stops the pull-to-refresh animation (message 1) and opens the
 * calling-machine screen (message 2), and a status upload goes out after open attempts and on the
 * first load.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.callingmachine.CallingMachineHActivity;
import com.jalridor.pos_terminal.callingmachine.CallingMachineNewActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.PosAdapter;
import com.jalridor.pos_terminal.manage.bean.ClosePosRequest;
import com.jalridor.pos_terminal.manage.bean.ClosePosResponse;
import com.jalridor.pos_terminal.manage.bean.ManageLeftBean;
import com.jalridor.pos_terminal.manage.bean.OpenPosRequest;
import com.jalridor.pos_terminal.manage.bean.OpenPosResponse;
import com.jalridor.pos_terminal.manage.bean.PosBean;
import com.jalridor.pos_terminal.manage.bean.RetailPosRequest;
import com.jalridor.pos_terminal.manage.bean.RetailPosResponse;
import com.jalridor.pos_terminal.manage.bean.UploadPosStatusMsg;
import com.jalridor.pos_terminal.order.OrderActivity;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;
import com.jalridor.pos_terminal.orderstystem.SelectMealCardOrOrderActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import view.recycleview.view.XRefreshView;

public class PosFragment extends BasePosFragment implements View.OnClickListener {
    /**
     * The hosting ManageActivity, used for toasts, resources, starting activities, the database
     * helper and, in openPos, for switching the left menu to the update item.
     */
    private ManageActivity context;
    private PromptDialog promptDialog;

    private TextView tv_update;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private TextView tv_prompt;

    /**
     * Panel weights: index 0 is the left panel and index 1 the right panel that holds the grid,
     * used both for the layout and for the item width calculation.
     */
    private float[] weights;
    private String sessionId;
    private String userId;

    private String str_bad_net;
    private String str_click_refresh;
    private String str_ask_fail;
    private String str_update_data_please;
    private WaitDialog waitDialog;

    public PosAdapter posAdapter;
    public ArrayList<PosBean> posBeans;
    public EditText et_search;
    private APIService mAPIService;
    private SessionManager sessionManager;
    /**
     * Keeps the offline toast from repeating on every keystroke in the search box; it is cleared
     * again as soon as a search can be sent.
     */
    private boolean isPrompted = false;
    /**
     * True until the first successful list load, which is the only load that may trigger the
     * automatic status upload and the calling-machine switch.
     */
    private boolean isFirst = true;
    private int spacing;
    private int halfSpacing;
    private int columns;
    private GridLayoutManager gridLayoutManager;
    public DataBaseHelper dataBaseHelper;

    /**
     * Leaves context, the API service, the wait dialog, the database helper and the prompt dialog
     * unset; only the three-argument constructor below assigns them.
     */
    public PosFragment() {
    }

    /**
     * Collaborators are stored and the prompt dialog is built before any view exists; the string
     * fields stay null until initValue runs in onCreateView.
     */
    public PosFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;
        dataBaseHelper = DataBaseHelper.getInstance(context);
        initPromptDialog(context);
    }

    /**
     * init prompt dialog.
     */
    private void initPromptDialog(Activity context) {
        promptDialog = new PromptDialog(context, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {

            @Override
            public void confirm(int request) {
                // Request code 2 is the one openPos passes when the server answers status 3, so
                // confirming that prompt reloads the POS list behind a wait dialog.
                switch (request) {
                    case 2:
                        if (CommonUtils.isNetworkConnected(context)) {
                            waitDialog.showDialog(null, true);
                            getPOSList(false);
                        } else {
                            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos, container, false);
        // initValue must run before initView, because initView reads weights, halfSpacing,
        // gridLayoutManager and the prompt strings that initValue sets.
        initValue();
        initView(view);

//        handle grid view spacing & column width & column.
        float recyclerWidth = CommonFileds.screenWidth * weights[1] / (weights[0] + weights[1]) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int itemWidth = (int) ((recyclerWidth - spacing * columns) / columns);
        // The adapter holds the same posBeans instance, so getPOSList only has to clear, refill
        // and notify it for the grid to change.
        posAdapter = new PosAdapter(context, this, posBeans, itemWidth, halfSpacing);

        recyclerView.setAdapter(posAdapter);
        refreshPosList(false);
        return view;
    }

    private void initValue() {
        weights = CommonFileds.POS_WEIGHT_LIST;
        sessionManager = SessionManager.getInstance(context);
        // Session id and user id are read once here and reused by every later request from this
        // fragment.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        posBeans = new ArrayList<>();
        columns = 1;
        Resources resources = getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_update_data_please = resources.getString(R.string.str_update_data_please);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_click_refresh = context.getString(R.string.str_click_refresh);
        gridLayoutManager = new GridLayoutManager(context, columns);

//        px
        spacing = CommonUtils.dp2px(context, 16);
        halfSpacing = spacing / 2;
    }

    private void initView(View view) {
        setWeight(view, R.id.ll_left, R.id.ll_right, weights);
        tv_update = (TextView) view.findViewById(R.id.tv_update);
        et_search = (EditText) view.findViewById(R.id.et_search);
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        // Default failure text; onAskFailure replaces the first part with a server or network
        // message when one is given.
        tv_prompt.setText(str_ask_fail + "\n\n" + str_click_refresh);
        tv_prompt.setVisibility(View.GONE);
        initXRefreshView(view);
        // The list stays hidden until a load succeeds; refreshPosList and onAskFailure hide it
        // again.
        xRefreshView.setVisibility(View.GONE);
        addClickListener(tv_update);
        addClickListener(tv_prompt);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isNetworkConnected(context)) {
                    isPrompted = false;
                    getPOSList(true);
                } else {
                    // Offline, only the first edit shows the toast until a later edit finds the
                    // network again.
                    if (isPrompted) return;
                    isPrompted = true;
                    Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * init XRefreshView
     *
     * @param view RootView
     */
    private void initXRefreshView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Equal padding on all four sides; onCreateView subtracts the left and right parts from
        // the grid width.
        recyclerView.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        recyclerView.setLayoutManager(gridLayoutManager);
        xRefreshView.setMoveForHorizontal(true);
        // Load-more is turned off, so only pull-down refresh reaches the listener's onRefresh.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * add TextView click listener
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views are routed here through addClickListener.
        switch (v.getId()) {
            case R.id.tv_update:
                if (CommonUtils.isNetworkConnected(context)) {
                    waitDialog.showDialog(null, true);
                    getPOSList(false);
                } else {
                    Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                    // Offline, the refresh animation is still stopped after 400 ms through handler
                    // message 1.
                    handler.sendEmptyMessageDelayed(1, 400);
                }
                break;
            case R.id.tv_prompt:
                // Retry from the failure prompt goes through refreshPosList, which hides the list,
                // checks the network and shows the wait dialog.
                refreshPosList(false);
                break;
        }
    }

    /**
     * upload POS-Status-Msg
     */
    public void uploadPosStatusMsg(final int pos_id) {
        if (!CommonUtils.isNetworkConnected(context)) return;

//        get WifiInfo
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        UploadPosStatusMsg.UploadPosStatusMsgRequest request = new UploadPosStatusMsg.UploadPosStatusMsgRequest();
        request.userid = userId;
        request.pos_id = pos_id;
        request.pos_ip = CommonUtils.getLocalIpAddress();

        Log.e("MYPOS", request.pos_ip);

        UploadPosStatusMsg.PosStatusMsg posStatusMsg = new UploadPosStatusMsg.PosStatusMsg();
        posStatusMsg.appVersion = CommonUtils.getVersionCode(context);
        posStatusMsg.wifiName = wifiInfo != null ? wifiInfo.getSSID() : null;
        // Android reports the SSID in double quotes when it can be decoded as text, so a value
        // such as "Shop" in quotes becomes Shop; replaceAll also removes any quote inside the
        // name.
        if (posStatusMsg.wifiName != null && posStatusMsg.wifiName.trim().length() > 0) {
            posStatusMsg.wifiName = posStatusMsg.wifiName.trim();
            if (posStatusMsg.wifiName.startsWith("\"") && posStatusMsg.wifiName.endsWith("\"")) {
                posStatusMsg.wifiName = posStatusMsg.wifiName.replaceAll("\"", "");
            }
        }
        // Four status strings from the manage activity joined by %, such as a%b%c%d.
        posStatusMsg.more = CommonFileds.manageActivity.mem_me_str
                + "%" + CommonFileds.manageActivity.wifi_me_str
                + "%" + CommonFileds.manageActivity.net_me_str
                + "%" + CommonFileds.manageActivity.str_printer_me;

        // The status object travels as a JSON string inside the request, not as nested fields.
        request.pos_json = new Gson().toJson(posStatusMsg);
        mAPIService.uploadPosStatusMsg(sessionId, request).enqueue(new Callback<UploadPosStatusMsg.UploadPosStatusMsgResponse>() {
            @Override
            public void onResponse(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Response<UploadPosStatusMsg.UploadPosStatusMsgResponse> response) {
            }

            @Override
            public void onFailure(Call<UploadPosStatusMsg.UploadPosStatusMsgResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Ask POS open
     */
    public void openPos(final PosBean posBean) {
        // The crash log upload runs before the network and update checks, so it happens on every
        // open attempt.
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.uploadCrashInfoLog(posBean);
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // Opening is refused until today's data update has run; the left menu is switched to the
        // update item instead.
        if (!dataBaseHelper.isTodayUpdate()) {
            context.getManageFragment().getLeftItemClick(ManageLeftBean.LeftItemType.TYPE_UPDATE);
            Toast.makeText(context, str_update_data_please, Toast.LENGTH_SHORT).show();
            return;
        }
        waitDialog.showDialog(null, true);
        OpenPosRequest request = new OpenPosRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        request.history_status = posBean.history_status;
        // Terminal type codes: cashier 1, terminal 3, number machine 6, checked in that order; if
        // no flag is 1, pos_type keeps the request's default.
        if (posBean.is_cashier == 1) {
            request.pos_type = 1;
        } else if (posBean.is_terminal == 1) {
            request.pos_type = 3;
        } else if (posBean.is_nummachine == 1) {
            request.pos_type = 6;
        }
        request.type = 1;
        request.price = 0;
        request.intro = null;
        String openJson = new Gson().toJson(request);
        mAPIService.openPOS(sessionId, request).enqueue(new Callback<OpenPosResponse>() {
            @Override
            public void onResponse(Call<OpenPosResponse> call, Response<OpenPosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    OpenPosResponse resultResponse = response.body();
                    // Status -5 forces a new login, -1 shows a plain prompt, 3 shows a prompt
                    // whose confirm reloads the list, and any other status counts as opened.
                    if (resultResponse.status == -5) {
                        Toast.makeText(context, "" + resultResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (resultResponse.status == -1) {
                        promptDialog.showDialog(resultResponse.msg, PromptDialog.DialogType.TYPE_PROMPT);
                    } else if (resultResponse.status == 3) {
                        promptDialog.showDialog(2, resultResponse.msg, PromptDialog.DialogType.TYPE_PROMPT);
                    } else {
                        // Only status 2 carries a new history id, history status and cash sum to
                        // copy into the bean; other success codes keep the bean's values.
                        if (resultResponse.status == 2) {
                            posBean.pos_history_id = resultResponse.pos_history_id;
                            posBean.history_status = resultResponse.history_status;
                            posBean.cash_sum = resultResponse.cash_sum;
                        }
                        posBean.pos_list = resultResponse.pos_list;
                        posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                        // The opened POS becomes the global current POS before the next screen
                        // starts.
                        CommonFileds.currentPos = posBean;
                        // Same priority as pos_type above: cashier, then terminal, then number machine.
                        if (posBean.is_cashier == 1) {
                            startActivity(new Intent(context, OrderActivity.class));
                        } else if (posBean.is_terminal == 1) {
                            startActivity(new Intent(context, SelectMealCardOrOrderActivity.class));
                        } else if (posBean.is_nummachine == 1) {
                            horizontalVerticalScreenSwitching();
                        }
                    }
                } else {
                    Toast.makeText(context, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
                // A status upload follows every answer from the server, whether it succeeded or
                // not, and every failed call.
                uploadPosStatusMsg(posBean.pos_id);
            }

            @Override
            public void onFailure(Call<OpenPosResponse> call, Throwable t) {
                waitDialog.dismiss();
                uploadPosStatusMsg(posBean.pos_id);
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * open the calling machine screen matching the current orientation
     */
    private void horizontalVerticalScreenSwitching() {
        // Orientations other than landscape and portrait start no activity.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startActivity(new Intent(context, CallingMachineHActivity.class));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            startActivity(new Intent(context, CallingMachineNewActivity.class));
        }
    }

    /**
     * Ask POS close
     *
     * @param posBean associated POS bean.
     */
    public void closePos(final PosBean posBean) {
        // Unlike openPos, closing needs neither the crash log upload nor today's data update.
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
            return;
        }
        waitDialog.showDialog(null, true);
        ClosePosRequest request = new ClosePosRequest();
        request.userid = userId;
        // Store id and POS id are sent as strings here, while the open and list requests send them
        // unconverted.
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.pos_id = "" + posBean.pos_id;
        request.pos_history_id = posBean.pos_history_id;
        if (posBean.is_cashier == 1) {
            request.pos_type = 1;
        } else if (posBean.is_terminal == 1) {
            request.pos_type = 3;
        } else if (posBean.is_nummachine == 1) {
            request.pos_type = 6;
        }
        request.type = 1;
        request.price = 0;
        request.intro = null;
        mAPIService.closePOS(sessionId, request).enqueue(new Callback<ClosePosResponse>() {
            @Override
            public void onResponse(Call<ClosePosResponse> call, Response<ClosePosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    ClosePosResponse resultResponse = response.body();
                    // The server message is shown for every parsed answer, before the status is
                    // checked.
                    Toast.makeText(context, "" + resultResponse.msg, Toast.LENGTH_SHORT).show();
                    if (resultResponse.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (resultResponse.status == 1) {
                        // Local orders are removed by pos_history_id, which the close answer does
                        // not change, so the deletion and the field updates can run in either
                        // order.
                        deleteLocalOrder(posBean);
                        posBean.close_date = resultResponse.close_date;
                        posBean.cash_sum = resultResponse.cash_sum;
                        posBean.cash_control = resultResponse.cash_control;
                        posBean.history_status = resultResponse.history_status;
                        posAdapter.notifyItemChanged(posBeans.indexOf(posBean));
                        // After a successful close no POS is current until the next open or list
                        // load sets one.
                        CommonFileds.currentPos = null;
                    }
                } else {
                    Toast.makeText(context, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClosePosResponse> call, Throwable t) {
                waitDialog.dismiss();
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * init manageFra.PosFra data
     */
    public void refreshPosList(boolean isSearch) {
        // The grid is hidden while loading and is shown again only by a successful getPOSList.
        xRefreshView.setVisibility(View.GONE);
        if (CommonUtils.isNetworkConnected(context)) {
            waitDialog.showDialog(null, true);
            tv_prompt.setVisibility(View.GONE);
            getPOSList(isSearch);
        } else {
            tv_prompt.setVisibility(View.VISIBLE);
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    private void onAskFailure(String msg) {
        // A null or blank message keeps the prompt's previous text and only shows the prompt.
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim() + "\n\n" + str_click_refresh);
        }
        tv_prompt.setVisibility(View.VISIBLE);
        xRefreshView.setVisibility(View.GONE);
    }

    /**
     * get POS List
     */
    public void getPOSList(final boolean isSearch) {
        RetailPosRequest request = new RetailPosRequest();
        // The trimmed search box text is sent as the name filter, on searches and full reloads
        // alike.
        request.pos_name = et_search.getText().toString().trim();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        mAPIService.getPOSList(sessionId, request).enqueue(new Callback<RetailPosResponse>() {
            @Override
            public void onResponse(Call<RetailPosResponse> call, Response<RetailPosResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    RetailPosResponse resultResponse = response.body();
                    // A non-blank message is shown for every parsed answer, so a status -5 answer
                    // shows its message twice.
                    if (resultResponse.msg != null && resultResponse.msg.trim().length() > 0) {
                        Toast.makeText(context, resultResponse.msg.trim(), Toast.LENGTH_SHORT).show();
                    }
                    if (resultResponse.status == -5) {
                        Toast.makeText(context, "" + resultResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (resultResponse.status == -1 || resultResponse.list == null || resultResponse.list.size() == 0) {
                        onAskFailure(resultResponse.msg);
                        Toast.makeText(context, "" + resultResponse.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only non-search loads show the search box, which stays visible after
                        // that.
                        if (!isSearch) {
                            et_search.setVisibility(View.VISIBLE);
                        }
                        posBeans.clear();
                        posBeans.addAll(resultResponse.list);
                        // The current POS is worked out again from the fresh list; if several
                        // entries have history_status 1, the last one in the list wins.
                        CommonFileds.currentPos = null;
                        for (PosBean posBean : posBeans) {
                            if (posBean.history_status == 1) {
                                CommonFileds.currentPos = posBean;
                            }
                        }
                        String flagIsNeedToTypeObj = sessionManager.getValue("flag_is_need_to_type");
                        // On the first successful load only, a stored flag of manager uploads the
                        // current POS status, and caller does the same and opens the
                        // calling-machine screen 500 ms later; no current POS means neither runs.
                        if (isFirst && flagIsNeedToTypeObj != null) {
                            if (CommonFileds.currentPos != null && flagIsNeedToTypeObj.equals("manager")) {
                                if (CommonUtils.isNetworkConnected(context)) {
                                    uploadPosStatusMsg(CommonFileds.currentPos.pos_id);
                                }
                            } else if (CommonFileds.currentPos != null && flagIsNeedToTypeObj.equals("caller")) {
                                if (CommonUtils.isNetworkConnected(context)) {
                                    uploadPosStatusMsg(CommonFileds.currentPos.pos_id);
                                }
                                handler.sendEmptyMessageDelayed(2, 500);
                            }
                        }
                        // Cleared after the first successful load even when the flag is missing or
                        // matches nothing, so the automatic steps can run only once.
                        isFirst = false;
                        tv_prompt.setVisibility(View.GONE);
                        xRefreshView.setVisibility(View.VISIBLE);
                        posAdapter.notifyDataSetChanged();
                    }
                } else {
                    onAskFailure(response.message());
                    Toast.makeText(context, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
                // Every answer, success or failure, stops the refresh animation 400 ms later.
                handler.sendEmptyMessageDelayed(1, 400);
            }

            @Override
            public void onFailure(Call<RetailPosResponse> call, Throwable t) {
                waitDialog.dismiss();
                onAskFailure(t.getMessage());
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 400);
            }
        });
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {

        @Override
        public void onRefresh(boolean isPullDown) {
            if (CommonUtils.isNetworkConnected(context)) {
                // Pull-down refresh reloads the full list without a wait dialog, using the refresh
                // animation as the only progress sign.
                getPOSList(false);
            } else {
                Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 400);
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment; what 1 stops the refresh animation and what 2 opens the calling-machine screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    xRefreshView.stopRefresh();
                    break;
                case 2:
                    horizontalVerticalScreenSwitching();
                    break;
            }
        }
    };

    /**
     * Deletes the local orders and cart items that belong to the closed POS history.
     *
     * @param posBean associated POS
     */
    private void deleteLocalOrder(PosBean posBean) {
        Dao lastDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (lastDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastDao.deleteBuilder();
                Where<LocalOrderBean, String> where = deleteBuilder.where();
                where.eq("pos_history_id", posBean.pos_history_id);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
        Dao lastCartDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        if (lastCartDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastCartDao.deleteBuilder();
                Where<LocalCartBean, String> where = deleteBuilder.where();
                where.eq("pos_history_id", posBean.pos_history_id);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
    }
}
