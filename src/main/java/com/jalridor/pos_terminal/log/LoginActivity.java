/*
 * Runs the sign-in screen: onCreate restores the saved user name and, when the remember flag is
 * set, the saved password from LogInPreference, then builds a Retrofit APIService against
 * CommonFileds.baseUrl. Text watchers on both fields restyle the login button, and a tap on it
 * validates the input and posts a LoginRequest asynchronously. A successful reply that carries a
 * user saves the credentials, stores the session in SessionManager, opens ManageActivity and
 * finishes this screen. The mode banner and mAPIService both follow CommonFileds.baseUrl, so any
 * change to that URL must be followed by initService or refreshService.
 */
package com.jalridor.pos_terminal.log;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.jalridor.pos_terminal.common.LogInPreference;
import com.jalridor.pos_terminal.common.Preference;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.jalridor.pos_terminal.log.bean.EmptyResponse;
import com.jalridor.pos_terminal.log.bean.LoginRequest;
import com.jalridor.pos_terminal.log.bean.LoginResponse;
import com.jalridor.pos_terminal.manage.ManageActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context ctx;
    private TextView tv_prompt, tv_login,tv_remember_pwd,tv_model;
    private LinearLayout ll_set,ll_model_status;
    private EditText et_name, et_pwd;
    private ImageView iv_remember_pwd;
    /**
     * Password bounds: the maximum is enforced while typing by a LengthFilter, the minimum only by
     * judgeEditText and the login check, so 6 to 12 characters get through.
     */
    private final int PWD_LENGTH_MIN = 6;
    private final int PWD_LENGTH_MAX = 12;
    private APIService mAPIService;
    private String str_login_fail,str_bad_net;
    private String str_login_name_not_null,str_hk_website,str_hk_backup,str_doing_model;
    private WaitDialog waitDialog;
    private int color_FFFFFF, color_B9C1D6;
    private SessionManager sessionManager;
    /**
     * Remember-password choice shown on screen; read from LogInPreference in onCreate, flipped by
     * the checkbox views and written back only by rememberMsg after a successful login.
     */
    private boolean isRememberPwd = false;
    /**
     * Separate preference store; the only write here is the practice entry set when the shop view
     * resets the base URL.
     */
    private Preference pf;
    private LinearLayout ll_shop;
    private LogInPreference logInPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ctx = this;
        // Created before the restart check, so it exists even when the rest of setup is skipped.
        pf=new Preference(ctx,"sendMsg");
        // When a restart is needed setup stops here, leaving the views unbound and sessionManager,
        // logInPreference and mAPIService null.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }else {
            sessionManager=SessionManager.getInstance(this);
            waitDialog=new WaitDialog(this);
            logInPreference=LogInPreference.getInstance(this);
            isRememberPwd=logInPreference.getValue_Boolean(LogInPreference.KEY_REMEBER_PWD);
            // initValue must run before initView, because initView calls judgeEditText, which uses
            // the cached colours, and picks the banner text from the cached strings; initService
            // comes last, so mAPIService is null until then.
            initValue();
            initView();
            initTitle();
            initService();
        }
    }

    private void initTitle() {
        // Forces the title bar to the maxTitleHeight value inherited from the base class, creating
        // layout params when the view has none and otherwise editing the existing height.
        int maxTitle = maxTitleHeight;
        View viewTitle = findViewById(R.id.view_title);
        ViewGroup.LayoutParams layoutParams = viewTitle.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitle);
            viewTitle.setLayoutParams(layoutParams);
        } else {
            if (layoutParams.height != maxTitle) {
                layoutParams.height = maxTitle;
            }
        }
        LinearLayout ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
        ImageView iv_title_left = (ImageView) findViewById(R.id.iv_title_flag);
        TextView tv_title_left = (TextView) findViewById(R.id.tv_title_login);
        TextView tv_title_pos = (TextView) findViewById(R.id.tv_title_pos);
        TextView tv_title_store = (TextView) findViewById(R.id.tv_title_store);
        LinearLayout ll_title_user = (LinearLayout) findViewById(R.id.ll_title_user);
        LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        // Login-screen title: only the left flag and login label stay visible; the position,
        // store, user and right-hand parts are hidden.
        ll_title_left.setVisibility(View.VISIBLE);
        iv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);
        ll_title_user.setVisibility(View.GONE);
        ll_title_right.setVisibility(View.GONE);
    }

    private void initValue() {
        // Looks up texts and colours once, so later callbacks and toasts reuse the cached values.
        Resources resources=getResources();
        str_login_fail=resources.getString(R.string.str_login_fail);
        str_bad_net=resources.getString(R.string.str_bad_net);
        str_login_name_not_null=resources.getString(R.string.str_login_name_not_null);
        color_B9C1D6=resources.getColor(R.color.color_B9C1D6);
        color_FFFFFF=resources.getColor(R.color.color_FFFFFF);
        str_doing_model=resources.getString(R.string.doing_model);
        str_hk_backup=resources.getString(R.string.doing_model_hk_backup);
        str_hk_website=resources.getString(R.string.doing_model_hk_website);
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        // Caps the typed password at PWD_LENGTH_MAX (12) characters; the minimum is checked
        // elsewhere.
        InputFilter[] filters={new InputFilter.LengthFilter(PWD_LENGTH_MAX)};
        et_pwd.setFilters(filters);
        // Edits in either field re-run judgeEditText through these watchers.
        addTextChangedListener(et_name);
        addTextChangedListener(et_pwd);
        iv_remember_pwd = (ImageView) findViewById(R.id.iv_remember_pwd);
        tv_remember_pwd = (TextView) findViewById(R.id.tv_remember_pwd);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_prompt.setText(Html.fromHtml(getString(R.string.str_login_prompt)));
        // Restores the last successful user name; a null or blank value leaves the field empty.
        String login_name=logInPreference.getValue_String(LogInPreference.KEY_LOGIN_NAME);
        setEditTextValue(et_name,login_name);
        // The saved password is restored only when remembering is on; otherwise the field is
        // cleared and the checkbox shows unselected.
        if(isRememberPwd){
            String login_pwd=logInPreference.getValue_String(LogInPreference.KEY_LOGIN_PWD);
            setEditTextValue(et_pwd,login_pwd);
            iv_remember_pwd.setImageResource(R.drawable.icon_selected);
        }else {
            et_pwd.setText("");
            iv_remember_pwd.setImageResource(R.drawable.icon_unselected);
        }
        // Run once after the restored values are in place so the button style matches them from
        // the start.
        judgeEditText();
        addClickListener(iv_remember_pwd);
        addClickListener(tv_remember_pwd);
        addClickListener(tv_login);
        addClickListener(tv_prompt);
        ll_set=(LinearLayout) findViewById(R.id.ll_set);
        ll_set.setOnClickListener(this);
        ll_model_status=(LinearLayout) findViewById(R.id.ll_model_status);
        tv_model=(TextView) findViewById(R.id.tv_model);
        ll_shop=(LinearLayout) findViewById(R.id.ll_shop);
        ll_shop.setOnClickListener(this);
        // The mode banner appears only when the active base URL is not the normal one; its label
        // is chosen by which host the URL contains, with the last label used for any other URL.
        if(!CommonFileds.baseUrl.equals(CommonFileds.normalBaseUrl)){
            ll_model_status.setVisibility(View.VISIBLE);
            if(CommonFileds.baseUrl.contains("https://dev.posvendor.example")){
                tv_model.setText(str_doing_model);
            }else if(CommonFileds.baseUrl.contains("https://hk.posvendor.example")){
                tv_model.setText(str_hk_backup);
            }else {
                tv_model.setText(str_hk_website);
            }
        }else {
            ll_model_status.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a trimmed value into the field and moves the cursor to its end, e.g. "  bob " becomes
     * "bob" with the cursor at 3; null or blank input clears the field.
     */
    private void setEditTextValue(EditText editText,String str){
        if(str!=null&&str.trim().length()>0){
            editText.setText(str.trim());
            editText.setSelection(str.trim().length());
        }else {
            editText.setText("");
        }
    }

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Only restyles tv_login, which stays clickable either way: grey when the name is empty or the
     * password has fewer than 6 characters, e.g. a 5-character password keeps it grey and a sixth
     * character switches to the bg_login look. Lengths here are untrimmed, unlike the check in
     * onClick.
     */
    private void judgeEditText() {
        int name = et_name.getText().toString().length();
        int pwd = et_pwd.getText().toString().length();
        if (name <= 0 || pwd < PWD_LENGTH_MIN) {
            tv_login.setTextColor(color_B9C1D6);
            tv_login.setBackgroundResource(R.drawable.frame_gray_fill_ffffff_1);
        } else {
            tv_login.setTextColor(color_FFFFFF);
            tv_login.setBackgroundResource(R.drawable.bg_login);
        }
    }

    /**
     * Hooks judgeEditText to the end of every edit; the other two callbacks are left empty.
     */
    private void addTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeEditText();
            }
        });
    }

    /**
     * Builds the API client with Gson conversion on the current base URL; the client keeps that
     * URL, so it has to be rebuilt whenever CommonFileds.baseUrl changes.
     */
    private void initService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //创建访问API的请求
        mAPIService = retrofit.create(APIService.class);
    }

    /**
     * Rebuilds the client on the current base URL and updates the mode banner: a non-null entry
     * whose domain name differs from the normal URL shows its mode name, one equal to it hides the
     * banner, and null leaves the banner as it was.
     */
    public void refreshService(EmptyResponse.ModelEntity modelEntity){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //创建访问API的请求
        mAPIService = retrofit.create(APIService.class);
        if(modelEntity!=null){
            ll_model_status.setVisibility(View.VISIBLE);
            if(!modelEntity.getDomainname().equals(CommonFileds.normalBaseUrl)){
                String str=modelEntity.getModename();
                tv_model.setText("你正处于"+str);
            }else {
                ll_model_status.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_remember_pwd:
            case R.id.tv_remember_pwd:
                // Both the icon and its label flip the same flag; it is held in memory until
                // rememberMsg saves it after a successful login.
                isRememberPwd=!isRememberPwd;
                if(isRememberPwd){
                    iv_remember_pwd.setImageResource(R.drawable.icon_selected);
                }else {
                    iv_remember_pwd.setImageResource(R.drawable.icon_unselected);
                }
                break;
            case R.id.ll_set:
                new ModelDialog(ctx).showDialog();
                break;
            case R.id.ll_shop:
                // Switches back to the normal server: the URL is reset, the banner hidden, the
                // choice saved under practice in the sendMsg store, and the client rebuilt so
                // later logins use it.
                CommonFileds.baseUrl=CommonFileds.normalBaseUrl;
                ll_model_status.setVisibility(View.GONE);
                pf.putString("practice",CommonFileds.normalBaseUrl);
                initService();
                break;
            case R.id.tv_prompt:
                Toast.makeText(this,"查看协议内容"+"\n\n"+"暂不支持",Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_login:
                // Input is checked again here because the button is clickable even when greyed; a
                // trimmed password shorter than 6 returns without any message.
                if (et_name.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, str_login_name_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_pwd.getText().toString().trim().length() < PWD_LENGTH_MIN) {
                    return;
                }
                // No request is sent while offline.
                if (!CommonUtils.isNetworkConnected(this)) {
                    Toast.makeText(this, str_bad_net, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The wait dialog is shown before the call and dismissed first in both callbacks.
                waitDialog.showDialog(null,false);
                LoginRequest loginRequest =new LoginRequest();
                loginRequest.scopeid= CommonFileds.scopeid;
                loginRequest.userName=et_name.getText().toString().trim();
                loginRequest.password=et_pwd.getText().toString().trim();
                loginRequest.typeid="6";
                // Login time in whole seconds since the epoch, as text, e.g. 1700000000123 ms
                // becomes "1700000000"; the same value is copied into the response before it is
                // stored in the session.
                final String login_time_stamp=""+(System.currentTimeMillis()/1000);
                loginRequest.login_time_stamp=login_time_stamp;
                loginRequest.sessionlanguage= CommonUtils.getCurrentLanguage(this);
                mAPIService.login(loginRequest).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        waitDialog.dismiss();
                        // Success needs an HTTP success with a body, isSuccess set and a non-null
                        // other.user; otherwise the login-failed text is shown with the HTTP
                        // status message, the server message, or the whole response, depending on
                        // which check failed.
                        if(response.isSuccessful()&&response.body()!=null) {
                            LoginResponse loginResponse = response.body();
                            if(loginResponse.isSuccess) {
                                if (loginResponse.other!=null&&loginResponse.other.user!=null){
                                    // Credentials are saved only after the server accepts them.
                                    rememberMsg();
                                    loginResponse.login_time_stamp=login_time_stamp;
                                    sessionManager. putSessionInfo(loginResponse);
                                    startActivity(new Intent(LoginActivity.this, ManageActivity.class));
                                    // Finishing removes the login screen from the back stack, so
                                    // pressing back in ManageActivity does not return here.
                                    finish();
                                }else {
                                    Toast.makeText(LoginActivity.this, str_login_fail+"\n\n"+loginResponse.toString(), Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                Toast.makeText(LoginActivity.this, str_login_fail+"\n\n"+loginResponse.message, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(LoginActivity.this, str_login_fail+"\n\n"+response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // Network or conversion failures show only the generic login-failed text.
                        waitDialog.dismiss();
                        Toast.makeText(LoginActivity.this, str_login_fail, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**
     * Always stores the remember flag and trimmed user name; the trimmed password is stored only
     * when remembering is on, otherwise null is written over any previously saved password.
     */
    private void rememberMsg() {
        logInPreference.putValue_Boolean(LogInPreference.KEY_REMEBER_PWD,isRememberPwd);
        logInPreference.putValue_String(LogInPreference.KEY_LOGIN_NAME,et_name.getText().toString().trim());
        if(isRememberPwd){
            logInPreference.putValue_String(LogInPreference.KEY_LOGIN_PWD,et_pwd.getText().toString().trim());
        }else {
            logInPreference.putValue_String(LogInPreference.KEY_LOGIN_PWD,null);
        }
    }
}
