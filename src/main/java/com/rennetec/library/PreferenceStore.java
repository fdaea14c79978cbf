package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values across service restarts, one preference entry per key.
 */
class PreferenceStore {
	private final SharedPreferences prefs;

	PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("sw_store", Context.MODE_PRIVATE);
	}

	void save(String key, Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// A value that is not Serializable throws ClassCastException here and nothing is stored.
		out.writeObject((Serializable) value);
		out.close();
		// NO_WRAP on both sides keeps the stored text on one line; commit writes before returning.
		prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
	}

	/**
	 * @throws ClassNotFoundException when nothing is stored under the key.
	 */
	Object load(String key) throws Exception {
		String stored = prefs.getString(key, null);
		if (stored == null) {
			// Throwing instead of returning null keeps a stored null apart from a missing key.
			throw new ClassNotFoundException("No value stored for " + key);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
