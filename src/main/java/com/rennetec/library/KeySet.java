package com.rennetec.library;

import java.util.Set;

/**
 * The configuration keys a handler has setters bound for.
 */
class KeySet {
	private final Set keys;

	/**
	 * Reads the handler's bound keys when the set is built.
	 */
	KeySet(ConfigHandler handler) {
		keys = handler.boundKeys();
	}

	boolean contains(String key) {
		return keys.contains(key);
	}
}
