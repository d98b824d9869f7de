/*
 * Shows an online help page full-screen in a WebView and sends the user's session id as a cookie,
 * so the page opens in that session. onCreate sets the cookie and loads the page once the layout
 * exists; each showDialog syncs cookies and loads the page again. A progress image stands in for
 * the WebView until each page finishes, dismiss stops cookie syncing, and a touch outside closes
 * the dialog.
 */
package com.jalridor.pos_terminal.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.SessionManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class HelpDialog extends Dialog {
    private ImageView iv_progress;
    private ImageView iv_close;
    private WebView webView;

    private int dialogWidth;
    private int dialogHeight;

    private String url;
    private Context context;
    private SessionManager sessionManager;
    private CookieSyncManager csm;

    public HelpDialog(Context context, SessionManager sessionManager) {
        super(context);
        this.url = "https://help.example/statichtml/demo01/onlinehelp/index.html?lang=zh-cn&doc_name=POS_APP";
        this.context = context;
        this.sessionManager = sessionManager;
        // MATCH_PARENT on both sides makes showDialog stretch the window over the whole screen.
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);
        initView();
        // The cookie is stored before the first load so the very first request already carries the
        // session.
        setSessionCookie(url);
        webView.loadUrl(url);

        try {
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider  = findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        iv_progress = findViewById(R.id.iv_progress);
        iv_close = findViewById(R.id.iv_close);
        webView = findViewById(R.id.webView);

        iv_progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // No cache, so every opening fetches the current page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);//设置是否支持页面缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page, including links followed inside the help, hiding the
                // content until onPageFinished shows it again.
                super.onPageStarted(view, url, favicon);
                iv_progress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                iv_progress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * cookieStr is the URL the cookie is stored for; the cookie value comes from the session_id
     * entry of the stored user details.
     */
    private void setSessionCookie(String cookieStr){
        setCookieManager();
        //使session生效
        CookieManager.getInstance().setAcceptCookie(true);
        String cookie = "PHPSESSID=" + sessionManager.getUserDetails().get("session_id");
        csm = CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setCookie(cookieStr, cookie);
        csm.sync();
    }

    //设置cookiemanager
    private void setCookieManager() {
        //使session生效
        CookieSyncManager.createInstance(context);
        // Installs a new java.net.CookieManager as the process-wide default CookieHandler,
        // replacing any earlier default on every call; it serves HttpURLConnection requests, not
        // the WebView's own CookieManager.
        java.net.CookieManager msCookieManager = new java.net.CookieManager(){
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        };
        CookieHandler.setDefault(msCookieManager);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // csm is set only when onCreate stores the cookie, so a dialog dismissed before it was
        // created skips this.
        if(csm != null) {
            csm.stopSync();
        }
    }

    public void showDialog() {
        if(csm != null) {
            csm.sync();
        }

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.color.color_FFFFFF);
        // show() runs onCreate on the first call, so webView exists by the check below; each call
        // therefore resets to the progress image and reloads the page.
        show();

        if(webView != null) {
            iv_progress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            webView.loadUrl(url);
        }

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }
}
