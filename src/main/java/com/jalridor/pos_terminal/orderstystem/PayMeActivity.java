/*
 * Loads a remote payment page for one order in a WebView and polls the server for that order's
 * status until a final answer arrives or the page expires. onCreate reads the order details from
 * the launching Intent, builds the Retrofit service and session, binds the views and loads the
 * page. When the page finishes loading, the WebViewClient schedules two Handler messages: what 1
 * drives polling and what 2 drives expiry. Each poll stamps askOrderStatusTime, and its reply is
 * acted on only if that stamp is still current, so a late reply from an earlier poll is dropped. A
 * final status stops both messages and hands the outcome to PaySuccessActivity.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.orderstystem.bean.AskOrderStatus;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayMeActivity extends BaseActivity implements View.OnClickListener {

    private String currency_code;
    private String order_sn;
    private double final_price;
    private int tplpay_id;
    private String userId;

    public String sessionId;
    public APIService mAPIService;
    private SessionManager sessionManager;
    private WaitDialog waitDialog;


    /**
     * Stamp of the most recent poll, which each reply checks against its own. Re-stamping it on a
     * final status also invalidates any poll still in flight.
     */
    private long askOrderStatusTime = 0;
    /**
     * Gap between polls in milliseconds.
     */
    private final long askOrderStatusSpace = 3000;
    /**
     * Milliseconds, counted from the page finishing loading, after which the page is hidden and
     * polling stops; 120000 ms is two minutes.
     */
    private final long qrOverdueTime = 120000;

    private TextView tv_order_money, tv_qr_overdue;
    private WebView payme_webview;
    private RelativeLayout rl_pre, rl_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_me);
        waitDialog = new WaitDialog(this);
        // These extras are written by PaymentMehtodActivity. If they are absent, final_price falls
        // back to 0.0 and tplpay_id to 0.
        currency_code = getIntent().getStringExtra("currency_code");
        order_sn = getIntent().getStringExtra("order_sn");
        final_price = getIntent().getDoubleExtra("final_price", 0.0);
        userId = getIntent().getStringExtra("userid");
        tplpay_id = getIntent().getIntExtra("tplpay_id", 0);
        // initService must run before any poll uses mAPIService or sessionManager. initView must
        // run before initWebView, because initView assigns payme_webview.
        initService();
        initView();
        initWebView();
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        // The poll and the expiry stop however the screen is left (back button, re-login).
        handler.removeMessages(2);
        handler.removeMessages(1);
        super.onDestroy();
    }

    private void loadUrl() {
        // The retry button also calls this and reloads the same address; each completed load
        // re-arms polling and expiry in onPageFinished.
        payme_webview.loadUrl(CommonFileds.baseUrl + CommonFileds.payMeUrl + order_sn);
    }

    private void initService() {

        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);


        sessionManager = SessionManager.getInstance(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session id from the stored user details is sent with every status request.
        sessionId = user.get("session_id");

    }

    private void askOrderStatus(final long refreshTime) {
        // Without a network this poll is skipped, but the repeating message keeps running, so
        // polling resumes on its own once the network returns.
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        AskOrderStatus.AskOrderStatusRequest param = new AskOrderStatus.AskOrderStatusRequest();
        param.order_sn = order_sn;
        param.stores_id = CommonFileds.currentStore.stores_id;
        param.userid = userId;
        param.tplpay_id = tplpay_id;
        param.is_print = sessionManager.getPrintType();
        // The call is asynchronous, and Retrofit on Android runs the callback on the main thread,
        // so it can touch views and the handler directly.
        mAPIService.askOrderStatus(sessionId, param).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<AskOrderStatus.AskOrderStatusResponse> call, @NonNull Response<AskOrderStatus.AskOrderStatusResponse> response) {

                // Ignore responses belonging to an earlier poll
                if (askOrderStatusTime != refreshTime) {
                    return;
                }

                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse result = response.body();
                    if (result != null) {
                        // Status -5 sends the user to log in again and closes this screen. Status
                        // 0 falls through every branch and leaves polling running. Status 1
                        // reports success, and any other value reports failure.
                        if (result.status == -5) {
                            CommonUtils.reLogin(PayMeActivity.this);
                            finish();
                        } else if (result.status == 1) {
                            // Re-stamping first makes any poll reply that arrives afterwards fail
                            // the check above, so the result screen is opened only once.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            Intent paySuccess = new Intent(PayMeActivity.this, PaySuccessActivity.class);
                            paySuccess.putExtra("pay_status", "paySuccess");
                            startActivity(paySuccess);
                            finish();
                        } else if (result.status != 0){
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            Intent paySuccess = new Intent(PayMeActivity.this, PaySuccessActivity.class);
                            paySuccess.putExtra("pay_status", "payFail");
                            startActivity(paySuccess);
                            finish();
                        }
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<AskOrderStatus.AskOrderStatusResponse> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * The handler is created on the main thread, so both messages run there alongside the Retrofit
     * callbacks and share these fields without locking.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick stamps a new poll and reschedules itself. For a load finishing at
                    // time 0, polls go out at 1 s, 4 s, 7 s and so on, 40 of them up to 118 s,
                    // before the 120 s expiry.
                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime);
                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);
                    break;
                case 2:
                    // Expiry swaps the page for the retry control and the expiry notice, and it
                    // cancels the pending poll, which ends the polling chain.
                    payme_webview.setVisibility(View.GONE);
                    rl_retry.setVisibility(View.VISIBLE);
                    tv_qr_overdue.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    break;
            }
        }
    };

    private void initWebView() {
        WebSettings settings = payme_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        payme_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown for every page start, including reloads from retry, and is
                // dismissed in onPageFinished.
                waitDialog.showDialog(null,true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                waitDialog.dismiss();
                // The first poll comes one second after the load, and the expiry timer is counted
                // from the same moment.
                handler.sendEmptyMessageDelayed(1, 1000);
                handler.sendEmptyMessageDelayed(2, qrOverdueTime);
            }
        });
    }

    private void initView() {

        tv_order_money = findViewById(R.id.tv_order_money);
        // Shows the amount passed in by the launcher, formatted by CommonUtils.doubleToString.
        String orderPrice = getResources().getString(R.string.order_price) + ": " + CommonUtils.doubleToString(final_price);
        tv_order_money.setText(orderPrice);
        tv_qr_overdue = findViewById(R.id.tv_qr_overdue);

        payme_webview = findViewById(R.id.payme_webview);
        rl_pre = findViewById(R.id.rl_pre);
        rl_pre.setOnClickListener(this);
        rl_retry = findViewById(R.id.rl_retry);
        rl_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pre:
                // Clears both pending messages before leaving, so no poll or expiry runs after
                // finish.
                handler.removeMessages(2);
                handler.removeMessages(1);
                finish();
                break;
            case R.id.rl_retry:
                // Restores the page and hides the expiry views; the reload's onPageFinished then
                // schedules a fresh poll chain and expiry.
                payme_webview.setVisibility(View.VISIBLE);
                tv_qr_overdue.setVisibility(View.GONE);
                rl_retry.setVisibility(View.GONE);
                loadUrl();
                break;
        }
    }
}
