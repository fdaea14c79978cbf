package com.aldavio.sdk.core.internal.helpers;

import java.nio.charset.StandardCharsets;

/**
 * Base64 on android.util.Base64.
 */
public class Base64 {

	/** URL-safe and on one line, so the result can name a file (cache entries are named by URL). */
	public static String encodeString(String text) {
		return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}

	/**
	 * Standard alphabet on one line, unlike the URL-safe encodeString.
	 */
	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Expects the standard alphabet, so it reverses encodeBytes, not encodeString.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
