package com.zalralor.useractions;

/**
 * Reports a successful favourite action with the resulting state.
 */
public interface OnUserActionFavorite extends MoroActionCallback {

	void onFavoriteSuccess( boolean isFavorite );

}
