/*
 * Shows the payment list for one conversation record, fetched from the server with Retrofit. The
 * constructor captures the hosting activity, parent fragment, API service and conversation, and
 * reads session values. onCreateView binds the views and calls askData, which starts
 * getPaymentList; the callback fills the shared beans list and calls onAskFailure to choose
 * between the list, the spinner and the prompt. refreshData reloads when a different conversation
 * arrives, and jump hands a tapped payment back to the parent ConversationFragment.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.PaymentAdapter;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.PaymentRequest;
import com.jalridor.pos_terminal.manage.bean.PaymentResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends BasePosFragment {
    private ManageActivity context;
    private ConversationFragment fragment;
    private APIService mAPIService;
    private ConversationHistoryResponse.ConversationBean conversationBean;
    private SessionManager sessionManager;
    private String userId;
    private String sessionId;
    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;
    private ArrayList<PaymentResponse.PaymentBean> beans;
    private View ll_data;
    private ListView listView;
    private PaymentAdapter adapter;
    private ImageView iv_progress;
    private TextView tv_prompt;
    /**
     * Start time of the most recent request; callbacks whose captured time differs belong to older
     * requests and are dropped.
     */
    private long askTime;

    public PaymentFragment() {
    }

    /**
     * Session id and user id are read once here, so later requests reuse them; the three prompt
     * strings are also resolved up front.
     */
    public PaymentFragment(ManageActivity context, ConversationFragment fragment, APIService mAPIService, ConversationHistoryResponse.ConversationBean conversationBean) {
        this.context = context;
        this.fragment = fragment;
        this.mAPIService = mAPIService;
        this.conversationBean = conversationBean;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        beans = new ArrayList<>();
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        initView(view);
        askData();
        return view;
    }

    private void initView(View view) {
        ll_data = view.findViewById(R.id.ll_data);
        listView = view.findViewById(R.id.listView);
        iv_progress = view.findViewById(R.id.iv_progress);
        tv_prompt = view.findViewById(R.id.tv_prompt);
        // The adapter holds the same beans list that the callback clears and refills, so
        // notifyDataSetChanged is enough to redraw.
        adapter = new PaymentAdapter(context, this, beans);
        listView.setAdapter(adapter);
    }

    private void askData() {
        if (CommonUtils.isNetworkConnected(context)) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            // Recording the time before sending marks this as the current request: if a request
            // starts at 1000 and another at 2000, the reply for 1000 finds askTime 2000 and is
            // ignored.
            long time = System.currentTimeMillis();
            askTime = time;
            getPaymentList(time);
        } else {
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setText(R.string.str_bad_net);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }

    public void refreshData(ConversationHistoryResponse.ConversationBean conversationBean) {
        // Reloads only when the history id changes; passing the same conversation again keeps the
        // current list.
        if (this.conversationBean.pos_history_id != conversationBean.pos_history_id) {
            this.conversationBean = conversationBean;
            askData();
        }
    }

    /**
     * Called with the payment the user picked; the parent fragment receives it together with the
     * current conversation.
     */
    public void jump(PaymentResponse.PaymentBean bean) {
        fragment.showFragment(this, conversationBean, bean);
    }

    private void getPaymentList(long time) {
        PaymentRequest request = new PaymentRequest();
        // The store comes from the shared current store, while the user and conversation come from
        // this fragment's fields.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.pos_history_id = conversationBean.pos_history_id;

        mAPIService.getPaymentList(sessionId, request).enqueue(new Callback<PaymentResponse>() {

            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // Ignore responses of requests superseded by a newer one
                if (time != askTime) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    PaymentResponse paymentResponse = response.body();
                    // Status -5 sends the user to log in again; the list and prompt are left as
                    // they were.
                    if (paymentResponse.status == -5) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of throwing.
                        Toast.makeText(context, "" + paymentResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else {
                        beans.clear();
                        if (paymentResponse.list != null) {
                            beans.addAll(paymentResponse.list);
                        }
                        // The no-data text is always set, but onAskFailure shows it only when the
                        // returned list is empty; otherwise the list is made visible.
                        onAskFailure(str_no_data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An unsuccessful HTTP status or empty body clears the list, so the failure
                    // prompt replaces it.
                    beans.clear();
                    Toast.makeText(context, str_ask_fail, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    onAskFailure(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                // Beans is not cleared here, so the error prompt appears only when the list is
                // already empty.
                onAskFailure(t.getMessage());
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the prompt to the trimmed message, or to empty text when it is null or blank, then
     * shows either the list or the prompt depending on whether beans holds any items; the spinner
     * is hidden in both cases.
     */
    private void onAskFailure(String msg) {
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim());
        } else {
            tv_prompt.setText("");
        }
        if (beans.size() == 0) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        } else {
            ll_data.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        }
    }

}
