package com.zalralor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that can play a page's videos, full screen through {@link VideoEnabledWebChromeClient}.
 */
public class VideoEnabledWebView extends WebView {

	@SuppressLint( "SetJavaScriptEnabled" )
	public VideoEnabledWebView( Context context ) {
		super( context );
		// Set on every instance as it is built, before any page loads.
		getSettings().setJavaScriptEnabled( true );
		getSettings().setDomStorageEnabled( true );
	}

}//class: VideoEnabledWebView
