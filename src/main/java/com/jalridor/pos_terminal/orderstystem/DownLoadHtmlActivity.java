/*
 * Fetches the current store's list of HTML page entries from the backend with Retrofit and shows
 * them in a vertical list. Tapping an entry opens HtmlActivity with its URL and closes this
 * screen. Failures, offline state and empty replies are all reported with a short, centred MToast
 * through getLocalMealBeanFailue, and the list is left empty.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.orderstystem.adapter.HtmlUrlAdapter;
import com.jalridor.pos_terminal.orderstystem.bean.CarouselRequest;
import com.jalridor.pos_terminal.orderstystem.bean.CarouselResult;
import com.jalridor.pos_terminal.orderstystem.interfaces.HtmlUrlListener;
import com.jalridor.pos_terminal.orderstystem.view.MToast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownLoadHtmlActivity extends BaseActivity implements View.OnClickListener, HtmlUrlListener {

    private RecyclerView rv_html;

    private SessionManager sessionManager;

    public String sessionId;

    public APIService mAPIService;

    private MToast mToast;

    private LinearLayout ll_cancel_scan_roll;

    private HtmlUrlAdapter adapter;

    private ArrayList<CarouselResult.Item> items;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_html);
        initView();
        // Must run before getHtmlUrl, because the request uses mAPIService and sessionId, which
        // this sets.
        initService();
        getHtmlUrl();
    }

    private void initView() {
        rv_html = (RecyclerView) findViewById(R.id.rv_html);
        rv_html.setLayoutManager(new LinearLayoutManager(DownLoadHtmlActivity.this, LinearLayoutManager.VERTICAL, false));
        ll_cancel_scan_roll = (LinearLayout) findViewById(R.id.ll_cancel_scan_roll);
        ll_cancel_scan_roll.setOnClickListener(this);
    }

    private void getHtmlUrl() {
        // When offline, no request is sent at all.
        if (!CommonUtils.isNetworkConnected(DownLoadHtmlActivity.this)) {
            getLocalMealBeanFailue(getResources().getString(R.string.str_bad_net));
            return;
        }
        CarouselRequest carouselRequest = new CarouselRequest();
        // The request is scoped to the current store, so CommonFileds.currentStore must already be
        // set.
        carouselRequest.stores_id = CommonFileds.currentStore.stores_id;
        // enqueue runs the call in the background. Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so these callbacks may touch views.
        mAPIService.getHtmlUrl(sessionId, carouselRequest).enqueue(new Callback<CarouselResult>() {
            @Override
            public void onResponse(Call<CarouselResult> call, Response<CarouselResult> response) {
                if (response != null) {
                    CarouselResult htmlUrlResult = response.body();
                    // A non-2xx reply has no body and counts as a failed request; an empty or
                    // missing item list is reported as no data rather than shown as an empty list.
                    if (htmlUrlResult == null) {
                        getLocalMealBeanFailue(getResources().getString(R.string.str_ask_fail));
                    } else if (htmlUrlResult.items != null && htmlUrlResult.items.size() > 0) {
                        // Keeps the list from the reply, and setAdapter then displays it.
                        items = htmlUrlResult.items;
                        setAdapter();
                    } else {
                        getLocalMealBeanFailue(getResources().getString(R.string.str_no_data));
                    }
                }
            }

            @Override
            public void onFailure(Call<CarouselResult> call, Throwable t) {
                getLocalMealBeanFailue(getResources().getString(R.string.str_ask_fail));
            }
        });
    }

    private void setAdapter() {
        // The first successful reply creates the adapter and attaches it. Later calls only notify
        // the existing adapter.
        if (adapter == null) {
            adapter = new HtmlUrlAdapter(DownLoadHtmlActivity.this, items, this);
            rv_html.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds a new MToast for each message, shown centred for the short duration.
     */
    public void getLocalMealBeanFailue(String msg) {
        mToast = new MToast(this);
        mToast.setText(msg);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();

    }

    private void initService() {
        // The base URL comes from CommonFileds.baseUrl, and Gson turns each JSON reply into the
        // declared result type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mAPIService = retrofit.create(APIService.class);

        sessionManager = SessionManager.getInstance(this);
        // The session id is read from the saved user details under the "session_id" key and sent
        // with the request.
        sessionId = sessionManager.getUserDetails().get("session_id");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel_scan_roll:
                finish();
                break;
        }
    }

    @Override
    public void loadUrlData(String url) {
        // Called back by HtmlUrlAdapter, which received this activity as its HtmlUrlListener. The
        // chosen URL travels under the "url" extra, and finish keeps this list off the back stack.
        intent = new Intent(DownLoadHtmlActivity.this, HtmlActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

        finish();
    }
}
