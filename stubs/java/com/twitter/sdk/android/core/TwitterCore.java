// Stand-in for Twitter Kit's TwitterCore: the session manager.
package com.twitter.sdk.android.core;

public final class TwitterCore {
	private static final TwitterCore instance = new TwitterCore();

	private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

	private TwitterCore() {
	}

	/**
	 * This works before Twitter.initialize, whereas Twitter Kit throws IllegalStateException then.
	 */
	public static TwitterCore getInstance() {
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}
}
