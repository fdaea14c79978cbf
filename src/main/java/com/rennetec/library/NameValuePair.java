package com.rennetec.library;

import java.io.Serializable;

/**
 * One named property of a beacon or an action.
 */
public class NameValuePair implements Serializable {
	/**
	 * Serializable, so values holding it can be saved with PreferenceStore.
	 */
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
