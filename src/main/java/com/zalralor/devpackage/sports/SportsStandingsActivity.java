/*
 * Shows the sports standings page in a web view with JavaScript on. It blocks every link tapped
 * inside the page and posts webViewReady once a page finishes loading.
 */
package com.zalralor.devpackage.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsStandingsActivity extends AbstractWebContainer {

	public static final String TAG = SportsStandingsActivity.class.getName();
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		// Unlike the detail screens, the URL takes no id, so each opening shows the same standings
		// source.
		serviceUrl = confMan.getSportsStandingsUrl();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}

}
