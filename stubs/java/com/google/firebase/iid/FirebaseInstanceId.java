// Stand-in for Firebase's instance id, the push service's registration token: the token is made once, at the first
// call, and nothing is ever pushed to it.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * This is never null here, while Firebase's getToken gives null until a token is issued.
	 */
	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}
}
