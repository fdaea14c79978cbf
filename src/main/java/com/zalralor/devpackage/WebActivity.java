/*
 * Hosts web content in a video-capable WebView and steers navigation. PDF links are rewritten to
 * open in the Google Docs viewer; map, Play Store and phone links go to an outside app and the
 * activity closes; http and https links load in place. Content comes from serviceUrl when set,
 * otherwise from the html string. A page's file-upload request opens an image picker, and
 * onActivityResult hands the picked item to the callback saved in mFilePathCallback.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.VideoEnabledWebChromeClient;
import com.zalralor.helpers.VideoEnabledWebView;
import com.zalralor.useractions.MoroActionListener;

public class WebActivity extends AbstractWebContainer {

	public static final String TAG = WebActivity.class.getName();
	
	public static final String PDF = ".pdf";
    /**
     * Used both to build the viewer URL and to recognise a URL that already points at the viewer,
     * so it is not wrapped twice.
     */
    public static final String DOCS_GOOGLE_VIEWER = "docs.google.com/viewer";
    public static final String GOOGLE_DOC_VIEWER_URL = "https://" + DOCS_GOOGLE_VIEWER + "?url=";
    /**
     * Pending upload callback from onShowFileChooser; held until onActivityResult answers it, then
     * cleared.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private boolean hideControls;
    private static final int FILECHOOSER_RESULTCODE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GATrackingHelper.trackScreen(GAScreen.WEB_PAGE);
    }
    
    @Override
    public WebView getInitialWebView() {
        return new VideoEnabledWebView(this);
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        return new VideoEnabledWebChromeClient(webviewWrapper, customViewContainer, null, (VideoEnabledWebView) webView, this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            	super.onReceivedTitle(view, title);
            	changeTitle(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FILECHOOSER_RESULTCODE);
                return true;
            }
        };
    }
    
    @Override
    protected WebViewClient createWebViewClient() {
    	return new WebViewClient() {
    		
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	boolean loadInWeb = true;
	        	
	        	if (url.contains(PDF) && !url.contains(DOCS_GOOGLE_VIEWER)) {
                    // try and embed pdf using Google Doc Viewer
                    view.loadUrl(GOOGLE_DOC_VIEWER_URL + url);
                    
                } else {
                	Uri uri = Uri.parse(url);
		            if (UrlUtils.isMapUrl(url) || UrlUtils.isPlayStoreUrl(url) || UrlUtils.isPhoneUrl(url)) {
		        	    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	    startActivity(intent);
		        	    finish();
		        	} else {
		        		loadInWeb = (!UrlUtils.isHttpUrl(url) && !UrlUtils.isHttpsUrl(url)); 
		        	}
                }
	
	            return loadInWeb;
	        }
	
	        @Override
	        public void onPageFinished(WebView view, String _url) {
	        	// Posts the superclass's webViewReady runnable through handler each time a page
	        	// finishes.
	        	handler.post(webViewReady);
	        }
	    };
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the back press first. Only when it returns false does back step
        // through WebView history, and only with no history left does the default back run.
        if (!((VideoEnabledWebChromeClient) chromeClient).onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
            	super.onBackPressed();
            }
        }
    }
    
    @Override
	protected void loadWebView() {
    	// serviceUrl takes priority over html; with both empty, nothing is loaded.
    	if (webView != null) {
    		if (!Utils.isEmpty(serviceUrl)) {
    			webView.loadUrl(serviceUrl);			
    		} else if (!Utils.isEmpty(html)) {
    			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    		}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mFilePathCallback != null) {
                // A cancelled pick or a missing intent gives null, which is answered with an empty
                // array. The callback is then dropped so each request gets one answer.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                if (result != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[0]);
                }
                mFilePathCallback = null;
            }
        }
    }
	
	//-------------------- Listener Classes ---------------------------------
	
	private class OnWebBackClickListener extends MoroActionListener {
		/**
		 * Each listener below passes this activity to MoroActionListener and runs one WebView
		 * action from execute.
		 */
		public OnWebBackClickListener() {
			super(WebActivity.this);
		}
		@Override
		public void execute() {
			webView.goBack();
		}
	}
		
	private class OnWebForwardClickListener extends MoroActionListener {
		public OnWebForwardClickListener() {
			super(WebActivity.this);
		}
		@Override
		public void execute() {
			webView.goForward();
		}
	}
	
	private class OnWebRefreshClickListener extends MoroActionListener {
		public OnWebRefreshClickListener() {
			super(WebActivity.this);
		}
		@Override
		public void execute() {
			webView.reload();
		}
	}

	private class OnWebClickListener extends MoroActionListener {
		public OnWebClickListener() {
			super(WebActivity.this);
		}
		@Override
		public void execute() {
			// Opens serviceUrl in an outside app; does nothing when no service URL is set.
			if (!Utils.isEmpty(serviceUrl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl)); 
				startActivity(intent);
			}
		}
	}
}
