package com.rennetec.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the current connection may be used under a network policy.
 */
class NetworkChecker {
	static final int ANY_NETWORK = 0;
	static final int WIFI_ONLY = 1;

	private final ConnectivityManager connectivityManager;

	NetworkChecker(Context context, ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	boolean isNetworkAllowed(int policy) {
		// No manager, no active network or no connection means no network is allowed.
		NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Any policy other than WIFI_ONLY accepts every connected network type.
		return policy != WIFI_ONLY || info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
