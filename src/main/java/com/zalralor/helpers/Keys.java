package com.zalralor.helpers;

/**
 * Data keys are string resources; this resolves one to the key it names.
 */
public class Keys {

	public static String get( int resId ) {
		// Needs App to be running. An unknown resId throws Resources.NotFoundException.
		return App.get().getString( resId );
	}//method: get

}//class: Keys
