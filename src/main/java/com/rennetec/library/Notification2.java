package com.rennetec.library;

import java.io.Serializable;

/**
 * The notification an event shows when it is triggered.
 */
public class Notification2 implements Serializable {
	/**
	 * Serializable, so it can be kept with PreferenceStore like NameValuePair.
	 */
	private final String title;
	private final String message;

	public Notification2(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
