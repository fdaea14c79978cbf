package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Told by {@link MediaPlayerService} about the player's state, progress and network.
 */
public interface IMediaPlayerObserver {

	/**
	 * Called right after the typed form for every state change.
	 */
	void handleStateChanged();

	void handleStateChanged( MediaPlayerStates state );

	/**
	 * progress is a percent from 0 to 100; time is "m:ss".
	 */
	void handleProgressChanged( int progress, String time );

	void handleNetworkStateChanged( boolean isNetworkUp );

}
