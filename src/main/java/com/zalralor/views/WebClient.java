/*
 * Takes over link handling for a WebView and sends each link to a handler chosen by its form,
 * using the given Activity to launch it. shouldOverrideUrlLoading returns true in every branch, so
 * the WebView never loads a clicked link itself. Page start and finish set and clear a loading
 * flag, and a form resubmission is answered by going back.
 */
package com.zalralor.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.devpackage.news.UrlHandler;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;

public class WebClient extends WebViewClient {

    /**
     * Links with this scheme are handed to UrlHandler together with the market URL below.
     */
    private final String WAZE_PREFIX = "waze://";
    private final String WAZE_MARKET_URL = "market://details?id=com.waze";

    private boolean pageLoading;
    private Activity activity;

    public WebClient(Activity pActivity) {
        activity = pActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checks run in order and the first match wins: mail links, then the app scheme, then
        // links that UrlUtils.isMoroUrl accepts, then everything else.
        if (url.startsWith("mailto:")) {
            UrlHandler.openMailActivity(activity, url);
        }
        else if (url.startsWith(WAZE_PREFIX)) {
            UrlHandler.openInThirdPartApplication(activity, url, WAZE_MARKET_URL);
        }
        else if ( UrlUtils.isMoroUrl(url) ) {
            // The helper gets null as its third argument and runs at once.
            final LaunchActionHelper launchActionHelper = new LaunchActionHelper(activity, url, null);
            launchActionHelper.run();
        } else {
            UrlHandler.openDefaultActivity(activity, url);
        }
         // Returning true tells the WebView the link was handled, so the page itself never
         // navigates to it.
         return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!pageLoading) {
            pageLoading = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        finishProgress();
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Goes back instead of sending either message, so the form is not posted again.
        view.goBack();
    }

    private void finishProgress() {
        if (pageLoading) {
            pageLoading = false;
        }
    }
}
