/*
 * Loads the music configuration from the autoplay URL, stores whether startup music and a player
 * exist as preferences, and binds the media player service. The service reference, bound flag and
 * notification intent are static, so every instance and the static getters share one connection.
 * resume rebinds when not bound, and destroy unbinds and stops the notification service. The
 * notification service is started only once a connection succeeds.
 */
package com.zalralor.devpackage.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerTask extends HomeTaskAbstract {
	public static final String TAG = MediaPlayerTask.class.getName();
	/**
	 * Static, so the bound service and its flag are shared by all task instances and can be read
	 * through getMediaStreamer and isMediaStreamerBound.
	 */
	private static MediaPlayerService mediaPlayerService;
	private static boolean mediaPlayerServiceBound = false;
	private static Intent notificationIntent;

	MediaPlayerTask(BaseActivity activity){
		super(activity);
	}

	@Override
	public void execute() {
		L.i(TAG, "Getting music options...");
		String url = confMan.getMusicAutoplayUrl();
		DataAccess dataAccess = DataAccess.newInstance();
		// Results arrive in OnMusicDataReadyListener. It binds on success, and on failure binds
		// only when the has_music_section preference is set.
		dataAccess.getData(url, AppSections.MUSIC, new OnMusicDataReadyListener());
	}

	@Override
	public void resume() {
		bindMediaPlayerService();
	}

	@Override
	public void start() {}
	
	@Override
	public void stop() {}

	@Override
	public void destroy() {

		/* unbind media player service and kill it from being persistent. */
		if (mediaPlayerServiceBound) {
			// Exceptions from unbinding are logged rather than thrown, so the flag and the service
			// reference are still reset.
			try {
				activity.unbindService(mediaPlayerServiceConnection);
			} catch (Exception ex) {
				L.e(TAG, ex.getMessage(), ex);
			}
			L.i(TAG, "unbindService()");
			mediaPlayerServiceBound = false;
			mediaPlayerService = null;
		}
		L.d(TAG, "--destroy media player task");

		if (notificationIntent != null)
			activity.stopService(notificationIntent);
	}



	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the player service: cast the IBinder to get the service instance
			MediaPlayerService.MediaStreamerBinder binder = (MediaPlayerService.MediaStreamerBinder) service;
			mediaPlayerService = binder.getService();
			mediaPlayerServiceBound = true;

			// The notification intent is kept so that onServiceDisconnected and destroy can stop
			// the same service.
			notificationIntent = new Intent(activity, MediaPlayerNotificationService.class);
			activity.startService(notificationIntent);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mediaPlayerServiceBound = false;
			if (notificationIntent != null)
				activity.stopService(notificationIntent);
		}
	};

	/**
	 * Gets the streamer.
	 *
	 * @return the streamer
	 */
	public static MediaPlayerService getMediaStreamer() {
		return mediaPlayerService;
	}

	public static boolean isMediaStreamerBound() {
		return mediaPlayerServiceBound;
	}


	/**
	 * Stores the music startup flags once the music data has loaded
	 * and binds the media player service.
	 */
	private class OnMusicDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(Object data) {
			final MusicModel musicModel = (MusicModel) data;
			// The preference writes and the bind are posted to the task's handler instead of
			// running directly in the data callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<DataRow> startUpPlayList = musicModel.getStartUpMusic();
					prefMan.setBoolean("is_music_at_startup", !Utils.isEmpty(startUpPlayList));
					prefMan.setBoolean("is_player_include", musicModel.getCount() > 0);
					bindMediaPlayerService();
				}
			});
		}

		@Override
		public void onDataError(Exception e) {
			L.i(TAG, "MusicActivity failed to load. Disregard message if music is disabled for this app.", e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					prefMan.setBoolean("is_music_at_startup", false);
					prefMan.setBoolean("is_player_include", false);
					if (prefMan.getBoolean("has_music_section"))
						bindMediaPlayerService();
				}
			});		
		}
	}

	private void bindMediaPlayerService() {
		// The guard reads the static flag, which turns true only in onServiceConnected.
		if (!mediaPlayerServiceBound) {
			Intent intent = new Intent(activity, MediaPlayerService.class);
			activity.bindService(intent, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}


}
