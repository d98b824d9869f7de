/*
 * Shows a web-based store management page inside a WebView, logged in by giving the page the app's
 * API session id as a PHPSESSID cookie. onCreateView builds the view, sets the cookie and then
 * loads the fixed url, in that order. The WebViewClient swaps a progress image and the WebView on
 * each page start and finish. The lifecycle methods stop and restart cookie syncing, and
 * refreshWebView reloads the current page.
 */
package com.jalridor.pos_terminal.manage.fragment.manageFra;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BasePosFragment;
import com.jalridor.pos_terminal.common.SessionManager;
import com.jalridor.pos_terminal.manage.ManageActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class StoreManageFragment extends BasePosFragment {
    private ImageView iv_progress;
    public WebView webView;

    /**
     * The session cookie is set against this same url before it is loaded.
     */
    private String url = "https://shop.example/statichtml/bjmovie01/estores/Store#Index/storesList";

    private ManageActivity context;
    private SessionManager sessionManager;
    private String userId;
    private CookieSyncManager csm;

    public StoreManageFragment() {}

    @SuppressLint("ValidFragment")
    public StoreManageFragment(ManageActivity context) {
        this.context = context;

        sessionManager = SessionManager.getInstance(context);
        userId = sessionManager.getUserDetails().get("id_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_manage, container, false);
        initView(view);
        // The cookie must be in place before loadUrl, or the first request would go out without
        // the session.
        setSessionCookie(url);
        webView.loadUrl(url);

        return view;
    }

    private void initView(View view) {
        iv_progress = view.findViewById(R.id.iv_progress);
        webView = view.findViewById(R.id.webView);

        // The page stays hidden behind the progress image until the first onPageFinished.
        iv_progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview缓存
        webSettings.setDefaultTextEncodingName("utf-8");

        // 关闭缩放功能
        webSettings.setSupportZoom(false);

        // 适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Each navigation hides the page and shows the progress image, and the finish callback
        // reverses this, so links inside the page show the same loading state.
        webView.setWebViewClient(new WebViewClient() {

            // 开始
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                iv_progress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            // 结束
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                iv_progress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("deprecation")
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 设置webview登录的Cookie
     */
    @SuppressWarnings("deprecation")
    private void setSessionCookie(String url) {
        // This installs a new process-wide default CookieHandler on every call, which affects all
        // java.net connections, not only this WebView.
        setCookieManager();
        CookieManager.getInstance().setAcceptCookie(true);

        String api_sessionid = sessionManager.getUserDetails().get("session_id");
        String cookieValue = "PHPSESSID=" + api_sessionid;
        // The sync manager is kept in csm so that onStop and onResume can pause and restart
        // syncing; sync() pushes the new cookie to storage.
        csm = CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setCookie(url, cookieValue);
        csm.sync();
    }

    @SuppressWarnings("deprecation")
    private void setCookieManager() {
        CookieSyncManager.createInstance(getActivity());

        // This subclass only delegates to super, so it behaves like the standard
        // java.net.CookieManager.
        class MyCookieManager extends java.net.CookieManager {

            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        }

        CookieHandler.setDefault(new MyCookieManager());
    }

    @Override
    public void onStop() {
        // csm stays null until onCreateView has set the cookie, hence the checks in both lifecycle
        // methods.
        if (csm != null) {
            csm.stopSync();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if (csm != null) {
            csm.sync();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * webView is assigned only in initView, so calling this before the view exists fails.
     */
    public void refreshWebView() {
        webView.reload();
    }
}
