package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * All four calls do nothing; extend it and override only the ones wanted.
 */
public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

	@Override
	public void handleStateChanged() {}

	@Override
	public void handleStateChanged( MediaPlayerStates state ) {}

	@Override
	public void handleProgressChanged( int progress, String time ) {}

	@Override
	public void handleNetworkStateChanged( boolean isNetworkUp ) {}

}
