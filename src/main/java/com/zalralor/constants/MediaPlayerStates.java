/*
 * Names nine values describing playback states and related display signals.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
	PLAYING,
	PAUSED,
	COMPLETED,
	REFRESH_TITLE,
	LOADING,
	IDLE,
	DESTROYED,
	SHOW_NEXT,
	HIDE_NEXT;
}
