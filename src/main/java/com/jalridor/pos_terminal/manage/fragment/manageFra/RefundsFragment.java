/*
 * Looks up one order by keyword and refunds it in full or in part. A search tap clears the
 * previous selection and calls getOrderBySnOrId. A found order is drawn by arrangeData, which
 * passes its line items to a new RefundsAdapter built with this fragment, so line-item changes
 * reach the public updateMoney. updateMoney keeps refundsAmount and the items map in step and
 * enables or disables the part-refund button. Both refund buttons open one shared PromptDialog,
 * whose confirm calls refundsAll or refundsPart, and both replies go through refundsResponse. The
 * fields refundsBean, items and refundsAmount are shared by all these steps and are reset
 * together.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.RefundsAdapter;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsAllRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsAllResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsPartRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsPartResponse;
import com.jalridor.pos_terminal.manage.bean.RefundsRequest;
import com.jalridor.pos_terminal.manage.bean.RefundsResponse;
import com.jalridor.pos_terminal.manage.fragment.ManageFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefundsFragment extends BasePosFragment implements View.OnClickListener {
    private ImageView iv_help;
    public EditText et_search;
    private ImageView iv_close;
    private TextView tv_search;

    private LinearLayout ll_data;
    private ImageView iv_progress;
    private TextView tv_prompt;

    private TextView tv_orderMsg;
    private TextView tv_order_total;

    private TextView tv_refunds_all;

    private ListView listView;

    private RefundsAdapter adapter;

    private TextView tv_refunds_amount;
    private TextView tv_refunds_part;

    /**
     * Order currently on screen. It is set only by arrangeData and cleared by a new search or a
     * successful refund. The dialog's confirm dereferences it, so a refund can only run after a
     * search has succeeded.
     */
    private RefundsResponse.RefundsBean refundsBean = null;
    /**
     * Running total of money selected for a partial refund, rounded with getFormatNumber after
     * every change. The part-refund button is clickable only while this is above zero.
     */
    private double refundsAmount = 0;
    /**
     * Selected goods lines keyed by "goods_id-goods_item_id", so each goods item has at most one
     * entry. The map's values become the list sent by refundsPart.
     */
    private HashMap<String, RefundsPartRequest.RefundsBeanPart> items = new HashMap<>();

    private PromptDialog promptDialog;

    private ManageActivity context;
    private WaitDialog waitDialog;
    private APIService mAPIService;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;

    private String str_order_sn;
    private String str_order_id;
    private String str_payment;
    private String str_create_time;
    private String str_order_status;
    private String str_pos;
    private String str_dialogue_id;
    private String str_cashier;
    private String str_total_money;
    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;

    /**
     * No-argument constructor for the framework to use when it recreates the fragment; it leaves
     * context, the API service and the session fields null.
     */
    public RefundsFragment() {}

    @SuppressLint("ValidFragment")
    public RefundsFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;

        // Session id and user id are read once here, so every request this instance sends uses the
        // values from creation time.
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        Resources r = context.getResources();
        str_order_sn = r.getString(R.string.str_order_sn);
        str_order_id = r.getString(R.string.str_order_id);
        str_payment = r.getString(R.string.str_payment);
        str_create_time = r.getString(R.string.str_create_time);
        str_order_status = r.getString(R.string.str_order_status);
        str_pos = r.getString(R.string.str_pos);
        str_dialogue_id = r.getString(R.string.str_dialogue_id);
        str_cashier = r.getString(R.string.str_cashier);
        str_total_money = r.getString(R.string.str_total_money2);
        str_bad_net = r.getString(R.string.str_bad_net);
        str_no_data = r.getString(R.string.str_no_data);
        str_ask_fail = r.getString(R.string.str_ask_fail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refunds, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_help = view.findViewById(R.id.iv_help);
        et_search = view.findViewById(R.id.et_search);
        iv_close = view.findViewById(R.id.iv_close);
        tv_search = view.findViewById(R.id.tv_search);

        // Posting delays the code until after layout, so getHeight returns the measured height.
        // The close icon is made as tall as the field, with a quarter of that height as top and
        // bottom padding: for example, a 48px field gives 12px padding.
        et_search.post(new Runnable() {
            @Override
            public void run() {
                int dp10 = CommonUtils.dp2px(context, 10);
                int dp2 = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et_search.getHeight();
                int padding = et_search.getHeight() / 4;
                iv_close.setPadding(dp10, padding, dp2, padding);
            }
        });

        ll_data = view.findViewById(R.id.ll_data);
        iv_progress = view.findViewById(R.id.iv_progress);
        tv_prompt = view.findViewById(R.id.tv_prompt);

        tv_orderMsg = view.findViewById(R.id.tv_orderMsg);
        tv_order_total = view.findViewById(R.id.tv_order_total);

        tv_refunds_all = view.findViewById(R.id.tv_refunds_all);

        listView = view.findViewById(R.id.listView);

        tv_refunds_amount = view.findViewById(R.id.tv_refunds_amount);
        tv_refunds_part = view.findViewById(R.id.tv_refunds_part);

        iv_help.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        tv_refunds_all.setClickable(true);
        tv_refunds_all.setOnClickListener(this);
        tv_refunds_part.setOnClickListener(this);

        // Starting state: no order panel, no spinner, and the prompt shows the search hint as
        // instructions.
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setText(et_search.getHint());
        tv_prompt.setVisibility(View.VISIBLE);

        // The text is cleared before the watcher is attached, so the search button is given its
        // closed look by hand here.
        et_search.setText("");
        tv_search.setBackgroundResource(R.drawable.bg_closed);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Only changes appearance: the search button colour and the close icon follow whether
            // the field has text. tv_search stays clickable, so an empty query is caught in
            // onClick instead.
            @Override
            public void afterTextChanged(Editable s) {
                if (et_search.getText().length() > 0) {
                    tv_search.setBackgroundResource(R.drawable.bg_ffa718);
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    tv_search.setBackgroundResource(R.drawable.bg_closed);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        // One dialog serves both refund kinds. onClick passes 1 for a full refund and 2 for a
        // partial one, and confirm treats 1 as full and any other flag as partial.
        promptDialog = new PromptDialog(context, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int resultFlag) {
                if (resultFlag == 1) {
                    refundsAll(refundsBean.parent_order_sn);
                } else {
                    refundsPart(refundsBean.parent_order_sn);
                }
            }

            @Override
            public void cancel() {}
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                context.helpDialog.showDialog();
                break;
            case R.id.iv_close:
                et_search.setText("");
                break;
            case R.id.tv_search:
                // Selection state is reset before validating the keyword, so an empty, offline or
                // failed search leaves no stale items or amount behind.
                refundsBean = null;
                items.clear();
                refundsAmount = 0;

                String keyStr = et_search.getText().toString().trim();
                if (keyStr.length() == 0) {
                    ll_data.setVisibility(View.GONE);
                    iv_progress.setVisibility(View.GONE);
                    tv_prompt.setVisibility(View.GONE);

                    Toast.makeText(context, et_search.getHint(), Toast.LENGTH_SHORT).show();
                } else {
                    ll_data.setVisibility(View.GONE);
                    if (CommonUtils.isNetworkConnected(context)) {
                        iv_progress.setVisibility(View.VISIBLE);
                        tv_prompt.setVisibility(View.GONE);

                        // Blocks repeated searches while the request is in flight; both callbacks
                        // of getOrderBySnOrId make the button clickable again.
                        tv_search.setClickable(false);
                        getOrderBySnOrId();
                    } else {
                        iv_progress.setVisibility(View.GONE);
                        tv_prompt.setVisibility(View.VISIBLE);
                        tv_prompt.setText(str_bad_net);
                    }
                }
                break;
            case R.id.tv_refunds_all:
                if (CommonUtils.isNetworkConnected(context)) {
                    // The confirmation title is built from the button's own label text.
                    String title = context.getString(R.string.str_sure_refunds, tv_refunds_all.getText());
                    promptDialog.showDialog(1, title, PromptDialog.DialogType.TYPE_CONFIRM);
                } else {
                    Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_refunds_part:
                if (CommonUtils.isNetworkConnected(context)) {
                    String title = context.getString(R.string.str_sure_refunds, tv_refunds_part.getText());
                    promptDialog.showDialog(2, title, PromptDialog.DialogType.TYPE_CONFIRM);
                } else {
                    Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a fetched order and starts a fresh selection for it. The amount shown here is always
     * zero, because the search tap that led here already reset refundsAmount.
     */
    private void arrangeData(RefundsResponse.RefundsBean bean) {
        refundsBean = bean;
        items.clear();

        StringBuilder sb = new StringBuilder();
        sb.append(str_order_sn).append(CommonUtils.makeStr(bean.parent_order_sn, "#3F3F3F", true));
        // "&#12288;" is the full-width space separating fields inside the HTML passed to
        // Html.fromHtml.
        sb.append("&#12288;").append(str_order_id).append("：").append(CommonUtils.makeStr(bean.parent_order_id, "#3F3F3F", true));
        sb.append("&#12288;").append(str_payment).append("：").append(CommonUtils.makeStr(bean.pay_name, "#3F3F3F", true));
        // The full-width space and line break split the summary into two rows: identifiers and
        // payment first, then time, status, terminal, session and cashier.
        sb.append("&#12288;").append("<br/>");

        sb.append(str_create_time).append(CommonUtils.makeStr(bean.enterdate, "#3F3F3F", true));
        sb.append("&#12288;").append(str_order_status).append("：").append(CommonUtils.makeStr(bean.pay_status, "#3F3F3F", true));
        sb.append("&#12288;").append(str_pos).append("：").append(CommonUtils.makeStr(bean.pos_name, "#3F3F3F", true));
        // pos_history_id is turned into a string by concatenating it with an empty string.
        sb.append("&#12288;").append(str_dialogue_id).append("：").append(CommonUtils.makeStr(bean.pos_history_id + "", "#3F3F3F", true));
        sb.append("&#12288;").append(str_cashier).append("：").append(CommonUtils.makeStr(bean.cashier_username, "#3F3F3F", true));
        sb.append("&#12288;");

        tv_orderMsg.setText(Html.fromHtml(sb.toString()));

        // The builder is emptied and reused for the order total, which is prefixed with the
        // current store's currency1.
        sb.setLength(0);
        sb.append(str_total_money).append("：").append(CommonUtils.makeStr(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.total_price), "#3F3F3F", true));
        tv_order_total.setText(Html.fromHtml(sb.toString()));

        tv_refunds_amount.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(refundsAmount));
        // The part-refund button stays disabled until updateMoney sees a positive amount.
        tv_refunds_part.setClickable(false);
        tv_refunds_part.setBackgroundResource(R.drawable.bg_closed);

        // A new adapter is made for each order and given this fragment, which is how updateMoney
        // gets called.
        adapter = new RefundsAdapter(context, this, bean.items);
        listView.setAdapter(adapter);

        ll_data.setVisibility(View.VISIBLE);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);
    }


    /**
     * Applies one line-item change to the running total and to the items map. With isRefundsAll
     * true, the call is a select or deselect of the whole line: the line value tuihuo_qty ×
     * base_price is added or subtracted. For example, 2 × 3.5 adds 7.0 on select and removes 7.0
     * on deselect. With isRefundsAll false, the call is a quantity change, and only the difference
     * is applied.
     */
    public void updateMoney(boolean isRefundsAll, RefundsResponse.RefundsGoodsBean bean, int oldTuihuo_qty) {
        String key = bean.goods_id + "-" + bean.goods_item_id;
        if (isRefundsAll) {
            double money = CommonUtils.getFormatNumber(bean.tuihuo_qty * bean.base_price);
            if (bean.isSelected) {//选中
                refundsAmount = CommonUtils.getFormatNumber(refundsAmount + money);

                // An existing entry is updated in place, so selecting the same goods item again
                // never creates a duplicate.
                RefundsPartRequest.RefundsBeanPart item = items.get(key);
                if (item != null) {
                    item.tuihuo_qty = bean.tuihuo_qty;
                } else {
                    item = new RefundsPartRequest.RefundsBeanPart(bean.goods_id, bean.goods_item_id, bean.base_price, bean.tuihuo_qty);
                    items.put(key, item);
                }
            } else {
                refundsAmount = CommonUtils.getFormatNumber(refundsAmount - money);
                items.remove(key);
            }
        } else {
            // Only the quantity difference is priced. For example, going from 2 to 3 at 3.5 adds
            // 3.5, and going from 3 to 1 subtracts 7.0.
            refundsAmount = CommonUtils.getFormatNumber(refundsAmount + CommonUtils.getFormatNumber((bean.tuihuo_qty - oldTuihuo_qty) * bean.base_price));

            if (bean.isSelected) {//选中
                RefundsPartRequest.RefundsBeanPart item = items.get(key);
                if (item != null) {
                    item.tuihuo_qty = bean.tuihuo_qty;
                } else {
                    item = new RefundsPartRequest.RefundsBeanPart(bean.goods_id, bean.goods_item_id, bean.base_price, bean.tuihuo_qty);
                    items.put(key, item);
                }
            } else {
                items.remove(key);
            }
        }

        tv_refunds_amount.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(refundsAmount));
        // The button is enabled only for a strictly positive total; zero or a negative total
        // disables it.
        if (refundsAmount > 0) {
            tv_refunds_part.setClickable(true);
            tv_refunds_part.setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_refunds_part.setClickable(false);
            tv_refunds_part.setBackgroundResource(R.drawable.bg_closed);
        }
    }

    /**
     * 获取订单信息列表
     */
    private void getOrderBySnOrId() {
        // The keyword is trimmed and upper-cased before sending, so " ab12 " is searched as
        // "AB12".
        RefundsRequest request = new RefundsRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.keyword = et_search.getText().toString().trim().toUpperCase();

        retrofit2.Call<RefundsResponse> call = mAPIService.getOrderBySnOrId(sessionId, request);
        call.enqueue(new retrofit2.Callback<RefundsResponse>() {
            @Override
            public void onResponse(Call<RefundsResponse> call, Response<RefundsResponse> response) {
                // The search button is re-enabled before any branch, so every kind of reply
                // unlocks it.
                tv_search.setClickable(true);

                if (response.isSuccessful() && response.body() != null) {
                    RefundsResponse refundsResponse = response.body();
                    // A status of -5 means the session is rejected: the message is shown and the
                    // user is sent to log in again. A status of -1 shows the server's message in
                    // the prompt. A null list counts as a failure; any other reply is drawn.
                    if(refundsResponse.status==-5){
                        Toast.makeText(context, refundsResponse.msg + "", Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    }else if(refundsResponse.status==-1){
                        ll_data.setVisibility(View.GONE);
                        iv_progress.setVisibility(View.GONE);
                        tv_prompt.setVisibility(View.VISIBLE);
                        tv_prompt.setText(refundsResponse.msg);
                    } else if (refundsResponse.list == null) {
                        ll_data.setVisibility(View.GONE);
                        iv_progress.setVisibility(View.GONE);
                        tv_prompt.setVisibility(View.VISIBLE);
                        tv_prompt.setText(str_ask_fail);
                    } else {
                        arrangeData(refundsResponse.list);
                    }
                } else {
                    ll_data.setVisibility(View.GONE);
                    iv_progress.setVisibility(View.GONE);
                    tv_prompt.setVisibility(View.VISIBLE);
                    tv_prompt.setText(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<RefundsResponse> call, Throwable t) {
                tv_search.setClickable(true);

                ll_data.setVisibility(View.GONE);
                iv_progress.setVisibility(View.GONE);
                tv_prompt.setVisibility(View.VISIBLE);
                tv_prompt.setText(t.getMessage());
            }
        });
    }

    /**
     * Sends a partial refund for the selected items behind a wait dialog. The list is a snapshot
     * of the map's values, so its order follows HashMap iteration, not the order shown in the
     * list.
     */
    private void refundsPart(String parent_order_sn) {
        waitDialog.showDialog(null, false);
        RefundsPartRequest request = new RefundsPartRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.parent_order_sn = parent_order_sn;
        request.list = new ArrayList<>(items.values());

        retrofit2.Call<RefundsPartResponse> call = mAPIService.refundsPart(sessionId, request);
        call.enqueue(new retrofit2.Callback<RefundsPartResponse>() {
            @Override
            public void onResponse(Call<RefundsPartResponse> call, Response<RefundsPartResponse> response) {
                // The wait dialog is dismissed first in every callback, so no outcome leaves it on
                // screen.
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    RefundsPartResponse refundsResponse = response.body();
                    // Handling of the reply is shared with refundsAll through refundsResponse.
                    refundsResponse(refundsResponse.order_list, refundsResponse.status, refundsResponse.msg);
                } else {
                    Toast.makeText(context, str_ask_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RefundsPartResponse> call, Throwable t) {
                waitDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A full refund sends only the store, the user and the order number; no item list goes with
     * it.
     */
    private void refundsAll(String parent_order_sn) {
        waitDialog.showDialog(null, false);
        RefundsAllRequest request = new RefundsAllRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.parent_order_sn = parent_order_sn;

        retrofit2.Call<RefundsAllResponse> call = mAPIService.refundsAll(sessionId, request);
        call.enqueue(new retrofit2.Callback<RefundsAllResponse>() {
            @Override
            public void onResponse(Call<RefundsAllResponse> call, Response<RefundsAllResponse> response) {
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    RefundsAllResponse refundsResponse = response.body();
                    refundsResponse(refundsResponse.order_list, refundsResponse.status, refundsResponse.msg);
                } else {
                    Toast.makeText(context, str_ask_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RefundsAllResponse> call, Throwable t) {
                waitDialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared handling of refund replies. A status of -5 forces a new login, and -1 only shows a
     * toast, keeping the current selection. Any other status counts as success: the selection is
     * cleared, the order panel is hidden, the server message is shown, and the returned order is
     * passed to whichever order-list fragments exist.
     */
    private void refundsResponse(OrderHistoryResponse.OrderBean orderBean, int status, String msg){
        if(status==-5) {
            Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
            CommonUtils.reLogin(context);
        }else if (status == -1) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            refundsBean = null;
            items.clear();
            refundsAmount = 0;

            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(msg);

            ManageFragment manageFragment = context.getManageFragment();
            // Each fragment is null-checked because the manage screen may not have created it yet.
            if (manageFragment != null) {
                if(manageFragment.fragmentConversation!=null && manageFragment.fragmentConversation.orderListFragment!=null){
                    manageFragment.fragmentConversation.orderListFragment.updateOrderStatus(orderBean);
                }

                if (manageFragment.fragmentOrderList != null) {
                    manageFragment.fragmentOrderList.updateOrderStatus(orderBean);
                }
            }
        }
    }
}
