/*
 * Hosts a WebView in an activity and reads id, title, url and html from the launch extras, while
 * subclasses decide what to load through loadWebView and createWebViewClient. onCreate configures
 * the toolbar and looks up the layout containers before calling createWebView. createWebView
 * builds the view, installs the clients, the download prompt and the settings, places the view in
 * the wrapper, and only then calls loadWebView. Back, forward, refresh and open-in-browser
 * controls are wired unless the hideControls extra is true. setControlState hides the progress
 * overlay and reveals the registered views, and pause, resume and destroy are forwarded to the
 * WebView.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;

import java.util.ArrayList;
import java.util.List;

import net.manageapps.app_95125.R;

public abstract class AbstractWebContainer extends BaseActivity {

    public static final String TAG = AbstractWebContainer.class.getName();
    /**
     * Filled from the html extra in onCreate, and null when that extra is absent.
     */
    protected String html;
    protected String id;
    protected WebView webView;
    protected RelativeLayout webviewWrapper;
    protected RelativeLayout progress;
    protected RelativeLayout customViewContainer;
    protected WebViewClient mWebViewClient;
    protected WebChromeClient chromeClient;
    /**
     * Views that setControlState makes visible; createWebView registers the wrapper and the
     * WebView here.
     */
    protected List<View> views = new ArrayList<View>();
    /**
     * Stays false until the first title arrives, so changeTitle drops that first title.
     */
    private boolean readyToChangeTitle = false;

    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String sTitle) {
                super.onReceivedTitle(view, sTitle);
                // Every received page title passes through changeTitle.
                changeTitle(sTitle);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_container);

        // When extras is null, these fields keep their current values.
        if (extras != null) {
            id = extras.getString("id");
            title = extras.getString("title");
            serviceUrl = extras.getString("url");
            html = extras.getString("html");
        }

        // A missing or empty title falls back to the generic webpage string before the toolbar is
        // configured.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.webpage);
        }

        configToolBar();

        ViewBuilder.windowBackground(findViewById(R.id.container));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        customViewContainer = (RelativeLayout) findViewById(R.id.custom_view_container);
        // Must be looked up before createWebView, which adds the WebView to this wrapper.
        webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        createWebView();
        boolean hideControls = false;
        // hideControls defaults to false, so the controls appear unless the extra says otherwise.
        if (extras != null) {
            hideControls = extras.getBoolean("hideControls");
        }

        if (!hideControls) {
            // Back and forward go on the top toolbar, while refresh and open-in-browser live in
            // the bottom toolbar, which becomes visible only in this branch.
            View back = addFontIconToToolBar(R.string.ic_arrow_back);
            View forward = addFontIconToToolBar(R.string.ic_arrow);
            View bottomToolbar = findViewById(R.id.bottom_toolbar);
            bottomToolbar.setVisibility(View.VISIBLE);
            View refresh = bottomToolbar.findViewById(R.id.refresh_button);
            View gotoBrowser = bottomToolbar.findViewById(R.id.open_in_browser_button);

            forward.setOnClickListener(new OnWebForwardClickListener());
            back.setOnClickListener(new OnWebBackClickListener());
            refresh.setOnClickListener(new OnWebRefreshClickListener());
            gotoBrowser.setOnClickListener(new OnWebClickListener());
        }
    }

    /**
     * Asks before handing off a download. Yes sends the URL to whatever app handles ACTION_VIEW,
     * and No just closes the dialog.
     */
    private void downloadDialog(final String url) {
        new AlertDialog.Builder(this).setMessage(R.string.begin_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Public and non-final, so a subclass can return a different WebView; createWebView calls it
     * once.
     */
    public WebView getInitialWebView() {
        return new WebView(this);
    }

    private void createWebView() {
        webView = getInitialWebView();
        mWebViewClient = createWebViewClient();
        webView.setWebViewClient(mWebViewClient);

        chromeClient = getWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Downloads are not fetched here; each one goes through the confirmation dialog.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadDialog(url);
            }
        });

        // Clients, settings and layout are all in place before loadWebView runs last, so the first
        // load already uses them.
        setWebViewSettings();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                .MATCH_PARENT);
        webviewWrapper.addView(webView, params);

        views.add(webviewWrapper);
        views.add(webView);

        loadWebView();
    }

    /**
     * Suppresses the lint warning for setMixedContentMode, which is guarded by the SDK check
     * below.
     */
    @SuppressLint("NewApi")
    protected void setWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on through the built-in controls, while their on-screen buttons are
        // hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Together with the wide viewport, this makes pages start zoomed out to fit the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // Cookie acceptance is set on the process-wide CookieManager, not only on this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, secure pages load no insecure scripts.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    protected abstract void loadWebView();

    protected abstract WebViewClient createWebViewClient();

    /**
     * Calls setControlState(true), which reveals the WebView and hides the progress overlay.
     */
    protected Runnable webViewReady = new Runnable() {

        @Override
        public void run() {
            setControlState(true);
        }
    };

    /**
     * Hides the progress overlay and makes each registered view visible. The WebView itself is
     * made visible only when showWebView is true; with false, it keeps whatever visibility it had.
     */
    protected void setControlState(boolean showWebView) {
        progress.setVisibility(View.GONE);
        for (View view : views) {
            if (view.equals(webView)) {
                if (showWebView) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    private class OnWebClickListener extends MoroActionListener {
        public OnWebClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            // Opens serviceUrl through ACTION_VIEW, and does nothing when it is empty.
            if (!Utils.isEmpty(serviceUrl)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
                startActivity(i);
            }
        }
    }

    private class OnWebRefreshClickListener extends MoroActionListener {
        public OnWebRefreshClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            webView.reload();
        }
    }

    private class OnWebForwardClickListener extends MoroActionListener {
        public OnWebForwardClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            webView.goForward();
        }
    }

    private class OnWebBackClickListener extends MoroActionListener {
        public OnWebBackClickListener() {
            super(AbstractWebContainer.this);
        }

        @Override
        public void execute() {
            webView.goBack();
        }
    }

    @Override
    public void onPause() {
        // Pauses the WebView before the activity itself pauses.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // webView is null from here on, so nothing may use it after the activity is destroyed.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    protected void changeTitle(String newTitle) {
        // The first call only sets the flag, so the first title is dropped: titles A then B leave
        // the toolbar showing B. An empty title after that changes nothing.
        if (readyToChangeTitle && !Utils.isEmpty(newTitle)) {
            configToolBar(newTitle);
        } else {
            readyToChangeTitle = true;
        }
    }
}
