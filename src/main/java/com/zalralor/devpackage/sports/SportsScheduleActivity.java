/*
 * Shows the sports schedule in a web view and turns taps on game links into a game detail screen.
 */
package com.zalralor.devpackage.sports;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;

public class SportsScheduleActivity extends AbstractWebContainer {

	public static final String TAG = SportsScheduleActivity.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {				
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// For a link ending in "game-42", lastIndexOf finds the last marker and id becomes
				// "42". Everything after that marker is kept, so a trailing query string would
				// stay in the id.
				if(url.contains("game-")) {
					int startIndex = url.lastIndexOf("game-");
					String searchStr = "game-";
					id = url.substring(startIndex + searchStr.length(), url.length());
					Intent intent = new Intent(context, SportsGameDetailActivity.class);
					if (id != null) intent.putExtra("id", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}

				// Every link, game or not, is consumed here, so the schedule page itself never
				// navigates away.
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
		serviceUrl = confMan.getSportsScheduleUrl();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}

}
