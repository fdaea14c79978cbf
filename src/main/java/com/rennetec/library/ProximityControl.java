package com.rennetec.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for the app: stores the service options and starts the service.
 */
public class ProximityControl {

	static final String CONFIG_PREFS = "sw_config";

	/**
	 * Replaces the stored options; the service applies them (ConfigLoader) each time it is created.
	 */
	public static void configureService(Context context, HashMap<String, String> options) {
		// Cleared first, so keys missing from options do not linger from an earlier call.
		SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, String> option : options.entrySet()) {
			editor.putString(option.getKey(), option.getValue());
		}
		// commit writes before returning, so a service started right after reads these options.
		editor.commit();
	}

	public static void startService(Context context) {
		// An already running service is not created again, so new options wait for its next
		// creation.
		context.startService(new Intent(context, ProximityService.class));
	}
}
