/*
 * Shows the web page named by the intent extra "url" in a Tencent X5 WebView, with caching turned
 * off and a wait dialog shown while each page loads.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.custom.dialog.WaitDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HtmlActivity extends BaseActivity {
    WebView wv;
    private String url;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        waitDialog = new WaitDialog(HtmlActivity.this);
        wv = (WebView) findViewById(R.id.wv);
        if (wv.getX5WebViewExtension() == null) {//如果返回为null，则系统内核被调用
            // A hardware layer is applied only in this system-kernel fallback.
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        url = getIntent().getStringExtra("url");
        // Settings are applied before loading so they cover the first page; with no url extra the
        // view stays blank.
        initWebView();

        if (url != null) {
            wv.loadUrl(url);
            // Clearing the cache right after the load request, together with LOAD_NO_CACHE below,
            // makes pages come from the network rather than stored copies.
            wv.clearCache(true);
        }
    }

    /**
     * 配置WebView属性
     */
    private void initWebView() {

        WebSettings webSetting = wv.getSettings();
        webSetting.setJavaScriptEnabled(true);                      //设置支持JavaScript
        webSetting.setAppCacheEnabled(false);//禁用应用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDefaultTextEncodingName("utf-8");             //设置编码默认为utf-8
        webSetting.setSupportZoom(false);                        // 不支持网页缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        wv.setWebViewClient(new WebViewClient() {                 //页面加载时显示等待框，加载完成后关闭
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // The dialog reappears for every navigation inside the view and is dismissed when
                // that page finishes.
                waitDialog.showDialog(null, true);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                waitDialog.dismiss();
            }
        });

        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the WebView's own
                // long-press handling still runs.
                return false;
            }
        });
    }
}
