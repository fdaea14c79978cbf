/*
 * Shows a login page in a WebView below a toolbar titled with the login label. onCreate configures
 * the WebView, installs the client from getWebClient, starts loading getLoginUrl, and then
 * attaches the view to the wrapper. Subclasses supply the login steps through the four abstract
 * methods. Destroying the WebView is delayed past the zoom controls timeout.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import net.manageapps.app_95125.R;

public abstract class AbstractWebLogin extends BaseActivity {

    public static final String TAG = AbstractWebLogin.class.getName();
    protected WebView webView;
    protected RelativeLayout progress;
    protected String loginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_web_view);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        configToolBar(getString(R.string.login_btn));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        webView = new WebView(this);

        // Built-in zoom is on and its on-screen buttons are not hidden, which is what the delayed
        // destroy in onDestroy waits on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(getWebClient());
        // Loading starts before the WebView is attached to the wrapper below.
        webView.loadUrl(getLoginUrl());
        webView.requestFocus();

        final RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    
    protected abstract WebViewClient getWebClient();
    
    protected abstract String getLoginUrl();
    
    protected abstract void handleLoginResult();
    
    protected abstract void login();

    @Override
    protected void onDestroy() {
        // The Handler binds to the current thread's looper, so the delayed destroy runs on this
        // same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          
            @Override
            public void run() {
                // Checks webView again, because the task runs after the activity is gone.
                if(webView != null){
                    webView.destroy();
                }
            }
        }, ViewConfiguration.getZoomControlsTimeout() + 1000);
        
        super.onDestroy();
    }
    
    
}
