package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalralor.helpers.L;

/**
 * Plays the YouTube video of the "videoId" extra. The YouTube player library can't be had here,
 * so the video is handed on to the YouTube app (VideosHelper starts this screen only when that
 * app is installed), or to the browser, and this screen closes.
 */
public class YouTubeActivity extends Activity {

	public static final String TAG = YouTubeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoId = getIntent().getStringExtra("videoId");
		try {
			// The vnd.youtube: URI opens the YouTube app. Without it, the watch URL goes to a
			// browser, and if neither can open it the failure is reported.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
		} catch (ActivityNotFoundException e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
			} catch (ActivityNotFoundException e2) {
				L.e(TAG, "No activity plays " + videoId, e2);
			}
		}
		// The screen closes in every case handled here, so it never stays on the back stack.
		finish();
	}
}
