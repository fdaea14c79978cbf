package com.zalralor.helpers;

/**
 * Told by {@link App} when the application goes to the background (true) or comes back (false).
 */
public interface IAppStateObserver {

	/**
	 * The argument is the new state: true for background, false for foreground.
	 */
	void handleApplicationsStateChange( boolean inBackground );

}//interface: IAppStateObserver
