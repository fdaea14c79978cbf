/*
 * Shows an athlete's profile page in a web view, with the URL built from this screen's id and
 * JavaScript on. It posts webViewReady once the page finishes loading.
 */
package com.zalralor.devpackage.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsAthleteDetailActivity extends AbstractWebContainer {
	
	public static final String TAG = SportsAthleteDetailActivity.class.getName();
	

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from following any link, so the profile stays
				// the only page shown.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, final String url) {
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getAthleteProfileUrl(id);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(serviceUrl);
	}

}
