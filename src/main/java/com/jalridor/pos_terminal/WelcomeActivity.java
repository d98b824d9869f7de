/*
 * Splash screen that applies a saved server base URL, marks the app status as 2 and, after a 2000
 * ms delay, opens ManageActivity if a session is logged in or LoginActivity otherwise, then
 * finishes so Back does not return here.
 */
package com.jalridor.pos_terminal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.AppStatusManager;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.Preference;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.log.LoginActivity;
import com.jalridor.pos_terminal.manage.ManageActivity;

public class WelcomeActivity extends BaseActivity {

    private SessionManager sessionManager;
    Preference pf;

    /**
     * The handler ignores the message contents; any message triggers the routing, and it runs on
     * the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sessionManager.isLogin()) {
                startActivity(new Intent(WelcomeActivity.this, ManageActivity.class));
            } else {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initBaseUrl();

        AppStatusManager.getInstance().setAppStatus(2);
        // sessionManager must be assigned before the delayed message is sent because the handler
        // reads it.
        sessionManager = SessionManager.getInstance(this);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void initBaseUrl() {
        pf = new Preference(this, "sendMsg");
        String domainName = pf.getString("practice");
        // Only a non-empty saved value replaces CommonFileds.baseUrl; otherwise its existing value
        // is kept.
        if (domainName != null && domainName.length() > 0)
            CommonFileds.baseUrl = domainName;
    }
}
