package com.rennetec.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads back the options stored by ProximityControl.configureService.
 */
class ConfigLoader {

	/**
	 * @return the options as text, or null when none were stored.
	 */
	static HashMap load(Context context) {
		Map<String, ?> stored = context.getSharedPreferences(ProximityControl.CONFIG_PREFS, Context.MODE_PRIVATE).getAll();
		if (stored.isEmpty()) {
			return null;
		}
		HashMap<String, String> options = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : stored.entrySet()) {
			// Every stored type becomes text, so a stored boolean true becomes "true".
			options.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return options;
	}
}
