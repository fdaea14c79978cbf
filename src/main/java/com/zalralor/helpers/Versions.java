package com.zalralor.helpers;

import android.os.Build;

public class Versions {

	public static boolean preKitKat() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	public static boolean preHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * True when latest is a newer version than installed; parts are compared as numbers, so
	 * "1.10" is newer than "1.9" and a missing part counts as 0.
	 */
	public static boolean compareVersion( String installed, String latest ) {
		// Either side empty gives false, never an update.
		if( Utils.isEmpty( installed ) || Utils.isEmpty( latest ) ) return false;
		String[] current = installed.trim().split( "\\." );
		String[] next = latest.trim().split( "\\." );
		int length = Math.max( current.length, next.length );
		for( int i = 0; i < length; i++ ) {
			int c = i < current.length ? parsePart( current[i] ) : 0;
			int n = i < next.length ? parsePart( next[i] ) : 0;
			// The first part that differs decides. Equal versions such as "2.0" and "2" give
			// false.
			if( n != c ) return n > c;
		}
		return false;
	}//method: compare version


	private static int parsePart( String part ) {
		// Keeps only a part's leading digits: "3beta" gives 3, and "rc1" gives an empty string, so
		// 0.
		String digits = part.replaceAll( "[^0-9].*$", "" );
		return digits.length() == 0 ? 0 : Integer.parseInt( digits );
	}

}//class: Versions
