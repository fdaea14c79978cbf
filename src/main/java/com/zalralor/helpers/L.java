/*
 * Gates android.util.Log calls behind a global switch and a minimum level: a message is written
 * only when isLogEnabled is true and logLevel is at or below that call's level. With the defaults
 * nothing is logged, because isLogEnabled starts false; setting it true with logLevel left at
 * VERBOSE lets every level through. Null message strings are dropped silently, except in w(tag,
 * Throwable), which takes no message.
 */
package com.zalralor.helpers;

import android.util.Log;

public class L {

	/**
	 * Minimum level, compared against the Log constants; for example, with Log.WARN, v, d and i
	 * are suppressed while w and e pass.
	 */
	public static int logLevel = Log.VERBOSE;
	/**
	 * Master switch; while false, no call logs anything, whatever logLevel is.
	 */
	public static boolean isLogEnabled = false;

	// non - throwable methods
	public static void v(String tag, String string) {
		if (string != null && isLogEnabled && logLevel <= Log.VERBOSE) {
			Log.v(tag, string);
		}
	}

	public static void d(String tag, String string) {
		if (string != null && isLogEnabled && logLevel <= Log.DEBUG) {
			Log.d(tag, string);
		}
	}

	public static void i(String tag, String string) {
		if (string != null && isLogEnabled && logLevel <= Log.INFO) {
			Log.i(tag, string);
		}
	}

	public static void w(String tag, String string) {
		if (string != null && isLogEnabled && logLevel <= Log.WARN) {
			Log.w(tag, string);
		}
	}

	public static void e(String tag, String string) {
		if (string != null && isLogEnabled && logLevel <= Log.ERROR) {
			Log.e(tag, string);
		}
	}

	// throwable methods

	public static void w(String tag, Throwable tr) {
		if (isLogEnabled && logLevel <= Log.WARN) {
			Log.w(tag, tr);
		}
	}

	public static void v(String tag, String string, Throwable tr) {
		if (string != null && isLogEnabled && logLevel <= Log.VERBOSE) {
			Log.v(tag, string, tr);
		}
	}

	public static void d(String tag, String string, Throwable tr) {
		if (string != null && isLogEnabled && logLevel <= Log.DEBUG) {
			Log.d(tag, string, tr);
		}
	}

	public static void i(String tag, String string, Throwable tr) {
		if (string != null && isLogEnabled && logLevel <= Log.INFO) {
			Log.i(tag, string, tr);
		}
	}

	public static void w(String tag, String string, Throwable tr) {
		if (string != null && isLogEnabled && logLevel <= Log.WARN) {
			Log.w(tag, string, tr);
		}
	}

	public static void e(String tag, String string, Throwable tr) {
		if (string != null && isLogEnabled && logLevel <= Log.ERROR) {
			Log.e(tag, string, tr);
		}
	}
}
