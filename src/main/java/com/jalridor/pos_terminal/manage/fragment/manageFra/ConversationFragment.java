/*
 * Shows the current store's conversation history as a paged, filterable list and lets the user
 * drill into a conversation's payments, then into a payment's orders, without leaving the screen.
 * Filter state (pos_id, status and the two date text views) is read by getConversationList, which
 * fetches pages of LIMIT_COUNT rows through APIService into beans for the ConversationAdapter.
 * askTime stamps each request so that only the newest reply is applied. showFragment swaps
 * ll_conversation for a FrameLayout holding a reused PaymentFragment or OrderListFragment, and
 * back and the header clicks reverse those steps. Handler message 1 ends any pull-down refresh or
 * load-more animation once a request settles.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos_terminal.custom.dialog.PromptDialog;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.custom.popup.SelectPopupWindow;
import com.jalridor.pos_terminal.manage.ManageActivity;
import com.jalridor.pos_terminal.manage.adapter.ConversationAdapter;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryRequest;
import com.jalridor.pos_terminal.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos_terminal.manage.bean.PaymentResponse;
import com.jalridor.pos_terminal.manage.bean.PosBeanF;
import com.jalridor.pos_terminal.manage.bean.PosRequest;
import com.jalridor.pos_terminal.manage.bean.PosResponse;
import com.jalridor.pos_terminal.manage.bean.StatusBean;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import view.recycleview.view.XRefreshView;
import view.recycleview.view.XRefreshViewFooter;

/**
 * Registers itself as the single click listener for the header, filter and action views, and
 * dispatches on view id in onClick.
 */
public class ConversationFragment extends BasePosFragment implements View.OnClickListener {
    private LinearLayout ll_conversation;
    private FrameLayout frameLayout;
    /**
     * Created on the first drill-down from a payment and reused afterwards. setConversationMsg
     * also pushes header text into it whenever it exists.
     */
    public OrderListFragment orderListFragment;
    /**
     * Created on the first drill-down from the conversation list, then refreshed with refreshData
     * and shown again on later visits instead of being rebuilt.
     */
    private PaymentFragment fragmentPayment;
    private ManageActivity context;
    private View viewTitle;
    private LinearLayout ll_en;
    private TextView tv_home;
    private TextView tv_payment;
    private View ll_payment;
    private LinearLayout ll_posMsg;
    private TextView tv_PosMsg;
    private View ll_list;
    private TextView tv_list;
    private View view_line;
    private LinearLayout ll_left;
    private LinearLayout ll_middle;
    private TextView tv_left_name;
    private TextView tv_left;
    private TextView tv_middle_name;
    private TextView tv_middle;
    private TextView tv2;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private LinearLayout ll_order_status;
    private TextView tv_search;
    private TextView tv_reset;
    private LinearLayout ll_data;
    private XRefreshView xRefreshView;
    private ImageView iv_progress;
    private TextView tv_prompt;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private PromptDialog promptDialog;
    private WaitDialog waitDialog;
    private MyDatePickerDialog myDatePickerDialog;
    private SelectPopupWindow popupWindow;
    private ImageView iv_help;
    private RecyclerView recyclerView;
    private APIService mAPIService;
    private ConversationAdapter adapter;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    /**
     * The same list instance is handed to the adapter, so rows are cleared and appended in place,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ConversationHistoryResponse.ConversationBean> beans;
    /**
     * Filled by getPos, and fetched only while it is still empty, so the POS list is requested at
     * most once per successful non-empty reply.
     */
    private ArrayList<PosBeanF> posBeans;
    /**
     * Three fixed choices with codes -1, 0 and 1; -1 matches the value that resetAll gives status.
     */
    private ArrayList<StatusBean> statusBeans;
    /**
     * Decides both the firstRow offset of the next request and whether a reply replaces beans or
     * is appended to it.
     */
    private boolean isLoadMore = false;
    /**
     * Page size sent as listRows with every conversation request.
     */
    private final int LIMIT_COUNT = 15;
    private String str_pos;
    private String str_dialogue_id;
    private String str_open_date;
    private String str_close_date;
    private String str_payment;
    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;
    private int color_686868;
    private int color_3F3F3F;
    private String str_msg6;
    private String str_msg7;
    /**
     * Holds the conversation header HTML built by setConversationMsg without the payment part.
     * showFragment and the payment header click read it later, so it must have been built before a
     * payment is shown.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * -1 means no POS chosen; it is sent to the server as-is. The same applies to status below.
     */
    private int pos_id = -1;
    private int status = -1;

    /**
     * Sets none of the fields; every dependency is assigned only by the two-argument constructor.
     */
    public ConversationFragment() {
    }

    /**
     * Takes the host activity and API service, and reads session_id and id_user once from the
     * stored user details; both go into every request the fragment makes. The display strings and
     * colors used by the callbacks are resolved here, up front.
     */
    @SuppressLint("ValidFragment")
    public ConversationFragment(ManageActivity context, APIService mAPIService) {
        this.context = context;
        this.mAPIService = mAPIService;
        waitDialog = context.waitDialog;
        fragmentManager = context.getSupportFragmentManager();
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        beans = new ArrayList<>();
        posBeans = new ArrayList<>();
        statusBeans = new ArrayList<>();
        statusBeans.add(new StatusBean(context.getString(R.string.str_unlimited), -1));
        statusBeans.add(new StatusBean(context.getString(R.string.str_ing), 0));
        statusBeans.add(new StatusBean(context.getString(R.string.str_closed), 1));
        Resources resources = context.getResources();
        str_pos = context.getString(R.string.str_pos);
        str_dialogue_id = context.getString(R.string.str_dialogue_id);
        str_open_date = context.getString(R.string.str_open_date);
        str_close_date = context.getString(R.string.str_close_date);
        str_payment = context.getString(R.string.str_payment);
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        color_686868 = resources.getColor(R.color.color_686868);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        str_msg6 = context.getString(R.string.str_msg6);
        str_msg7 = context.getString(R.string.str_msg7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before askData, because askData toggles views that initView looks up.
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        initView(view);
        askData();
        return view;
    }

    /**
     * Starts a fresh first-page load: it clears isLoadMore, shows the list area with only the
     * progress image, and stamps askTime so that replies to older requests are dropped. With no
     * network it shows the bad-network text in tv_prompt instead and sends no request.
     */
    private void askData() {
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            frameLayout.setVisibility(View.GONE);
            ll_conversation.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            getConversationList(askTime = System.currentTimeMillis());
        } else {
            Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
            frameLayout.setVisibility(View.GONE);
            ll_conversation.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setText(R.string.str_bad_net);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * promptDialog warns about an inverted date range, and its confirm reopens the date picker so
     * the user can choose again.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int tag) {
                // Both branches make the same call, so the picker reopens with whichever type it
                // was last shown with.
                if (myDatePickerDialog.getPickerType() == MyDatePickerDialog.PickerType.START) {
                    myDatePickerDialog.showDialog();
                } else
                    myDatePickerDialog.showDialog();
            }

            @Override
            public void cancel() {
            }
        });
        /*选择日期的弹窗*/
        myDatePickerDialog = new MyDatePickerDialog(context, MyDatePickerDialog.PickerType.START);
        myDatePickerDialog.setOnListener(new MyDatePickerDialog.OnListener() {
            @Override
            public void confirm(MyDatePickerDialog.PickerType type, int année, int mois, int jour) {
                String str_startTime;
                String endTime;
                TextView textView;
                if (type == MyDatePickerDialog.PickerType.START) {
                    // Zero padding keeps every date the same width, so month 9 becomes "09" and
                    // sorts before "10" in the string comparison below; unpadded, "9" would sort
                    // after "1".
                    str_startTime = String.format("%d-%02d-%02d", année, mois+1, jour);
                    endTime = tv_endTime.getText().toString();
                    textView = tv_startTime;
                } else {
                    str_startTime = tv_startTime.getText().toString();
                    endTime = String.format("%d-%02d-%02d", année, mois+1, jour);
                    textView = tv_endTime;
                }
                // A range check is only possible when both ends are set.
                if (str_startTime.trim().length() > 0 && endTime.trim().length() > 0) {
                    // A plain string comparison orders the fixed-width year-month-day text
                    // chronologically, and 0 (equal days) is accepted as a valid range.
                    int compareTo = str_startTime.compareTo(endTime);
                    if (compareTo <= 0) {//比较2个日期的大小
                        textView.setText(type == MyDatePickerDialog.PickerType.START ? str_startTime : endTime);
                    } else {
                        // The picked value is discarded, and the message depends on which end
                        // would have crossed the other.
                        if (type == MyDatePickerDialog.PickerType.START) {
                            promptDialog.showDialog(str_msg6, PromptDialog.DialogType.TYPE_PROMPT);
                        } else {
                            promptDialog.showDialog(str_msg7, PromptDialog.DialogType.TYPE_PROMPT);
                        }
                    }
                } else
                    textView.setText(type == MyDatePickerDialog.PickerType.START ? str_startTime : endTime);
            }
            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Looks up the views, wires the dialogs, popup and pull-to-refresh list, and leaves the screen
     * in its list state with cleared filters.
     */
    private void initView(View rootView) {
        // Must come first, because resetAll at the end calls myDatePickerDialog.updateDate.
        initDialog();
        popupWindow = new SelectPopupWindow(context, new ArrayList<>());
        iv_help = (ImageView) rootView.findViewById(R.id.iv_help);
        viewTitle = rootView.findViewById(R.id.viewTitle);
        ll_payment = rootView.findViewById(R.id.ll_payment);
        ll_posMsg = (LinearLayout) rootView.findViewById(R.id.ll_posMsg);
        tv_PosMsg = (TextView) rootView.findViewById(R.id.tv_PosMsg);
        ll_list = rootView.findViewById(R.id.ll_list);
        tv_home = (TextView) rootView.findViewById(R.id.tv_home);
        tv_payment = (TextView) rootView.findViewById(R.id.tv_payment);
        tv_list = (TextView) rootView.findViewById(R.id.tv_list);
        view_line = rootView.findViewById(R.id.view_line);
        // The payment and order-list breadcrumbs stay hidden until a drill-down through
        // showFragment.
        ll_payment.setVisibility(View.GONE);
        ll_list.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        // Runs after layout, when viewTitle has a real height. The two breadcrumbs and the divider
        // are sized to match that height, and the divider is shown only once it is sized.
        viewTitle.post(new Runnable() {
            @Override
            public void run() {
                ll_payment.getLayoutParams().height = viewTitle.getHeight();
                ll_list.getLayoutParams().height = viewTitle.getHeight();
                view_line.getLayoutParams().height = viewTitle.getHeight();
                view_line.setVisibility(View.VISIBLE);
            }
        });

        frameLayout = (FrameLayout) rootView.findViewById(R.id.conversation);
        ll_conversation = (LinearLayout) rootView.findViewById(R.id.ll_conversation);
        ll_left = (LinearLayout) rootView.findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) rootView.findViewById(R.id.ll_middle);
        ll_en = (LinearLayout) rootView.findViewById(R.id.ll_en);
        tv_left_name = (TextView) rootView.findViewById(R.id.tv_left_name);
        tv_left = (TextView) rootView.findViewById(R.id.tv_left);
        tv_middle_name = (TextView) rootView.findViewById(R.id.tv_middle_name);
        tv_middle = (TextView) rootView.findViewById(R.id.tv_middle);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv_startTime = (TextView) rootView.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) rootView.findViewById(R.id.tv_endTime);
        ll_order_status = (LinearLayout) rootView.findViewById(R.id.ll_order_status);
        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        tv_reset = (TextView) rootView.findViewById(R.id.tv_reset);
        ll_data = (LinearLayout) rootView.findViewById(R.id.ll_data);
        // Assigns recyclerView, which the adapter line below needs.
        initXRefreshView(rootView);
        iv_progress = (ImageView) rootView.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) rootView.findViewById(R.id.tv_prompt);

        ll_posMsg.setVisibility(View.GONE);
        // The adapter gets this fragment so that a row can call back into showFragment, and it
        // shares beans with the fragment.
        adapter = new ConversationAdapter(context, this, beans);
        recyclerView.setAdapter(adapter);

        ll_left.setVisibility(View.VISIBLE);
        ll_middle.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps this view's space in the row layout.
        ll_en.setVisibility(View.INVISIBLE);
        tv_left_name.setText(R.string.str_pos);
        tv_middle_name.setText(R.string.str_status);
        tv2.setText(R.string.str_open_date);
        ll_order_status.setVisibility(View.GONE);

        addClickListener(tv_home);
        addClickListener(ll_payment);
        addClickListener(tv_left);
        addClickListener(tv_middle);
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(tv_search);
        addClickListener(tv_reset);
        addClickListener(iv_help);

        // Clears the filters so that the first askData from onCreateView requests every
        // conversation.
        resetAll();

        // One popup serves both filters, and the type of the selected object tells which filter
        // changed. The chosen id is only stored here and takes effect on the next search.
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                if (obj instanceof PosBeanF) {
                    PosBeanF posBeanF = (PosBeanF) obj;
                    tv_left.setText(posBeanF.pos_name);
                    pos_id = posBeanF.pos_id;
                } else if (obj instanceof StatusBean) {
                    StatusBean statusBean = (StatusBean) obj;
                    tv_middle.setText(statusBean.name);
                    status = statusBean.status;
                }
            }
        });
    }

    /**
     * Sets both id filters back to -1, empties the label and date text views and resets the
     * picker's calendar, without sending a request.
     */
    private void resetAll() {
        pos_id = -1;
        status = -1;
        tv_left.setText("");
        tv_middle.setText("");
        tv_startTime.setText("");
        tv_endTime.setText("");
        // The picker reopens on the current day rather than on the last date chosen.
        myDatePickerDialog.updateDate(Calendar.getInstance());
    }

    /**
     * Sets up paging: pull-down calls onRefresh and pull-up calls onLoadMore. A preload count of 0
     * and disabled release-to-load mean load-more only fires from an explicit pull.
     */
    private void initXRefreshView(View v) {
        xRefreshView = (XRefreshView) v.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * Forcing clickable lets plain TextViews and layouts receive clicks as well.
     */
    private void addClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(this);
    }

    /**
     * Renders the header bar above the child fragments as HTML. With a null payment it rebuilds sb
     * from the conversation; with a payment it appends the payment name to a copy of sb, leaving
     * sb itself unchanged.
     */
    private void setConversationMsg(ConversationHistoryResponse.ConversationBean conversationBean, PaymentResponse.PaymentBean paymentBean) {
        if (paymentBean == null) {
            sb.setLength(0);
            sb.append(str_pos).append("：").append(CommonUtils.makeStr(conversationBean.pos_name, "#3F3F3F", true));
            // &#12288; is the HTML entity for a full-width space, used to separate fields once
            // Html.fromHtml renders the text.
            sb.append("&#12288;").append(str_dialogue_id).append("：").append(CommonUtils.makeStr(conversationBean.pos_history_id + "", "#3F3F3F", true));
            sb.append("&#12288;").append(str_open_date).append("：").append(CommonUtils.makeStr(conversationBean.open_date, "#3F3F3F", true));
            sb.append("&#12288;").append(str_close_date).append("：");
            // A null or blank close date is shown as "-" in the same red style as a real one.
            if (conversationBean.close_date == null || conversationBean.close_date.trim().length() == 0) {
                sb.append(CommonUtils.makeStr("-", "#BA1F1A", true));
            } else {
                sb.append(CommonUtils.makeStr(conversationBean.close_date, "#BA1F1A", true));
            }
        }
        // Depends on sb still holding this conversation's header from an earlier call with a null
        // payment, because this branch does not rebuild it.
        if (paymentBean != null) {
            String text = sb.toString() + "&#12288;" + str_payment + "：" + CommonUtils.makeStr(paymentBean.pay_name, "#3F3F3F", true);
            tv_PosMsg.setText(Html.fromHtml(text));
            if (null != orderListFragment) {
                orderListFragment.setOrderMsg(text);
            }
        } else {
            tv_PosMsg.setText(Html.fromHtml(sb.toString()));
        }
    }

    /**
     * Marks the active breadcrumb as dark and bold, and any other as gray and normal weight.
     */
    private void setTextViewType(TextView textView, boolean selected) {
        if (selected) {
            textView.setTextColor(color_3F3F3F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textView.setTextColor(color_686868);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                context.helpDialog.showDialog();
                break;
            case R.id.tv_home:
                // Only acts while a child fragment is shown. Hiding frameLayout hides whichever
                // child is inside it without a fragment transaction.
                if (ll_conversation.getVisibility() == View.GONE) {
                    setTextViewType(tv_home, true);
                    ll_payment.setVisibility(View.GONE);
                    ll_list.setVisibility(View.GONE);
                    ll_conversation.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    ll_posMsg.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_payment:
                // Only meaningful from the order list: the header drops back to the
                // conversation-only text in sb, and back swaps the order list for the payment
                // fragment.
                if (null != orderListFragment && orderListFragment.isVisible()) {
                    ll_list.setVisibility(View.GONE);
                    setTextViewType(tv_payment, true);
                    ll_posMsg.setVisibility(View.VISIBLE);
                    tv_PosMsg.setText(Html.fromHtml(sb.toString()));
                    back(orderListFragment);
                }
                break;
            case R.id.tv_left:
                // The first tap fetches the POS list, and getPos opens the popup once the data
                // arrives; later taps open it straight from the cached posBeans.
                if (posBeans.size() == 0) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        waitDialog.showDialog(null, true);
                        getPos();
                    } else {
                        Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    popupWindow.updateData(posBeans, pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }
                break;
            case R.id.tv_middle:
                // The status choices are local, so this popup never waits on the network.
                popupWindow.updateData(statusBeans, status);
                popupWindow.showPopupWindow(tv_middle);
                break;

            case R.id.tv_startTime:
                // Each picker opens with its current text, which the dialog is given to preset
                // itself.
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, tv_startTime.getText().toString());
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END, tv_endTime.getText().toString());
                break;
            // Clears every filter, then reloads the first page unfiltered.
            case R.id.tv_reset:
                resetAll();
                askData();
                break;
            case R.id.tv_search:
                askData();
                break;
            default:
                break;
        }
    }

    /**
     * Moves one level deeper inside frameLayout. Called with this fragment as from, it shows the
     * payments of a conversation; called with any other fragment, it shows the orders of a
     * payment. Each child is created once, later refreshed and shown, and the other child is
     * hidden in the same transaction.
     */
    public void showFragment(Fragment from, ConversationHistoryResponse.ConversationBean conversationBean, PaymentResponse.PaymentBean paymentBean) {
        setConversationMsg(conversationBean, paymentBean);
        ll_posMsg.setVisibility(View.VISIBLE);
        setTextViewType(tv_home, false);
        ll_payment.setVisibility(View.VISIBLE);
        ll_conversation.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        // One transaction covers the add or show plus the hide, so both children change together
        // on commit.
        transaction = fragmentManager.beginTransaction();
        if (from == this) {
            setTextViewType(tv_payment, true);
            ll_list.setVisibility(View.GONE);
            if (null == fragmentPayment) {
                fragmentPayment = new PaymentFragment(context, this, mAPIService, conversationBean);
                transaction.add(R.id.conversation, fragmentPayment);
            } else {
                fragmentPayment.refreshData(conversationBean);
                transaction.show(fragmentPayment);
            }
            if (null != orderListFragment)
                transaction.hide(orderListFragment);
        } else {
            setTextViewType(tv_payment, false);
            setTextViewType(tv_list, true);
            ll_list.setVisibility(View.VISIBLE);
            // paymentBean must be non-null on this path, because its pay_name is read here.
            if (null == orderListFragment) {
                orderListFragment = new OrderListFragment(context, mAPIService, conversationBean, paymentBean);
                // setConversationMsg ran before this fragment existed, so the new fragment gets
                // its header text here instead.
                String text = sb.toString() + "&#12288;" + str_payment + "：" + CommonUtils.makeStr(paymentBean.pay_name, "#3F3F3F", true);
                orderListFragment.setOrderMsg(text);
                transaction.add(R.id.conversation, orderListFragment);
            } else {
                orderListFragment.refreshData(conversationBean, paymentBean);
                transaction.show(orderListFragment);
            }
            if (null != fragmentPayment)
                transaction.hide(fragmentPayment);
        }
        commit(transaction);
    }
    /**
     * Steps back one level. From the payment fragment it returns to the conversation list just by
     * toggling views; from the order list it hides that fragment and shows the payment fragment
     * again.
     */
    public void back(Fragment fragment) {
        if (fragment == fragmentPayment) {// back from payment: show the conversation list again
            setTextViewType(tv_home, true);
            ll_payment.setVisibility(View.GONE);
            ll_list.setVisibility(View.GONE);
            ll_posMsg.setVisibility(View.GONE);
            ll_conversation.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        } else {
            // Both orderListFragment and fragmentPayment must already exist on this path.
            transaction = fragmentManager.beginTransaction();
            transaction.hide(orderListFragment);
            transaction.show(fragmentPayment);
            commit(transaction);
        }
    }

    private void commit(FragmentTransaction transaction) {
        transaction.commit();
    }

    /**
     * Time of the latest conversation request. Each callback compares its own captured value with
     * it; if a search is stamped t1 and a refresh t2 follows, the reply for t1 no longer matches
     * and is dropped.
     */
    private long askTime;

    /**
     * Builds the request from the current filters and sends it asynchronously. The reply replaces
     * beans on a fresh load and extends them on a load-more, then onAskFailure sets which of list,
     * progress and prompt is shown.
     */
    private void getConversationList(long nowTime) {
        ConversationHistoryRequest conversationHistoryRequest = new ConversationHistoryRequest();
        conversationHistoryRequest.stores_id = CommonFileds.currentStore.stores_id;
        conversationHistoryRequest.userid = userId;
        conversationHistoryRequest.pos_id = pos_id;
        conversationHistoryRequest.isactive = status;
        conversationHistoryRequest.startdate = tv_startTime.getText().toString();
        conversationHistoryRequest.enddate = tv_endTime.getText().toString();
        // The offset is the count already held; with 30 rows loaded, load-more asks for firstRow
        // 30 and listRows 15.
        if (isLoadMore) {
            conversationHistoryRequest.firstRow = beans.size();
        } else {
            conversationHistoryRequest.firstRow = 0;
        }
        conversationHistoryRequest.listRows = LIMIT_COUNT;
        mAPIService.getConversationList(sessionId, conversationHistoryRequest).enqueue(new Callback<ConversationHistoryResponse>() {
            @Override
            public void onResponse(Call<ConversationHistoryResponse> call, Response<ConversationHistoryResponse> response) {
                // ignore responses to outdated requests
                if(nowTime != askTime)
                    return;
                // Ends the refresh or load-more animation for every reply that is not stale,
                // whatever its outcome.
                handler.sendEmptyMessage(1);
                if (response.isSuccessful() && response.body() != null) {
                    ConversationHistoryResponse conversationHistoryResponse = response.body();
                    // Status -5 makes the user log in again. Status -1 means no rows, so a fresh
                    // search empties the list and a load-more keeps the rows already loaded.
                    if (conversationHistoryResponse.status == -5) {
                        Toast.makeText(context, "" + conversationHistoryResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else if (conversationHistoryResponse.status == -1) {
                        Toast.makeText(context, str_no_data, Toast.LENGTH_SHORT).show();
                        if (!isLoadMore)
                            beans.clear();
                        adapter.notifyDataSetChanged();
                        onAskFailure(str_no_data);
                    } else {
                        // Any other status counts as success, and a null list simply adds nothing.
                        if (!isLoadMore)
                            beans.clear();
                        if (conversationHistoryResponse.list != null)
                            beans.addAll(conversationHistoryResponse.list);
                        adapter.notifyDataSetChanged();
                        // The no-data text is set but only becomes visible if beans ended up
                        // empty.
                        onAskFailure(str_no_data);
                    }
                } else {
                    // An HTTP error or a missing body is handled like an empty reply, and rows
                    // from earlier pages survive only on a load-more.
                    Toast.makeText(context, str_ask_fail, Toast.LENGTH_SHORT).show();
                    if (!isLoadMore)
                        beans.clear();
                    adapter.notifyDataSetChanged();
                    onAskFailure(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ConversationHistoryResponse> call, Throwable t) {
                if(nowTime != askTime)
                    return;
                // A network error leaves beans untouched, so rows already loaded stay on screen.
                handler.sendEmptyMessage(1);
                onAskFailure(t.getMessage());
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the trimmed message in tv_prompt (blank or null becomes empty) and shows the prompt
     * only when there are no rows; otherwise the list is shown. In every case the progress image
     * is hidden.
     */
    private void onAskFailure(String str) {
        if(null != str && str.trim().length() > 0) {
            tv_prompt.setText(str.trim());
        }else {
            tv_prompt.setText("");
        }

        if(beans.size() == 0) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }else {
            ll_data.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the store's POS list for the filter popup. The wait dialog opened by the tv_left
     * click is always dismissed here, on success or failure.
     */
    private void getPos() {
        PosRequest posRequest = new PosRequest();
        posRequest.stores_id = CommonFileds.currentStore.stores_id;
        posRequest.userid = userId;
        mAPIService.getPos(sessionId, posRequest).enqueue(new Callback<PosResponse>() {
            @Override
            public void onResponse(Call<PosResponse> call, Response<PosResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PosResponse posResponse = response.body();
                    if (posResponse.status == -5) {
                        Toast.makeText(context, "" + posResponse.msg, Toast.LENGTH_SHORT).show();
                        CommonUtils.reLogin(context);
                    } else {
                        if (posResponse.list != null && posResponse.list.size() > 0) {
                            // posBeans is empty whenever this is called, so appending fills it
                            // without duplicates.
                            posBeans.addAll(posResponse.list);
                        } else {
                            Toast.makeText(context, str_no_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The state is read before dismissing, so the popup only opens if the wait dialog
                // was still up when the reply came; if it was already closed, the data is kept for
                // the next tap.
                boolean isShowing = waitDialog.isShowing();
                waitDialog.dismiss();
                if (isShowing && posBeans.size() > 0) {
                    popupWindow.updateData(posBeans, pos_id);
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
     * Pull-down reloads from the first row and pull-up appends the next page, each with a fresh
     * askTime. With no network, the animation is stopped after 300 ms through the handler instead.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 300);
                return;
            }
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            getConversationList(askTime);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                Toast.makeText(context, str_bad_net, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 300);
                return;
            }
            // Must be set before the request is built, because getConversationList reads it for
            // firstRow and again when the reply arrives.
            isLoadMore = true;
            askTime = System.currentTimeMillis();
            getConversationList(askTime);
        }

    };

    /**
     * Stops the load-more state and, when the footer is an XRefreshViewFooter, clears it as well.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (null != footerView) {
            if (footerView instanceof XRefreshViewFooter) {
                ((XRefreshViewFooter) footerView).clearFooter();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                xRefreshView.stopRefresh();
                clearFooter();
            }
        }
    };
}
