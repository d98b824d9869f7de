/*
 * Lets the cashier search the store's members, view one member's profile and discount cards, and
 * return that member (or a cleared selection) to the calling order screen. onCreate shows the
 * member passed in, then initService starts a first search. After that, every edit of the search
 * box sends a new request stamped with requestTime, and getMembers applies only the reply whose
 * stamp matches the latest one. Failed or empty searches go through askFail, which keeps earlier
 * results on screen when there are any. Tapping tv_set sends the shown member back through
 * setResult; it sends null when that member is the one already selected.
 */
package com.jalridor.pos_terminal.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.bean.MemberRequest;
import com.jalridor.pos_terminal.manage.bean.MemberResponse;
import com.jalridor.pos_terminal.order.adapter.DiscountCardAdapter;
import com.jalridor.pos_terminal.order.adapter.MemberAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Also handles clicks for its own views; the title and side views are registered too but have no
 * case in onClick, so taps on them are consumed and do nothing.
 */
public class SelectMemberActity extends BaseActivity implements View.OnClickListener {

    private View view_title;
    private TextView tv_cancel, tv_set;
    private View view_left, view_right;
    private EditText et;
    private ImageView iv_close, iv_progress;

    private View view_member;
    private ImageView iv_header;
    private TextView tv_member_name, tv_status;
    private TextView tv_address, tv_email, tv_phone, tv_member_id, tv_gender, tv_birthday;
    private View ll_card;
    private ListView lv_card;
    private DiscountCardAdapter cardAdapter;

    private View ll_members;
    private ListView lv_members;
    private MemberAdapter memberAdapter;
    private TextView tv_prompt;

    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private InputMethodManager inputMethodManager;

    private String str_bad_net, str_ask_fail, str_no_data;

    private int color_B0B0B0, color_3F3F3F;

    /**
     * selectedMemberBean is the member already on the order (may be null); currentMemberBean is
     * the one now shown in the detail panel, and onClick compares the two.
     */
    public MemberResponse.MemberBean selectedMemberBean, currentMemberBean;
    private ArrayList<MemberResponse.MemberBean> memberBeans;

    public APIService mAPIService;
    public String sessionId, userId;
    private SessionManager sessionManager;

    /**
     * Timestamp of the newest search. Each reply is checked against it, so for example a reply to
     * a request stamped 1000 is dropped once typing has moved requestTime to 1200.
     */
    private long requestTime = 0L;
    /**
     * Set after the first offline toast so that further edits while offline stay silent; cleared
     * as soon as an edit finds the network back.
     */
    private boolean isPrompted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member);

        // May be null when the order has no member yet; showMember handles that case.
        selectedMemberBean = (MemberResponse.MemberBean) getIntent().getSerializableExtra(OrderActivity.STR_MEMBER_NAME);

        // Order matters: memberBeans must exist before initView builds the adapter, the views must
        // exist before showMember, and mAPIService must be built before any search runs.
        initValue();
        initView();
        showMember(selectedMemberBean);
        initService();
    }

    private void initValue() {
        configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(20 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)
                .build();

        // The memory cache is off and the disk cache is on; RGB_565 stores 2 bytes per pixel
        // instead of 4, which keeps header bitmaps small.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Resources resources = getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_data = resources.getString(R.string.str_no_data);

        color_B0B0B0 = resources.getColor(R.color.color_B0B0B0);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);

        memberBeans = new ArrayList<>();
    }

    /**
     * Binds views, sizes the title bar from the inherited maxTitleHeight, and wires the search box
     * so each edit triggers a search.
     */
    private void initView() {
        view_title = findViewById(R.id.view_title);
        view_left = findViewById(R.id.view_left);
        view_right = findViewById(R.id.view_right);

        // A new LayoutParams is set only when none exists; otherwise the height is changed on the
        // existing object.
        ViewGroup.LayoutParams lp = view_title.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight);
            view_title.setLayoutParams(lp);
        } else if (lp.height != maxTitleHeight) {
            lp.height = maxTitleHeight;
        }


        tv_cancel = findViewById(R.id.tv_cancel);
        et = findViewById(R.id.et);
        tv_set = findViewById(R.id.tv_set);
        iv_close = findViewById(R.id.iv_close);
        iv_progress = findViewById(R.id.iv_progress);

        view_member = findViewById(R.id.view_member);
        iv_header = findViewById(R.id.iv_header);
        tv_member_name = findViewById(R.id.tv_member_name);
        tv_status = findViewById(R.id.tv_status);
        tv_address = findViewById(R.id.tv_address);
        tv_email = findViewById(R.id.tv_email);
        tv_phone = findViewById(R.id.tv_phone);
        tv_member_id = findViewById(R.id.tv_member_id);
        tv_gender = findViewById(R.id.tv_gender);
        tv_birthday = findViewById(R.id.tv_birthday);
        ll_card = findViewById(R.id.ll_card);
        lv_card = findViewById(R.id.lv_card);

        ll_members = findViewById(R.id.ll_members);
        lv_members = findViewById(R.id.lv_members);
        tv_prompt = findViewById(R.id.tv_prompt);

        addClickListener(view_title);
        addClickListener(view_left);
        addClickListener(view_right);

        addClickListener(tv_cancel);
        addClickListener(tv_set);
        addClickListener(iv_close);

        // Posted so that it runs after layout, when et has a real height. For example, a 48 px box
        // makes iv_close 48 px tall with 12 px top and bottom padding, plus 10 dp and 2 dp of
        // horizontal padding.
        et.post(new Runnable() {
            @Override
            public void run() {
                int padding_iv_close_right = CommonUtils.dp2px(SelectMemberActity.this, 10);
                int padding_iv_close_left = CommonUtils.dp2px(SelectMemberActity.this, 2);

                iv_close.getLayoutParams().height = et.getHeight();
                int padding = et.getHeight() / 4;
                iv_close.setPadding(padding_iv_close_right, padding, padding_iv_close_left, padding);
            }
        });

        // Cleared before the watcher is attached, so this does not fire a search before
        // initService has created mAPIService.
        et.setText("");
        iv_close.setVisibility(View.GONE);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while there is text to clear.
                if (et.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }

                if (!CommonUtils.isNetworkConnected(SelectMemberActity.this)) {
                    if (isPrompted) {
                        return;
                    }

                    isPrompted = true;
                    Toast.makeText(SelectMemberActity.this, str_bad_net, Toast.LENGTH_SHORT).show();
                } else {
                    isPrompted = false;

                    // The spinner is shown only when no result list is visible, so old results
                    // stay on screen while the new search loads.
                    if (ll_members.getVisibility() == View.VISIBLE) {
                        iv_progress.setVisibility(View.GONE);
                    } else {
                        iv_progress.setVisibility(View.VISIBLE);
                    }
                    tv_prompt.setVisibility(View.GONE);

                    // Restamping here makes every earlier in-flight reply stale.
                    requestTime = System.currentTimeMillis();
                    getMembers(requestTime);
                }
            }
        });

        // The adapter shares memberBeans; askFail reads its count to decide between keeping the
        // list and showing the prompt.
        memberAdapter = new MemberAdapter(this, lv_members, memberBeans);
        lv_members.setAdapter(memberAdapter);

        // The card adapter starts empty and is filled by showMember only for members that have
        // cards.
        cardAdapter = new DiscountCardAdapter(this, new ArrayList<>());
        lv_card.setAdapter(cardAdapter);
    }

    /**
     * Builds the Retrofit client, reads session_id and id_user from the stored session, and runs
     * the first search with an empty keyword.
     */
    private void initService() {
        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);

        sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");


        // When offline at start, a prompt and toast are shown and no request is made; the next
        // edit of the search box retries.
        if (CommonUtils.isNetworkConnected(this)) {
            iv_progress.setVisibility(View.VISIBLE);
            ll_members.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);

            requestTime = System.currentTimeMillis();
            getMembers(requestTime);
        } else {
            iv_progress.setVisibility(View.GONE);
            ll_members.setVisibility(View.GONE);
            tv_prompt.setText(str_bad_net);
            tv_prompt.setVisibility(View.VISIBLE);
            Toast.makeText(this, str_bad_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the view clickable and routes its clicks to onClick.
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Fills the detail panel and sets tv_set's label and enabled state; null hides the panel and
     * leaves a grey "set member" button.
     */
    public void showMember(MemberResponse.MemberBean memberBean) {
        currentMemberBean = memberBean;

        if (currentMemberBean == null) {
            view_member.setVisibility(View.GONE);
            tv_set.setText(R.string.str_set_member);
            tv_set.setClickable(true);
            tv_set.setTextColor(color_B0B0B0);
            tv_set.setBackgroundResource(R.drawable.bg_back3);
        } else {
            view_member.setVisibility(View.VISIBLE);

            // If the shown member is the one already on the order, the button becomes "cancel
            // member", and onClick then returns null.
            if (selectedMemberBean != null && selectedMemberBean.userid == currentMemberBean.userid) {
                tv_set.setText(R.string.str_cancel_member);
            } else {
                tv_set.setText(R.string.str_set_member);
            }

            loadImage(currentMemberBean.img, iv_header);

            // Only status 2 counts as normal and enables tv_set; 4 is shown as deleted, and any
            // other value as abnormal, both with tv_set disabled.
            if (currentMemberBean.statusid == 2) {
                tv_status.setText(R.string.str_normal);
                tv_status.setBackgroundResource(R.drawable.bg_normal);
                tv_set.setClickable(true);
                tv_set.setTextColor(color_3F3F3F);
                tv_set.setBackgroundResource(R.drawable.bg_set_member);
            } else if (currentMemberBean.statusid == 4) {
                tv_status.setText(R.string.str_deleted);
                tv_status.setBackgroundResource(R.drawable.bg_abnormal);
                tv_set.setClickable(false);
                tv_set.setTextColor(color_B0B0B0);
                tv_set.setBackgroundResource(R.drawable.bg_back3);
            } else {
                tv_status.setText(R.string.str_abnormal);
                tv_status.setBackgroundResource(R.drawable.bg_abnormal);
                tv_set.setClickable(false);
                tv_set.setTextColor(color_B0B0B0);
                tv_set.setBackgroundResource(R.drawable.bg_back3);
            }

            // A blank or whitespace-only full name falls back to the mobile number.
            if (currentMemberBean.fullname != null && currentMemberBean.fullname.trim().length() > 0) {
                tv_member_name.setText(currentMemberBean.fullname.trim());
            } else {
                CommonUtils.setMsgToTextView(tv_member_name, currentMemberBean.mobilenum);
            }

            CommonUtils.setMsgToTextView(tv_address, currentMemberBean.geoloc_address);
            CommonUtils.setMsgToTextView(tv_email, currentMemberBean.mail);
            CommonUtils.setMsgToTextView(tv_phone, currentMemberBean.mobilenum);
            CommonUtils.setMsgToTextView(tv_member_id, currentMemberBean.member_code);
            CommonUtils.setMsgToTextView(tv_gender, currentMemberBean.gender);

            // Gender is trimmed and upper-cased before matching, so " m " shows the male label,
            // "f" the female label, and any other value is shown as trimmed.
            if (currentMemberBean.gender == null || currentMemberBean.gender.trim().length() == 0) {
                tv_gender.setText("");
            } else {
                if ("M".equals(currentMemberBean.gender.trim().toUpperCase())) {
                    tv_gender.setText(R.string.str_gender_m);
                } else if ("F".equals(currentMemberBean.gender.trim().toUpperCase())) {
                    tv_gender.setText(R.string.str_gender_f);
                } else {
                    tv_gender.setText(currentMemberBean.gender.trim());
                }
            }

            // "0000-00-00" is treated like a missing birthday and shows as empty.
            if (currentMemberBean.birthday == null || currentMemberBean.birthday.trim().length() == 0 || "0000-00-00".equals(currentMemberBean.birthday.trim())) {
                tv_birthday.setText("");
            } else {
                tv_birthday.setText(currentMemberBean.birthday.trim());
            }

            // The card section is hidden when the list is null or empty; otherwise the adapter
            // gets the server's now_time along with the cards.
            if (currentMemberBean.gmuc_list == null || currentMemberBean.gmuc_list.size() == 0) {
                ll_card.setVisibility(View.GONE);
            } else {
                ll_card.setVisibility(View.VISIBLE);
                cardAdapter.updateData(currentMemberBean.now_time, currentMemberBean.gmuc_list);
            }
        }
    }

    /**
     * A null or blank uri loads nothing, so the ImageView keeps whatever image it already had.
     */
    public void loadImage(String uri, ImageView imageView) {
        if (uri != null && uri.trim().length() != 0) {
            imageLoader.displayImage(uri, imageView, options, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set:
                // Choosing the member already on the order sends back null, which clears the
                // selection.
                if (selectedMemberBean != null && selectedMemberBean.userid == currentMemberBean.userid) {
                    currentMemberBean = null;
                }

                Intent intent = new Intent();
                // The result goes back under the same extra key that onCreate read from.
                intent.putExtra(OrderActivity.STR_MEMBER_NAME, currentMemberBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_cancel:
                // Finishes without setResult, so the caller gets the default canceled result.
                finish();
                break;
            case R.id.iv_close:
                // Clearing the text also fires the watcher, which runs a fresh search with an
                // empty keyword.
                et.setText("");
                break;
        }
    }

    /**
     * The keyword is read from et when the call is built; time is the stamp that the callbacks
     * compare against requestTime.
     */
    private void getMembers(final long time) {
        MemberRequest memberRequest = new MemberRequest();
        memberRequest.stores_id = CommonFileds.currentStore.stores_id;
        memberRequest.userid = userId;
        memberRequest.keyword = et.getText().toString();

        mAPIService.getMembers(sessionId, memberRequest).enqueue(new Callback<MemberResponse>() {
            @Override
            public void onResponse(Call<MemberResponse> call, Response<MemberResponse> response) {
                if (time != requestTime) {
                    // 过期请求的返回，不处理
                    return;
                }

                // An HTTP error and an empty body are both reported with the generic failure text.
                if (!response.isSuccessful() || response.body() == null) {
                    askFail(str_ask_fail);
                    return;
                }

                MemberResponse memberResponse = response.body();
                // Status -5 returns right after reLogin and leaves the list and prompt as they
                // are.
                if (memberResponse.status == -5) {
                    // 重新登录
                    Toast.makeText(SelectMemberActity.this, memberResponse.msg + "", Toast.LENGTH_SHORT).show();
                    CommonUtils.reLogin(SelectMemberActity.this);
                    return;
                } else if (memberResponse.status == -1) {
                    // 没有数据
                    askFail(str_no_data);
                } else {
                    // Even a normal status counts as no data when the list is null or empty.
                    if (memberResponse.list == null || memberResponse.list.size() <= 0) {
                        // 没有数据
                        askFail(str_no_data);
                    } else {
                        iv_progress.setVisibility(View.GONE);
                        ll_members.setVisibility(View.VISIBLE);
                        tv_prompt.setVisibility(View.GONE);
                        // Only a non-empty list replaces the adapter's data; every failure path
                        // leaves earlier results in place.
                        memberAdapter.updateData(memberResponse.list);
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberResponse> call, Throwable t) {
                if (time != requestTime) {
                    // 过期请求的返回，不处理
                    return;
                }

                askFail(t.getMessage());
            }
        });
    }

    /**
     * Shows msg as a toast in every case; on screen, msg replaces the list only when the adapter
     * has no rows.
     */
    private void askFail(String msg) {
        // With rows present, a search that fails or finds nothing keeps the previous results
        // visible, and only the toast reports it.
        if (memberAdapter.getCount() > 0) {
            iv_progress.setVisibility(View.GONE);
            ll_members.setVisibility(View.VISIBLE);
            memberAdapter.notifyDataSetChanged();
            tv_prompt.setVisibility(View.GONE);
        } else {
            iv_progress.setVisibility(View.GONE);
            ll_members.setVisibility(View.GONE);
            tv_prompt.setText(msg);
            tv_prompt.setVisibility(View.VISIBLE);
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * On a touch down that CommonUtils.isShouldHideInput selects, the soft keyboard is hidden, and
     * then normal dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isShouldHideInput(et, ev)) {
                inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
