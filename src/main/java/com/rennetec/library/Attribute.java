package com.rennetec.library;

import android.content.Context;

import java.util.HashMap;

/**
 * The user's attribute values that event conditions are evaluated against.
 */
class Attribute {
	private static Attribute instance;
	private final HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * The context is not used: one instance serves the process, and its values live only in
	 * memory.
	 */
	static synchronized Attribute getInstance(Context context) {
		if (instance == null) {
			instance = new Attribute();
		}
		return instance;
	}

	synchronized void setAttributeValue(String name, String value) {
		values.put(name, value);
	}

	synchronized String getAttributeValue(String name) {
		return values.get(name);
	}
}
