/*
 * Shows a filterable, paged list of orders for the current store and keeps the list, its empty or
 * error prompt and its loading spinner in step with each server reply. Filter fields (POS,
 * cashier, order number, date range, status) are held partly in views and partly in int fields,
 * and getOrderList reads them all when it builds each request. Pull-down refresh, search and reset
 * restart from the first row, while pull-up appends the next page. A timestamp in askTime lets
 * only the latest request's reply touch the list. When a conversation bean is given, the fragment
 * shows only orders linked to that conversation and payment, and it pins the POS filter to that
 * conversation's POS.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos_terminal.custom.dialog.MyDatePickerDialog.PickerType;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.custom.popup.SelectPopupWindow;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.OrderDetailsActivity;
import com.jalridor.pos_terminal.manage.adapter.OrderAdapter;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryRequest;
import com.jalridor.pos_terminal.manage.bean.OrderHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.PaymentResponse;
import com.jalridor.pos_terminal.manage.bean.PosBeanF;
import com.jalridor.pos_terminal.manage.bean.PosRequest;
import com.jalridor.pos_terminal.manage.bean.PosResponse;
import com.jalridor.pos_terminal.manage.bean.StatusBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.GetCheckerResponse;
import com.jalridor.pos_terminal.order.bean.SomeRequest;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import view.recycleview.view.XRefreshView;
import view.recycleview.view.XRefreshViewFooter;

/**
 * Acts as its own click listener, so every view passed to addClickListener is routed through
 * onClick and told apart by its view id.
 */
public class OrderListFragment extends BasePosFragment implements View.OnClickListener{
    private ManageActivity context;
    private APIService mAPIService;
    private WaitDialog waitDialog;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    /**
     * When non-null, the fragment runs in scoped mode: requests use type "pos_history" with this
     * bean's history id, the title and POS filter rows are hidden, and pos_id stays pinned to this
     * bean's pos_id.
     */
    private ConversationHistoryResponse.ConversationBean conversationBean;
    /**
     * Read only in scoped mode, where getOrderList takes pay_id from it, so it must be non-null
     * whenever conversationBean is.
     */
    private PaymentResponse.PaymentBean paymentBean;

    private MyDatePickerDialog myDatePickerDialog;
    private PromptDialog promptDialog;
    private SelectPopupWindow popupWindow;
    /**
     * The same list object is handed to OrderAdapter, so every clear, addAll or set here must be
     * followed by a notify call for the rows on screen to change.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> orderBeans;
    /**
     * Filled once by getPos. While it is non-empty, tapping the POS field opens the popup from
     * this cache without another request.
     */
    private ArrayList<PosBeanF> posBeans;
    /**
     * Filled once by getPosCashiers and reused in the same way as posBeans.
     */
    private ArrayList<CheckerBean> cashierBeans;
    /**
     * Fixed choices for the status filter. Each number is the order_status value sent with the
     * request, and setMsg adds refund details for rows whose status is 5 or 6.
     */
    private ArrayList<StatusBean> orderStatus;

    private ImageView iv_help;//帮助提示

    private LinearLayout ll_title;
    private LinearLayout ll_left;
    private LinearLayout ll_middle;
    private LinearLayout ll_en;//交易单号
    private TextView tv_left_name;
    private TextView tv_left;
    private TextView tv_middle_name;
    private TextView tv_middle;
    public EditText et_sn;
    private ImageView iv_close;
    private TextView tv2;//日期
    private TextView tv_startTime;//开始日期
    private TextView tv_endTime;//结束日期
    private LinearLayout ll_order_status;//交易单状态
    private TextView tv_order_status;//交易单状态
    private TextView tv_search;//查询按钮
    private TextView tv_reset;//重置按钮

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    private ImageView iv_progress;//进度条
    private TextView tv_prompt;//提示

    /**
     * Set just before each request and read again when the reply arrives. It decides the request
     * offset and whether existing rows are cleared or kept.
     */
    private boolean isLoadMore=false;//是否加载更多
    /**
     * Page size, sent as listRows. A load-more asks for up to this many rows after those already
     * shown.
     */
    private final int LIMIT_COUNT=15;//每页行数
    private String str_ask_fail;
    private String str_no_data;
    private String str_bad_net;

    private String str_order_sn;
    private String str_create_time;
    private String str_cashier;
    private String str_pos;
    private String str_dialogue_id;
    private String str_payment;
    private String str_member_name;
    private String str_total_money2;
    private String str_user_pay;
    private String str_change2;
    private String str_msg6;
    private String str_msg7;

    private String str_refunds_operator;
    private String str_refunds_time;
    private String str_refunds_amount;

    /**
     * Passed unchanged to the details screen as the "orderMsg" extra.
     */
    private String orderMsg=null;//当前信息显示
    /**
     * -1 is the value resetAll gives when not in scoped mode. Like the other two filter ints
     * below, it is sent as-is in every request.
     */
    private int pos_id=-1;
    private int pos_cashier_userid=-1;
    private int order_status=-1;

    /**
     * Timestamp of the newest list request. Replies carrying any other timestamp are dropped.
     */
    private long askTime;//请求数据的时间戳

    public OrderListFragment(){}
    /**
     * Reads the session id and user id once, so later requests reuse them without querying
     * SessionManager again. All display strings are resolved here, so setMsg can use them for
     * every row without calling getString.
     */
    public OrderListFragment(ManageActivity context, APIService mAPIService
                            ,ConversationHistoryResponse.ConversationBean conversationBean
                            , PaymentResponse.PaymentBean paymentBean) {
        this.context=context;
        this.mAPIService=mAPIService;
        this.conversationBean=conversationBean;
        this.paymentBean=paymentBean;

        waitDialog=context.waitDialog;
        sessionManager=SessionManager.getInstance(context);
        sessionId= sessionManager.getUserDetails().get("session_id");
        userId= sessionManager.getUserDetails().get("id_user");

        orderBeans=new ArrayList<>();
        posBeans=new ArrayList<>();
        cashierBeans=new ArrayList<>();
        orderStatus=new ArrayList<>();
        // The list order sets the popup order, and the -1 entry matches the reset value of
        // order_status, so after a reset the popup marks this entry as selected.
        orderStatus.add(new StatusBean(context.getString(R.string.str_unlimited),-1));
        orderStatus.add(new StatusBean(context.getString(R.string.str_paid),3));
        orderStatus.add(new StatusBean(context.getString(R.string.str_refunds_all),5));
        orderStatus.add(new StatusBean(context.getString(R.string.str_refunds_part),6));


        str_ask_fail=context.getString(R.string.str_ask_fail);
        str_no_data=context.getString(R.string.str_no_data);
        str_bad_net=context.getString(R.string.str_bad_net);

        str_order_sn=context.getString(R.string.str_order_sn);
        str_create_time=context.getString(R.string.str_create_time);
        str_cashier=context.getString(R.string.str_cashier);
        str_pos=context.getString(R.string.str_pos);
        str_dialogue_id=context.getString(R.string.str_dialogue_id);
        str_payment=context.getString(R.string.str_payment);
        str_member_name=context.getString(R.string.str_member_name);
        str_total_money2=context.getString(R.string.str_total_money2);
        str_user_pay=context.getString(R.string.str_user_pay);
        str_change2=context.getString(R.string.str_change2);
        str_msg6=context.getString(R.string.str_msg6);
        str_msg7=context.getString(R.string.str_msg7);

        str_refunds_operator=context.getString(R.string.str_refunds_operator);
        str_refunds_time=context.getString(R.string.str_refunds_time);
        str_refunds_amount=context.getString(R.string.str_refunds_amount);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before askData, because askData changes the visibility of
        // xRefreshView, iv_progress and tv_prompt, which initView looks up.
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView(view);
        askData();
        return view;
    }

    /**
     * Starts a fresh query from the first row. It hides the list and prompt and shows the spinner
     * until onAskFailure settles the views. When offline it shows the network message, and the
     * prompt appears only if no rows are loaded.
     */
    private void askData(){
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            xRefreshView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            // Stamping a new time here makes any reply still pending from an earlier request be
            // ignored.
            askTime=System.currentTimeMillis();
            getOrderList(askTime);
        } else {
            Toast.makeText(context,str_bad_net, Toast.LENGTH_SHORT).show();
            onAskFailure(str_bad_net);
        }
    }

    private void initDialog(){
        //弹窗
        promptDialog=new PromptDialog(context,null);
        // Confirming the range warning reopens the date picker so the user can pick again. The
        // picker keeps the type it was last shown with, so both branches reopen the same field.
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int dialogType) {
                if(myDatePickerDialog.getPickerType()==PickerType.START){
                    myDatePickerDialog.showDialog();
                }else{
                    myDatePickerDialog.showDialog();
                }
            }

            @Override
            public void cancel() {

            }
        });


        // The START type given here is only the initial one. onClick passes START or END on each
        // showDialog call, and confirm gets that type back.
        myDatePickerDialog = new MyDatePickerDialog(context,PickerType.START);
        myDatePickerDialog.setOnListener(new MyDatePickerDialog.OnListener() {
            @Override
            public void confirm(PickerType pickerType,int year, int monthOfYear, int dayOfMonth) {
                String startDate;
                String endDate;
                TextView tv_date;
                if(pickerType==PickerType.START){
                   // monthOfYear is treated as zero-based, so month 0, day 5 is written as "01"
                   // and "05". Zero padding keeps the string comparison below in date order:
                   // "-09-" sorts before "-10-", while an unpadded "-9-" would sort after it.
                   startDate=String.format("%d-%02d-%02d",
                           year, monthOfYear + 1, dayOfMonth);
                   endDate=tv_endTime.getText().toString();
                   tv_date=tv_startTime;
                }else{
                    startDate=tv_startTime.getText().toString();
                    endDate=String.format("%d-%02d-%02d",
                            year, monthOfYear + 1, dayOfMonth);
                    tv_date=tv_endTime;
                }
                // A pick is rejected only when both ends are filled and the start comes after the
                // end. An empty field is open-ended, so a single date is always accepted, and
                // equal start and end dates also pass.
                if(startDate.trim().length()>0
                        &&endDate.trim().length()>0
                        &&startDate.compareTo(endDate)>0){
                    // On rejection the field keeps its old text, and the message depends on which
                    // end was being set.
                    if(pickerType==PickerType.START){
                        promptDialog.showDialog(str_msg6,PromptDialog.DialogType.TYPE_PROMPT);
                    }else{
                        promptDialog.showDialog(str_msg7,PromptDialog.DialogType.TYPE_PROMPT);
                    }
                }else{
                    if(pickerType==PickerType.START){
                        tv_date.setText(startDate);
                    }else{
                        tv_date.setText(endDate);
                    }
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void initView(View view){

        // initDialog must run before resetAll below, because resetAll calls updateDate on the date
        // picker that initDialog creates.
        initDialog();

        // A single popup serves the POS, cashier and status lists. It starts empty, gets its data
        // from updateData just before each show, and its listener tells the lists apart by item
        // type.
        popupWindow=new SelectPopupWindow(context,new ArrayList<>());

        iv_help=view.findViewById(R.id.iv_help);
        ll_title=view.findViewById(R.id.ll_title);
        ll_left=view.findViewById(R.id.ll_left);
        ll_middle=view.findViewById(R.id.ll_middle);
        ll_en=view.findViewById(R.id.ll_en);
        tv_left_name=view.findViewById(R.id.tv_left_name);
        tv_left=view.findViewById(R.id.tv_left);
        tv_middle_name=view.findViewById(R.id.tv_middle_name);
        tv_middle=view.findViewById(R.id.tv_middle);
        et_sn=view.findViewById(R.id.et_sn);
        iv_close=view.findViewById(R.id.iv_close);
        // Posted so it runs after layout, when et_sn has a real height. Before layout, getHeight
        // would return 0 and the clear icon would collapse.
        et_sn.post(new Runnable() {
            @Override
            public void run() {
                int paddingLeft=CommonUtils.dp2px(context,10);
                int paddingRight=CommonUtils.dp2px(context,2);

                iv_close.getLayoutParams().height=et_sn.getHeight();
                // The clear icon is made as tall as the text field, with a quarter of that height
                // as top and bottom padding. A 48 px field gives 12 px padding on each side.
                int padding=et_sn.getHeight()/4;
                iv_close.setPadding(paddingLeft,padding,paddingRight,padding);
            }
        });
        tv2=view.findViewById(R.id.tv2);
        tv_startTime=view.findViewById(R.id.tv_startTime);
        tv_endTime=view.findViewById(R.id.tv_endTime);
        ll_order_status=view.findViewById(R.id.ll_order_status);
        tv_order_status=view.findViewById(R.id.tv_order_status);
        tv_search=view.findViewById(R.id.tv_search);
        tv_reset=view.findViewById(R.id.tv_reset);

        xRefreshView = view.findViewById(R.id.xRefreshView);
        recyclerView = view.findViewById(R.id.recyclerView);
        iv_progress = view.findViewById(R.id.iv_progress);
        tv_prompt = view.findViewById(R.id.tv_prompt);

        ll_middle.setVisibility(View.VISIBLE);
        tv_middle_name.setText(R.string.str_cashier);
        ll_en.setVisibility(View.VISIBLE);
        // In scoped mode the POS selector is hidden, because pos_id is fixed by the conversation.
        if (conversationBean!=null){//显示订单列表中关联的小票的匹配的订单
            ll_title.setVisibility(View.GONE);
            ll_left.setVisibility(View.GONE);
        }else{//显示全部订单
            ll_title.setVisibility(View.VISIBLE);
            ll_left.setVisibility(View.VISIBLE);
            tv_left_name.setText(R.string.str_pos);
        }
        ll_order_status.setVisibility(View.VISIBLE);
        tv2.setText(R.string.str_order_date);

        addClickListener(iv_help);
        addClickListener(tv_left);
        addClickListener(tv_middle);
        addClickListener(iv_close);
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(tv_search);
        addClickListener(tv_order_status);
        addClickListener(tv_reset);
        addClickListener(tv_prompt);

        // Both stay hidden until the first reply, because askData shows only the spinner while
        // loading.
        xRefreshView.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);

        initXRefreshView(view);
        orderAdapter = new OrderAdapter(context,this,orderBeans);
        recyclerView.setAdapter(orderAdapter);

        // Sets the filter fields and date picker to their start values before onCreateView issues
        // the first request. It runs before the watcher is added, so clearing et_sn here does not
        // reach the watcher.
        resetAll();

        // Shows the clear icon only while the order number field has text, and hides it again once
        // the field is emptied by typing, by the icon itself or by reset.
        et_sn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(et_sn.getText().length()>0){
                    iv_close.setVisibility(View.VISIBLE);
                }else{
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        // Picking an item only stores it in the matching field and label. No request is sent until
        // search is tapped.
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
               if(object instanceof PosBeanF){
                    // PosBeanF picks are ignored in scoped mode so the pinned pos_id cannot
                    // change.
                    if (conversationBean==null) {
                        PosBeanF posBean=(PosBeanF)object;
                        tv_left.setText(posBean.pos_name);
                        pos_id = posBean.pos_id;
                    }
               }else if(object instanceof CheckerBean){
                   CheckerBean cashierBean=(CheckerBean)object;
                   tv_middle.setText(cashierBean.cashier_username);
                   pos_cashier_userid=cashierBean.cashier_userid;
               }else if(object instanceof StatusBean){
                   StatusBean statusBean=(StatusBean)object;
                   tv_order_status.setText(statusBean.name);
                    order_status=statusBean.status;
               }
            }
        });
    }

    /**
     * Returns every filter to its start state. In scoped mode pos_id comes back to the
     * conversation's POS rather than -1, so that filter survives a reset there.
     */
    private void resetAll(){
        if (conversationBean!=null) {
            pos_id=conversationBean.pos_id;
        }else{
            pos_id=-1;
        }
        pos_cashier_userid=-1;
        order_status=-1;

        tv_left.setText("");
        tv_middle.setText("");
        et_sn.setText("");
        tv_startTime.setText("");
        tv_endTime.setText("");
        tv_order_status.setText("");

        // Moves the picker back to today's date, so the next time it opens it does not start on an
        // old choice.
        myDatePickerDialog.updateDate(Calendar.getInstance());

    }


    /**
     * Makes the view clickable so that views which are not clickable by default, such as TextView
     * and ImageView, still send taps to onClick.
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:
                et_sn.setText("");
                break;
            case R.id.iv_help:
                context.helpDialog.showDialog();
                break;
            case R.id.tv_left:
                // The POS list is loaded on first use. While loading, the wait dialog shows, and
                // getPos opens the popup itself when the data arrives.
                if(posBeans.size()==0){
                    if (CommonUtils.isNetworkConnected(context)) {
                        waitDialog.showDialog(null,true);
                        getPos();
                    } else {
                        Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    popupWindow.updateData(posBeans,pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }
                break;
            case R.id.tv_middle:
                // Same lazy loading as the POS field, through getPosCashiers.
                if(cashierBeans.size()==0){
                    if (CommonUtils.isNetworkConnected(context)) {
                        waitDialog.showDialog(null,true);
                        getPosCashiers();
                    } else {
                        Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    popupWindow.updateData(cashierBeans,pos_cashier_userid);
                    popupWindow.showPopupWindow(tv_middle);
                }
                break;
            case R.id.tv_order_status:
                // Status choices are fixed and local, so this popup opens at once with the current
                // order_status marked.
                popupWindow.updateData(orderStatus,order_status);
                popupWindow.showPopupWindow(tv_order_status);
                break;
            case R.id.tv_reset:
                // Reset clears the filters and then reloads from the first row, while search below
                // reloads with the filters as they stand.
                resetAll();
                askData();
                break;
            case R.id.tv_search:
                askData();
                break;
            case R.id.tv_startTime:
                // Passes the field's current text, which may be empty, so the picker can open on
                // the date already chosen.
                myDatePickerDialog.showDialog(PickerType.START,tv_startTime.getText().toString());
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(PickerType.END,tv_endTime.getText().toString());
                break;
            default:
                break;
        }
    }


    private void initXRefreshView(View view) {
        xRefreshView = view.findViewById(R.id.xRefreshView);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The divider drawable is set on a vertical DividerItemDecoration, so it is drawn between
        // rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration= new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context
                ,R.drawable.bg_order_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        xRefreshView.setMoveForHorizontal(true);
        // With these settings, pulling up on the RecyclerView starts a load-more, even after a
        // previous load has finished. onLoadMore then requests the next page.
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        handler.sendEmptyMessageDelayed(5,1000);
    }

    /**
     * Pull-down restarts the list from offset 0, and pull-up appends from offset
     * orderBeans.size(). Both stamp askTime. When offline, neither sends a request: after 300 ms
     * they post message 1 so the refresh and load-more indicators stop.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener =new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                Toast.makeText(context,str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1,300);
                return;
            }
            isLoadMore=false;
            askTime=System.currentTimeMillis();
            getOrderList(askTime);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                Toast.makeText(context,str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1,300);
                return;
            }
            isLoadMore=true;
            askTime=System.currentTimeMillis();
            getOrderList(askTime);
        }
    };

    /**
     * Stops load-more first, then clears the footer when it is an XRefreshViewFooter, so the
     * pull-up area goes back to its idle state.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView=xRefreshView.getFooterView();
        if (footerView!=null&&footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that creates the fragment. Only
     * message 1 is acted on: it stops both the pull-down and pull-up indicators.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                xRefreshView.stopRefresh();
                clearFooter();
            }
        }
    };


    /**
     * Builds the request from the current filter state and sends it asynchronously. cur_time is
     * the askTime set by the caller and is checked in both callbacks.
     */
    private void getOrderList(final long cur_time) {
        OrderHistoryRequest request=new OrderHistoryRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid=userId;
        if(conversationBean!=null){
            // Scoped mode asks for orders tied to this conversation and payment. Otherwise the
            // type is "order" and both ids are sent as 0.
            request.type="pos_history";
            request.pos_history_id =conversationBean.pos_history_id;
            request.pay_id =paymentBean.pay_id;
        }else{
            request.type="order";
            request.pos_history_id =0;
            request.pay_id =0;
        }
        request.order_sn=et_sn.getText().toString();
        request.startdate=tv_startTime.getText().toString();
        request.enddate=tv_endTime.getText().toString();
        request.order_status=order_status;
        if(isLoadMore){
            // The paging offset equals the rows already held. With 30 rows loaded, load-more asks
            // for rows starting at 30, up to 15 of them.
            request.firstRow=orderBeans.size();
        }else{
            request.firstRow=0;
        }
        request.listRows=LIMIT_COUNT;
        request.pos_id =pos_id;
        request.pos_cashier_userid =pos_cashier_userid;
        Call<OrderHistoryResponse> call = mAPIService.getOrderList(sessionId, request);
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // Drops replies from superseded requests. A search stamped at 1000 followed by a
                // refresh stamped at 1500 leaves askTime at 1500, so the reply tagged 1000 returns
                // here without touching the list or views.
                if(cur_time!=askTime){
                    return;
                }
                // Any current reply, whether data or error, stops the refresh and load-more
                // indicators 200 ms later.
                handler.sendEmptyMessageDelayed(1,200);
                if (response.isSuccessful() && null != response.body()) {
                    OrderHistoryResponse orderHistoryResponse = response.body();
                    // Any non-blank server message is shown as a toast, on top of the handling
                    // below.
                    if(orderHistoryResponse.msg!=null&&orderHistoryResponse.msg.trim().length()>0){
                        Toast.makeText(context,orderHistoryResponse.msg.trim(), Toast.LENGTH_SHORT).show();
                    }
                    // Status -5 sends the user to login again and leaves the list unchanged.
                    if(orderHistoryResponse.status==-5){
                        Toast.makeText(context, ""+orderHistoryResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    }else if(orderHistoryResponse.status==-1){
                        // A status of -1 is treated as an empty result, so previously shown rows
                        // are cleared rather than left from an older query; a load-more past the
                        // last page keeps the rows already loaded.
                        if(!isLoadMore){
                            orderBeans.clear();
                        }
                        orderAdapter.notifyDataSetChanged();
                        onAskFailure(str_no_data);
                    }else{
                        // Any status other than -5 and -1 is handled as a data reply. Each row is
                        // formatted by setMsg before it is added, so the adapter never sees a row
                        // without its text.
                        if(!isLoadMore){
                            orderBeans.clear();
                        }
                        if(orderHistoryResponse.list!=null){
                            for (OrderHistoryResponse.OrderBean bean:orderHistoryResponse.list){
                                setMsg(bean);
                            }
                            orderBeans.addAll(orderHistoryResponse.list);
                        }
                        orderAdapter.notifyDataSetChanged();
                        // Passing the no-data text here is harmless when rows exist, because
                        // onAskFailure shows the prompt only when the list is empty.
                        onAskFailure(str_no_data);
                    }
                }else {//请求失败
                    // A non-2xx reply or an empty body. A refresh clears the list, while a failed
                    // load-more keeps the rows already shown.
                    if(!isLoadMore){
                        orderBeans.clear();
                    }
                    orderAdapter.notifyDataSetChanged();
                    onAskFailure(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                // On a transport failure the list is left as it is. The throwable's message
                // becomes the prompt, which is visible only when no rows are loaded.
                if(cur_time!=askTime){
                    return;
                }
                handler.sendEmptyMessage(1);
                onAskFailure(t.getMessage());
                Toast.makeText(context, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //设置显示信息
    private void setMsg(OrderHistoryResponse.OrderBean orderBean){
        // Builds three HTML strings on the bean for the adapter: msg1 holds the identifiers, msg2
        // the amounts and msg3 the refund details. Each value goes through makeStr with colour
        // #3F3F3F.
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(str_order_sn);
        stringBuilder.append(CommonUtils.makeStr(orderBean.storeorder_sn,"#3F3F3F",false));
        // "&#12288;" is the HTML entity for a full-width space, used as a separator within the
        // HTML-formatted text.
        stringBuilder.append("&#12288;");
        stringBuilder.append(str_create_time);
        stringBuilder.append(CommonUtils.makeStr(orderBean.enterdate,"#3F3F3F",false));
        stringBuilder.append("&#12288;");
        stringBuilder.append(str_cashier);
        stringBuilder.append("：");
        stringBuilder.append(CommonUtils.makeStr(orderBean.cashier_username,"#3F3F3F",false));
        stringBuilder.append("&#12288;");
        stringBuilder.append(str_pos);
        stringBuilder.append("：");
        stringBuilder.append(CommonUtils.makeStr(orderBean.pos_name,"#3F3F3F",false));
        stringBuilder.append("&#12288;");
        stringBuilder.append(str_dialogue_id);
        stringBuilder.append("：");
        stringBuilder.append(CommonUtils.makeStr(""+orderBean.pos_history_id,"#3F3F3F",false));
        stringBuilder.append("&#12288;");
        stringBuilder.append(str_payment);
        stringBuilder.append("：");
        stringBuilder.append(CommonUtils.makeStr(orderBean.pay_name,"#3F3F3F",false));
        // The member name is added only when pos_buyer_type is 1 and the name is not blank after
        // trimming.
        if(orderBean.pos_buyer_type ==1&&orderBean.buyer_name!=null
                &&orderBean.buyer_name.trim().length()>0){
            stringBuilder.append("&#12288;");
            stringBuilder.append(str_member_name);
            stringBuilder.append("：");
            stringBuilder.append(CommonUtils.makeStr(orderBean.buyer_name.trim(),"#3F3F3F",false));
        }
        orderBean.msg1=stringBuilder.toString();

        stringBuilder.setLength(0);
        stringBuilder.append(str_total_money2);
        stringBuilder.append("：");
        // Amounts are prefixed with the current store's currency1 and formatted by doubleToString.
        stringBuilder.append(CommonUtils.makeStr(CommonFileds.currentStore.currency1
                +CommonUtils.doubleToString(orderBean.total_price),"#3F3F3F",false));
        // Paid amount and change are added only when pay_pos_type is 1. Otherwise msg2 holds just
        // the total.
        if(orderBean.pay_pos_type ==1){
            stringBuilder.append("&#12288;");
            stringBuilder.append(str_user_pay);
            stringBuilder.append("：");
            stringBuilder.append(CommonUtils.makeStr(CommonFileds.currentStore.currency1
                    +CommonUtils.doubleToString(orderBean.pos_charge),"#3F3F3F",false));
            stringBuilder.append("&#12288;");
            stringBuilder.append(str_change2);
            stringBuilder.append(CommonUtils.makeStr(CommonFileds.currentStore.currency1
                    +CommonUtils.doubleToString(orderBean.pos_give_change),"#3F3F3F",false));
            stringBuilder.append("&#12288;");
        }

        orderBean.msg2=stringBuilder.toString();

        // Refund details are built only for status 5 or 6, and the refund amount only for 6. For
        // other statuses msg3 is not written here.
        if(orderBean.order_status==5||orderBean.order_status==6){//已退款
            stringBuilder.setLength(0);
            stringBuilder.append(str_refunds_operator);
            stringBuilder.append(CommonUtils.makeStr(orderBean.tuikuan_username,"#3F3F3F",false));
            stringBuilder.append("&#12288;");
            stringBuilder.append(str_refunds_time);
            stringBuilder.append(CommonUtils.makeStr(orderBean.defect_store_enterdate,"#3F3F3F",false));
            if(orderBean.order_status==6){//部分退款
                stringBuilder.append("&#12288;");
                stringBuilder.append(str_refunds_amount);
                stringBuilder.append(CommonUtils.makeStr(CommonFileds.currentStore.currency1
                        +CommonUtils.doubleToString(orderBean.defect_cust_org_price),"#3F3F3F",false));
            }
            orderBean.msg3=stringBuilder.toString();
        }
    }

    /**
     * Settles the views after any request, not only failed ones. A null or blank message leaves
     * the prompt empty. The spinner always hides, and either the prompt or the list is shown
     * depending on whether any rows are loaded.
     */
    private void onAskFailure(String msg){
        if(msg!=null&&msg.trim().length()>0){
            tv_prompt.setText(msg.trim());
        }else{
            tv_prompt.setText("");
        }
        iv_progress.setVisibility(View.GONE);
        if(orderBeans.size()==0){
            tv_prompt.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.GONE);
        }else{
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the store's POS list. On success it caches the list in posBeans, and a status of -5
     * triggers a new login.
     */
    private void getPos(){
        PosRequest request = new PosRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid=userId;
        Call<PosResponse> call = mAPIService.getPos(sessionId, request);
        call.enqueue(new Callback<PosResponse>() {
            @Override
            public void onResponse(Call<PosResponse> call, Response<PosResponse> response) {
                if (response.isSuccessful()&&null != response.body()) {
                    PosResponse posResponse = response.body();
                    if(posResponse.status==-5){
                        Toast.makeText(context, ""+posResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    }else if(posResponse.list!=null&&posResponse.list.size()>0){
                        posBeans.addAll(posResponse.list);
                    }else{
                        Toast.makeText(context, str_no_data, Toast.LENGTH_SHORT).show();
                    }

                }
                // The popup opens only if the wait dialog was still showing when the reply came
                // back. The dialog is dismissed in every case.
                boolean isShowing=waitDialog.isShowing();
                waitDialog.dismiss();
                if(isShowing&&posBeans.size()>0){
                    popupWindow.updateData(posBeans,pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }

            }

            @Override
            public void onFailure(Call<PosResponse> call, Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Works like getPos, but for the cashier list, using the data field of the reply and the
     * tv_middle anchor.
     */
    private void getPosCashiers(){
        SomeRequest request=new SomeRequest();
        request.userid=userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        Call<GetCheckerResponse> call = mAPIService.getCheckers(sessionId, request);
        call.enqueue(new Callback<GetCheckerResponse>() {
            @Override
            public void onResponse(Call<GetCheckerResponse> call, Response<GetCheckerResponse> response) {
                if (response.isSuccessful()&&null != response.body()) {
                    GetCheckerResponse checkerResponse = response.body();
                    if(checkerResponse.status==-5){
                        Toast.makeText(context, ""+checkerResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    }else if(checkerResponse.data!=null&&checkerResponse.data.size()>0){
                        cashierBeans.addAll(checkerResponse.data);
                    }else{
                        Toast.makeText(context, str_no_data, Toast.LENGTH_SHORT).show();
                    }

                }
                boolean isShowing=waitDialog.isShowing();
                waitDialog.dismiss();
                // Opens the cashier popup only when the wait dialog was still up and at least one
                // cashier is cached.
                if(isShowing&&cashierBeans.size()>0){
                    popupWindow.updateData(cashierBeans,pos_cashier_userid);
                    popupWindow.showPopupWindow(tv_middle);
                }
            }

            @Override
            public void onFailure(Call<GetCheckerResponse> call, Throwable t) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Precondition: the fragment already holds non-null conversation and payment beans, since both
     * are dereferenced here. It reloads only when the history id or pay id changes, resetting the
     * filters so pos_id follows the new conversation.
     */
    public void refreshData(ConversationHistoryResponse.ConversationBean conversationBeanNew
                            , PaymentResponse.PaymentBean paymentBeanNew){
        if(conversationBean.pos_history_id!=conversationBeanNew.pos_history_id
                ||paymentBean.pay_id !=paymentBeanNew.pay_id){
            conversationBean=conversationBeanNew;
            paymentBean=paymentBeanNew;
            resetAll();
            askData();
        }
    }

    public void setOrderMsg(String orderMsg){
        this.orderMsg=orderMsg;
    }

    /**
     * Opens the details screen for one row and sends along the last text given to setOrderMsg,
     * which may be null.
     */
    public void goToSeeDetails(OrderHistoryResponse.OrderBean orderBean){
        Intent intent =new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("bean",orderBean);
        intent.putExtra("orderMsg",orderMsg);
        context.startActivity(intent);
    }

    /**
     * Finds the first row with the same storeorder_id and swaps in the new bean. Nothing happens
     * when the bean is null or no loaded row matches.
     */
    public void updateOrderStatus(OrderHistoryResponse.OrderBean orderBeanNew){
        if(orderBeanNew==null){
            return;
        }
        int indxe=0;
        for (OrderHistoryResponse.OrderBean orderBean: orderBeans){
            if(orderBean.storeorder_id==orderBeanNew.storeorder_id){
                // The new bean is formatted before it is stored, so its text matches its new
                // status; a change to status 6, for example, adds the refund amount line.
                setMsg(orderBeanNew);
                orderBeans.set(indxe,orderBeanNew);
                orderAdapter.notifyItemChanged(indxe);
                break;
            }
            indxe++;
        }
    }
}
