package com.rennetec.library;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the proximity service.
 */
class ProximityLog {

	/**
	 * The context is not used; output only goes to logcat.
	 */
	static void logDebug(Context context, String tag, String message) {
		Log.d(tag, message);
	}

	static void logInfo(Context context, String tag, String message) {
		Log.i(tag, message);
	}

	static void logWarning(Context context, String tag, String message) {
		Log.w(tag, message);
	}

	static void logError(Context context, String tag, String message) {
		Log.e(tag, message);
	}
}
