// Stand-in for Twitter Kit's Twitter: starts and does nothing more (no network).
package com.twitter.sdk.android.core;

public final class Twitter {
	private Twitter() {
	}

	public static void initialize(TwitterConfig config) {
	}
}
