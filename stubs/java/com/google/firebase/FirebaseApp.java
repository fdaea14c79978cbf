// Stand-in for Firebase's FirebaseApp: starts and does nothing more.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
	private static FirebaseApp instance;

	private FirebaseApp() {
	}

	/**
	 * This always returns the app and reads no options, whereas Firebase gives null when the app's
	 * resources hold none.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
		}
		return instance;
	}
}
