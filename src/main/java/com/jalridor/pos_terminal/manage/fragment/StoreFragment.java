/*
 * Fetches the logged-in user's stores from the server and shows them as a one-column grid filtered
 * by a name search box. onCreateView sizes cells from the screen width, then fetches if the
 * network is up, otherwise shows a retry prompt. The callback fills allStores with the full list,
 * and showStores derives storeBeans, the list the adapter renders, from the search text. A lone
 * active store, or on first load a saved current_store_id, is opened automatically. Otherwise
 * openStore, reached from StoreAdapter which holds this fragment, switches the saved store id,
 * applies the store's POS language and asks ManageActivity to change fragments. Handler message 1
 * redraws the grid and message 2 ends a pull refresh.
 */
package com.jalridor.pos_terminal.manage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.db.DataBaseHelper;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.StoreAdapter;
import com.jalridor.pos_terminal.manage.bean.StoreBean;
import com.jalridor.pos_terminal.manage.bean.StoreRequest;
import com.jalridor.pos_terminal.manage.bean.StoreResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import view.recycleview.view.XRefreshView;

public class StoreFragment extends BasePosFragment {

    private ManageActivity context;
    private APIService mAPIService;
    private WaitDialog waitDialog;
    private EditText et_search;
    private TextView tv_prompt;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;

    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    /**
     * storeBeans is the same list instance given to the adapter, so it is only ever cleared and
     * refilled, never reassigned.
     */
    private StoreAdapter storeAdapter;
    private ArrayList<StoreBean> storeBeans;
    private ArrayList<StoreBean> allStores;// 服务器返回的全部店铺，storeBeans 为按店名搜索后显示的
    private GridLayoutManager gridLayoutManager;

    private String str_bad_net, str_ask_fail, str_click_refresh;
    /**
     * Stays true until the first-load auto-selection finds its store, so later loads keep trying
     * until one matches.
     */
    private boolean isFirst = true;
    /**
     * columns is fixed at 1 in initValue; spacing is 16dp in pixels and halfSpacing is half of it.
     */
    private int columns, spacing, halfSpacing;

    public StoreFragment(){
    }

    public StoreFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog){
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        // initValue must run before initView, because initView uses str_ask_fail, halfSpacing and
        // gridLayoutManager.
        initValue();
        initView(view);

        // The cell width depends on the padding set in initXRefreshView. For example, with a 1080
        // px screen and 16 px half-spacing padding on each side, the list is 1048 px wide, and
        // (1048 - 1*32)/1 gives 1016 px per cell.
        int recyclerViewWidth = CommonFileds.screenWidth - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int width = (recyclerViewWidth - columns * spacing) / columns;
        storeAdapter = new StoreAdapter(context, this, storeBeans, width, halfSpacing);
        recyclerView.setAdapter(storeAdapter);

        if(CommonUtils.isNetworkConnected(context)){
            // The wait dialog is dismissed by the request callback on every path except the
            // single-store auto-open.
            waitDialog.showDialog(null, true);
            getStoresList();
        }else{
            tv_prompt.setVisibility(View.VISIBLE);
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void initValue() {
        sessionManager = SessionManager.getInstance(context);
        // Session id and user id are read once here and reused for every fetch and refresh.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        storeBeans = new ArrayList<>();
        allStores = new ArrayList<>();
        columns = 1;
        str_bad_net = context.getString(R.string.str_bad_net);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_click_refresh = context.getString(R.string.str_click_refresh);

        gridLayoutManager = new GridLayoutManager(context, columns);

        spacing = CommonUtils.dp2px(context, 16);
        halfSpacing = spacing / 2;
    }

    private void initView(View view) {
        et_search = view.findViewById(R.id.et_search);
        // The search box stays hidden until a fetch succeeds with a non-empty list.
        et_search.setVisibility(View.INVISIBLE);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters the grid on every edit of the search text.
                showStores();
            }
        });

        tv_prompt = view.findViewById(R.id.tv_prompt);
        // Default retry text; onAskFailure replaces the first part when a failure carries a
        // non-blank message.
        tv_prompt.setText(str_ask_fail + "\n\n" + str_click_refresh);
        tv_prompt.setOnClickListener(onClickListener);

        initXRefreshView(view);
        // Both start hidden; the fetch outcome decides whether the prompt or the list appears.
        tv_prompt.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
    }

    private void initXRefreshView(View view) {
        xRefreshView = view.findViewById(R.id.xRefreshView);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The grid's edges get half the spacing; halfSpacing is also passed to the adapter.
        recyclerView.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

        recyclerView.setLayoutManager(gridLayoutManager);

        xRefreshView.setMoveForHorizontal(true);
        // Only pull-down refresh is used; load-more is switched off and onLoadMore is empty.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener(){
        @Override
        public void onRefresh(boolean isPullDown) {
            if(CommonUtils.isNetworkConnected(context)){
                getStoresList();
            }else{
                Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(2, 400);
            }
        }

        @Override
        public void onLoadMore(boolean isPullDown) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The retry prompt refetches with the wait dialog when online, and otherwise only
            // shows the offline toast.
            int id = v.getId();
            if (id == R.id.tv_prompt) {
                if (CommonUtils.isNetworkConnected(context)) {
                    waitDialog.showDialog(null, true);
                    getStoresList();
                } else {
                    Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * When a different store is chosen, its id is saved and the local tables are cleared so no
     * rows carry over from the previous store. The language is reapplied when the store has one
     * and the current language is null or, after trimming, differs from it. For example, a current
     * value of " en" against "en" changes nothing, while "en" against "en " triggers a reapply.
     */
    public void openStore(StoreBean bean){
        if(bean.stores_id != sessionManager.getStoreId()){
            sessionManager.putStoreId(bean.stores_id);
            DataBaseHelper.getInstance(context).clearTables(null, false);
        }

        if(bean.pos_language != null && (CommonFileds.currentLanguage == null || !CommonFileds.currentLanguage.trim().equals(bean.pos_language))){
            setPOSLanguage(bean.pos_language);
        }

        context.changeFragment(this, bean);
    }

    /**
     * Sets the global language, applies it to the resources, then redraws the grid so its text
     * uses the new language.
     */
    private void setPOSLanguage(String pos_language){
        CommonFileds.currentLanguage = pos_language;
        CommonUtils.setPOSLanguage(getResources(), CommonFileds.currentLanguage);
        storeAdapter.notifyDataSetChanged();
    }

    private void getStoresList(){
        StoreRequest request = new StoreRequest();
        request.userid = userId;
        mAPIService.getStoresList(sessionId, request).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    StoreResponse storeResponse = response.body();

                    // Status -5 dismisses the dialog, shows the server message and sends the user
                    // to log in again.
                    if (storeResponse.status == -5) {
                        waitDialog.dismiss();
                        Toast.makeText(context, storeResponse.msg + "", Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (storeResponse.status != 0 && storeResponse.list != null && storeResponse.list.size() != 0) {
                        for(StoreBean bean : storeResponse.list){
                            // Stores with a blank language or "cn" keep their label fields
                            // unchanged. "zh" gets one fixed set of receipt labels, and any other
                            // language gets the English labels.
                            if(bean.pos_language != null && bean.pos_language.trim().length() != 0 && !bean.pos_language.trim().equals("cn")){
                                if(bean.pos_language.trim().equals("zh")){
                                    bean.strReprint = "重新打印";
                                    bean.str_order_number = "訂單號";
                                    bean.str_phone = "電話";
                                    bean.str_addr = "地址";
                                    bean.str_cashier = "收銀員";
                                    bean.str_product = "品名";
                                    bean.str_quantity_specification= "數量/規格";
                                    bean.str_money = "金額";
                                    bean.str_subtotal = "小計";
                                    bean.str_total = "總計";
                                    bean.str_charge = "實收";
                                    bean.str_change = "找零";
                                    bean.str_payment = "支付方式";
                                }else{
                                    bean.strReprint = "重新打印";
                                    bean.str_order_number = "Order sn";
                                    bean.str_phone = "Mobile";
                                    bean.str_addr = "Address";
                                    bean.str_cashier = "Cashier";
                                    bean.str_product = "Name";
                                    bean.str_quantity_specification= "QTY/Spec";
                                    bean.str_money = "Amount";
                                    bean.str_subtotal = "Subtotal";
                                    bean.str_total = "Total";
                                    bean.str_charge = "Paid-in";
                                    bean.str_change = "Change";
                                    bean.str_payment = "Payment";
                                }
                            }
                        }

                        // Clearing before addAll makes each refresh replace the list instead of
                        // appending to it.
                        allStores.clear();
                        tv_prompt.setVisibility(View.GONE);
                        xRefreshView.setVisibility(View.VISIBLE);
                        et_search.setVisibility(View.VISIBLE);
                        allStores.addAll(storeResponse.list);

                        // A single active store is opened immediately without showing the grid.
                        // Message 1, sent after 1 s, fills the grid behind it.
                        if (allStores.size() == 1 && allStores.get(0).isactive == 1 && CommonUtils.isNetworkConnected(context)) {
                            handler.sendEmptyMessageDelayed(1, 1000);

                            final StoreBean bean = allStores.get(0);
                            // This is the same store-switch step as openStore, but without its
                            // language change.
                            if(bean.stores_id != sessionManager.getStoreId()){
                                sessionManager.putStoreId(bean.stores_id);
                                DataBaseHelper.getInstance(context).clearTables(null, false);
                            }
                            context.changeFragment(StoreFragment.this, bean);
                        } else {
                            showStores();
                            waitDialog.dismiss();

                            // This is tried only on the first load, and only when
                            // flag_is_need_to_type is set and a positive current_store_id is
                            // saved. The first active store with that id is opened with its
                            // language applied.
                            if(isFirst){
                                int current_store_id = sessionManager.getIntValue("current_store_id");
                                if (sessionManager.getValue("flag_is_need_to_type") != null && current_store_id > 0) {// 自动菜单并选择
                                    for (StoreBean bean : allStores) {
                                        if (bean.isactive == 1 && current_store_id == bean.stores_id) {
                                            isFirst = false;
                                            setPOSLanguage(bean.pos_language);
                                            context.changeFragment(StoreFragment.this, bean);
                                            break;
                                        }
                                    }
                                    // Ends the refresh and returns, which skips the shared message
                                    // 2 below so it is not sent twice.
                                    handler.sendEmptyMessageDelayed(2, 400);
                                    return;
                                }
                            }
                        }

                    } else {
                        waitDialog.dismiss();
                        onAskFailure(storeResponse.msg);
                        Toast.makeText(context, storeResponse.msg + "", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    waitDialog.dismiss();
                    onAskFailure(response.message());
                    Toast.makeText(context, response.message() + "", Toast.LENGTH_SHORT).show();
                }

                // Stops a pull refresh after every other outcome of the response.
                handler.sendEmptyMessageDelayed(2, 400);
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                waitDialog.dismiss();
                // Network errors or conversion errors show the same retry prompt, with the
                // throwable's message.
                onAskFailure(t.getMessage());
                Toast.makeText(context,t.getMessage() + "", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(2, 400);
            }
        });
    }

    /**
     * Shows the stores whose name contains the search text (all of them when it is empty).
     */
    private void showStores() {
        // An empty search matches every store, since any string contains "". Matching is
        // case-sensitive, and a null name is compared as the text "null".
        String name = et_search.getText().toString().trim();
        storeBeans.clear();
        for (StoreBean bean : allStores) {
            if (("" + bean.stores_name).contains(name)) {
                storeBeans.add(bean);
            }
        }
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * A null or blank message keeps the prompt's existing text, but the prompt is still shown and
     * the list is hidden.
     */
    private void onAskFailure(String msg){
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim() + "\n\n" + str_click_refresh);
        }
        tv_prompt.setVisibility(View.VISIBLE);
        xRefreshView.setVisibility(View.GONE);
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Message 1 refilters the grid, 2 ends the pull refresh, and other
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showStores();
                    break;
                case 2:
                    xRefreshView.stopRefresh();
                    break;
            }
        }
    };

}
