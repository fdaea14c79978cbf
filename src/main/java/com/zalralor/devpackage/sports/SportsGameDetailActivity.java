/*
 * Shows a game detail page for this screen's id in a web view with JavaScript on. Unlike the other
 * sports screens it does not override shouldOverrideUrlLoading, so links inside the page load in
 * the same web view.
 */
package com.zalralor.devpackage.sports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsGameDetailActivity extends AbstractWebContainer {
	
	public static final String TAG = SportsGameDetailActivity.class.getName();
	
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {				
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		serviceUrl = confMan.getSportsGameDetailUrl(id);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(serviceUrl);
	}

}
