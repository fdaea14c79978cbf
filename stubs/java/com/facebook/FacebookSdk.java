// Stand-in for the Facebook SDK's FacebookSdk: starts and does nothing more.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static boolean initialized;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Ignored here, unlike the real SDK, which stores the id.
	 */
	public static void setApplicationId(String applicationId) {
	}
}
