/*
 * Plays a video row by choosing a player. playVideo opens YouTubeActivity directly for YouTube
 * embed service urls when a suitable YouTube app was found at construction; otherwise
 * PlayVideoTask resolves service urls over HTTP off the main thread, then starts a Brightcove,
 * system or generic player, or shows an error toast. Each started player first pauses the bound
 * music streamer and reports a play count on its own thread. The video field holds the item last
 * passed to playVideo and is read by both the task and the report.
 */
package com.zalralor.devpackage.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

public class VideosHelper {

	public static final String TAG = VideosHelper.class.getName();

	private Activity activity;
	private ContentManager contentManager;
	private DataRow video;
	private static final String MORO_SERVICE_URL = "/services/videos";
	private static final String MORO_SERVICE_YOUTUBE_URL = "/services/videos/ytembed";
	
	/**
	 * Computed once in the constructor; a YouTube install made later is not seen by this instance.
	 */
	private boolean isYouTubeReady;
	
	public VideosHelper(Activity activity) {
		this.activity = activity;
		refreshContentManager();
		
		isYouTubeReady = checkYouTubeReady();
	}

	public void refreshContentManager() {
		contentManager = ContentManager.newInstance();
	}

	public int getLockState(DataRow item) {
		// A non-numeric guid is replaced by "0" before the lookup.
		String id = "0";
		String attr = item.getValue("guid");
		if (Utils.isNumeric(attr))
			id = attr;

		// Only share and e4m items are looked up; any other unlock method returns 2 without a
		// lookup.
		if ("share".equals(item.getValue(R.string.K_UNLOCK_METHOD))
				|| "e4m".equals(item.getValue(R.string.K_UNLOCK_METHOD))) {
			return contentManager.getItemState(
					id, 
					item.getValue("unlock_group_id"),
					AppSections.VIDEOS, 
					item.getValue("hidden"));
		} else {
			return 2;
		}
	}

	public boolean isLocked(DataRow item) {
		int state = getLockState(item);
		// True only when the content manager reports state 1 for a share or e4m item.
		return ((state == 1) 
				&& ("share".equals(item.getValue(R.string.K_UNLOCK_METHOD)) 
						|| "e4m".equals(item.getValue(R.string.K_UNLOCK_METHOD))));
	}
	
	/*
	 * Checks whether a recent enough YouTube app is installed
	 */
	private boolean checkYouTubeReady() {
		// Runs on the constructor's thread; a package name containing the YouTube id with
		// versionCode above 4216 counts as ready.
		List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++) {
		    PackageInfo p = packages.get(i);
		    System.out.println("ANR::: pkgname " + p.packageName + " versionCode " + p.versionCode);
		        if(p.packageName.contains("com.google.android.youtube") && p.versionCode > 4216) {
		        	System.out.println("ANR::: USING YOUTUBE");
		        	
		            return true;
		        }
		}
		return false;
	}
	
	
	public void playVideo(final DataRow item) {
		GATrackingHelper.trackPlayVideo();
		System.out.println("ANR:: Play Video");
		if (item != null) {
			System.out.println("ANR:: Video exists");
			video = item;
			
			String url = video.getValue("url");
			// Embed urls also contain the general service path, so when YouTube is not ready
			// PlayVideoTask resolves them.
			if(url.contains(MORO_SERVICE_YOUTUBE_URL) && isYouTubeReady) {
				System.out.println("ANR:: is youtube and ready");
				pauseMusic();
				logVideoPlay();
				// The id is the text after the last slash, e.g. ".../ytembed/abc" gives "abc"; a
				// trailing slash gives an empty id.
				String videoId = url.substring(url.lastIndexOf("/") + 1);
				Intent youtube = new Intent(activity, YouTubeActivity.class);
				youtube.putExtra("videoId", videoId);
				activity.startActivity(youtube);
			} else {
				System.out.println("ANR:: is not youtube or api not ready");
				System.out.println("ANR:: Play Video Task will be called");
				new PlayVideoTask().execute();
			}
		}
	}

	/**
	 * Reports the video play to the play count service
	 */
	private void logVideoPlay() {
		ThreadFactory.newThread(new Runnable(){

			@Override
			public void run() {
				String url = ConfigManager.get().getVideosPlayCountUrl(video.getValue("guid"));
				HttpClient httpClient = HttpClient.get();
				httpClient.makeHttpGetRequestGetString(url);
			}
			
		}, Strings.build(TAG, "->", "logVideoPlay()")).start();
	}

	private class PlayVideoTask extends AsyncTask<Void, Void, Void> {
		private String url;
		private String bcVideoId;
		private String bcToken;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background step, which then touches only url.
			bcToken = video.getValue("bc_token");
			bcVideoId = video.getValue("bc_video_id");
			url = video.getValue("url");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// service urls are resolved to the actual video url first
			if (url.contains(MORO_SERVICE_URL)) {
				HttpClient httpClient = HttpClient.get();
				url = httpClient.executeHttpMethod(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			try {
				System.out.println("ANR::: checking types");
				// Brightcove is chosen whenever both token and id are present, even if a url
				// exists.
				if (!Utils.isEmpty(bcToken)
						&& !Utils.isEmpty(bcVideoId)) {
					System.out.println("ANR::: Video is activity_brightcove");
					pauseMusic();
					logVideoPlay();
					Intent bcIntent = new Intent(activity, BrightCoveActivity.class);
					bcIntent.putExtra("bcToken", bcToken);
					bcIntent.putExtra("bcVideoId", bcVideoId);
					activity.startActivity(bcIntent);
				} else if (!Utils.isEmpty(url)
						&& Utils.isIntentAvailable(
								Intent.ACTION_VIEW, Uri.parse(url))) {
					Intent intent;
					// These markers send the url to any app handling ACTION_VIEW; other urls open
					// in GenericVideoActivity. Both need isIntentAvailable to pass first.
					if (url.contains(".m4v") || url.contains(".3gp")
							|| url.contains(".m3u8")
							|| url.contains("videoMime")) {
						System.out.println("ANR::: Video is some specific ones");
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
					} else {
						System.out.println("ANR::: Video is any video left");
						intent = new Intent(activity, GenericVideoActivity.class);
						intent.putExtra("url", url);
					}
					System.out.println("ANR::: Pausing here but not checking if already playing");
					pauseMusic();
					System.out.println("ANR::: log Video Play");
					logVideoPlay();
					System.out.println("ANR::: Starting Player intent");

					activity.startActivity(intent);
				} else {
					error();
				}
			} catch (Exception e) {
				L.e(TAG, "", e);
				error();
			}
		}
	}

	

	private void pauseMusic() {
		if (MediaPlayerTask.isMediaStreamerBound()) {
			MediaPlayerTask.getMediaStreamer().pause();
		}
	}
	
	private void error() { 
		int errMsg = R.string.error_cannot_play_video;
		MoroToast.makeText(errMsg, Toast.LENGTH_SHORT);	
	}

}
