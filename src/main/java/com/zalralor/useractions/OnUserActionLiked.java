package com.zalralor.useractions;

/**
 * Reports a successful like action with the new count and like state.
 */
public interface OnUserActionLiked extends MoroActionCallback {

	void onLikedSuccess( int likes, boolean liked );

}
