package com.zalralor.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full screen video in the video container, in place of the activity's other
 * content, until the video ends or Back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	/**
	 * Each view may be null; every use checks it. Only activity is used unchecked.
	 */
	private final View nonVideoView;
	private final ViewGroup videoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;
	private final Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public VideoEnabledWebChromeClient( View nonVideoView, ViewGroup videoView, View loadingView, VideoEnabledWebView webView, Activity activity ) {
		this.nonVideoView = nonVideoView;
		this.videoView = videoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public void onShowCustomView( View view, CustomViewCallback callback ) {
		// Only one video at a time: a second request is refused at once by telling its callback it
		// is hidden.
		if( customView != null ) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		if( nonVideoView != null ) nonVideoView.setVisibility( View.INVISIBLE );
		if( videoView != null ) {
			videoView.addView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
			videoView.setVisibility( View.VISIBLE );
		}
		// Cleared again in onHideCustomView.
		activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}//method: on show custom view

	@Override
	public void onHideCustomView() {
		// Hiding when nothing is shown does nothing, so repeated calls are harmless.
		if( customView == null ) return;
		if( videoView != null ) {
			videoView.removeView( customView );
			videoView.setVisibility( View.INVISIBLE );
		}
		if( nonVideoView != null ) nonVideoView.setVisibility( View.VISIBLE );
		activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// The page is told after the views and window flags are back.
		if( customViewCallback != null ) customViewCallback.onCustomViewHidden();
		// Clearing these lets onBackPressed return false and lets the next video be shown.
		customView = null;
		customViewCallback = null;
		if( webView != null ) webView.requestFocus();
	}//method: on hide custom view

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}

	/** Leaves full screen video; false when none is showing, so Back goes on as usual. */
	public boolean onBackPressed() {
		if( customView == null ) return false;
		onHideCustomView();
		return true;
	}

}//class: VideoEnabledWebChromeClient
