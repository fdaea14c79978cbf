// Stand-in for Twitter Kit's SessionManager: holds the active session; nobody is signed in until something sets one.
package com.twitter.sdk.android.core;

public final class SessionManager<T> {
	/**
	 * The session is held in memory only, whereas Twitter Kit stores sessions across restarts.
	 */
	private T activeSession;

	SessionManager() {
	}

	public synchronized T getActiveSession() {
		return activeSession;
	}

	/** A test signs a user in with this. */
	public synchronized void setActiveSession(T session) {
		activeSession = session;
	}

	public synchronized void clearActiveSession() {
		activeSession = null;
	}
}
