/*
 * A process-wide singleton that forwards playback commands and queries to the MediaPlayerService
 * held by MediaPlayerTask. Every call refreshes that reference first, and when no service is
 * available, commands do nothing while queries return null, 0 or false. Observer registration goes
 * to static methods on the service class, so it works even before any service instance exists.
 * togglePlay chooses between resume, first start and pause based on the service's state.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

import net.manageapps.app_95125.R;

public class MediaPlayerHelper {
	public static final String TAG = MediaPlayerHelper.class.getName();
	
	private static MediaPlayerHelper instance = new MediaPlayerHelper();
	
	private MediaPlayerService mediaPlayerService;
	
	public static MediaPlayerHelper getInstance() {
		return instance;
	}
	
	private MediaPlayerHelper() {
		updateMediaPlayerService();
	}
	
	public void registerObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.registerObserver(observer);
	}
	
	public void unRegisterObserver(IMediaPlayerObserver observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}
	
	/**
	 * The service is looked up lazily, because it may not exist yet when this singleton is created,
	 * and again on each call, because a new home screen binds a new one.
	 */
	private boolean updateMediaPlayerService() {
		// A null result keeps the previously stored service, so the last known instance stays in
		// use until a new one appears.
		if (MediaPlayerTask.getMediaStreamer() != null) {
			mediaPlayerService = MediaPlayerTask.getMediaStreamer();
		}
		
		return mediaPlayerService != null;
	}
	
	public void startStreaming(DataRow item) {
		if (updateMediaPlayerService()) {
			mediaPlayerService.startStreaming(item);
		}
	}
	
	void pause() {
		if (updateMediaPlayerService()) {
			mediaPlayerService.pause();
		}
	}
	
	public DataRow getCurrentPlayingItem() {
		return updateMediaPlayerService() ? mediaPlayerService.getCurrentPlayingItem() : null;
	}
	
	public int getPlaylistCount() {
		if (updateMediaPlayerService()) {
			// A null playlist counts as 0, just as a missing service does.
			List<DataRow> items = mediaPlayerService.getCurrentPlaylist();
			
			if (items != null) {
				return items.size();
			}
		}
		return 0;
	}
	
	public boolean isPlaying() {
		return updateMediaPlayerService() ? mediaPlayerService.isPlaying() : false;
	}
	
	public boolean isStreamAlreadyPlaying(String guid) {
		DataRow current = getCurrentPlayingItem();
		// Both the item and its GUID are null-checked; a null guid argument yields false, since
		// equals(null) is false.
		return (current != null && current.getValue(R.string.K_GUID) != null && current.getValue(R.string.K_GUID).equals(guid));
	}
	
	void playNextItem() {
		if (updateMediaPlayerService()) {
			mediaPlayerService.playNextItem();
		}
	}
	
	public void togglePlay() {
		if (updateMediaPlayerService()) {
			// When nothing is playing and the state is neither PAUSED nor IDLE, such as LOADING or
			// COMPLETED, no branch matches and the toggle does nothing.
			if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				// Paused, just need to resume...
				mediaPlayerService.resume();
			} else if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
				// This is a first time play...
				mediaPlayerService.startStreaming();
			} else if (mediaPlayerService.isPlaying()) {
				// In play mode, pause it...
				mediaPlayerService.pause();
			}
		}
	}
}
