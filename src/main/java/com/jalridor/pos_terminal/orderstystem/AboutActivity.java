/*
 * Builds a device-information screen listing brand, model, Android release, the app version code
 * from CommonUtils, and whether the Tencent X5 WebView engine or the system WebView is active.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.CommonUtils;
import com.tencent.smtt.sdk.WebView;

public class AboutActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_about;
    String str_about = "";
    String imei = "";
    String core = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取webview内核
        WebView webView = new WebView(this);
        if (webView.getX5WebViewExtension() != null) {
            core = "X5内核";
        } else {
            core = "系统自带内核";
        }
        // Destroyed at once because it was needed only for the engine check and is never attached
        // to the layout.
        webView.destroy();

        tv_about = findViewById(R.id.tv_about);
        str_about = "手机厂商: " + Build.BRAND + "\n手机型号: " +
                Build.MODEL + "\n系统版本号: " + Build.VERSION.RELEASE + "\napp版本号： " + CommonUtils.getVersionCode(AboutActivity.this) + "\nwebview内核： " + core;
        tv_about.setText(str_about);
    }
}
