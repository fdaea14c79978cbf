// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key and secret, which no stand-in uses.
package com.twitter.sdk.android.core;

public final class TwitterAuthConfig {
	/**
	 * A null key or secret is accepted here, while Twitter Kit throws IllegalArgumentException for
	 * them.
	 */
	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
