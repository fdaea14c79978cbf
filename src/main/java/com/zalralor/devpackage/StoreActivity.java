/*
 * Opens the app's store page. On create it requests the store model for the configured store URL,
 * and the link in the response decides what follows. An empty link posts error, which shows a
 * toast and finishes. A donation link opens in an external browser and finishes at once. Any other
 * link is posted for loading into the inherited WebView, and when the page finishes loading the
 * client posts webViewReady.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.models.StoreModel;

public class StoreActivity extends AbstractWebContainer {
	public static final String TAG = StoreActivity.class.getName();

	/**
	 * Volatile so that the link set in onDataReady is visible when loadWebView reads it later in
	 * the posted runnable.
	 */
	private volatile String storeUrl;

	private StateCheckRunnable error = new StateCheckRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
			finish();
		}
	};

	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			loadWebView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStoreData();
	}

	@Override
	protected void onDestroy() {
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}

	private void getStoreData() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getStoreUrl();
		DataAccess.newInstance().getData(confMan.getStoreUrl(), AppSections.STORE, this);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		StoreModel dataModel = (StoreModel)data;
		storeUrl = dataModel.getLink();
		// From here serviceUrl holds the store link rather than the config URL.
		serviceUrl = storeUrl;
		if(Utils.isEmpty(storeUrl)) {
			handler.post(error);
		} else {
			if(dataModel.isDonation()) {
				openBrowser(storeUrl);
				finish();
			} else {
				handler.post(dataReady);
			}

		}
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		// Loads only once a non-empty link has been stored.
		if(!Utils.isEmpty(storeUrl)) {
			webView.loadUrl(storeUrl);
		}
	}

	private void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}


}
